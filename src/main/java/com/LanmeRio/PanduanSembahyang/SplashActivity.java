/*
 * Shows a splash screen for two seconds, then loads the book's index and page data and hands both
 * to IndexActivity. When online, DownloadData fetches both resources in the background. If either
 * response holds an error marker, or the device is offline, cached copies from AppDataManager are
 * used instead, and an alert appears when either cache is empty. Every successful path caches the
 * data again through changeActivity, while billing is queried in parallel so that a bought
 * ad-removal is recorded in AppDataManager.
 */
package com.LanmeRio.PanduanSembahyang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.LanmeRio.InappPurchase.InappPurchaseHandler;
import com.LanmeRio.InappPurchase.RemoveAds;
import com.LanmeRio.httpConUtils.ServiceHandler;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before loadData runs.
	 */
	private static final int DELAYTIME = 2000;
    private ServiceHandler httpHandler;
    private AppDataManager dataManager;
    private Handler mHandler;
    private InappPurchaseHandler purchaseHandler;
    /**
     * Kept so onDestroy can cancel an unfinished download.
     */
    private AsyncTask<Void, Void, Void> downloadData;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
	    createobjects();
	    ManageInappPurchase();
	    mHandler.postDelayed(run, DELAYTIME);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops loadData from running once the activity is gone, for
		// example when it is closed within the 2000 ms delay.
		mHandler.removeCallbacks(run);
		if (downloadData != null)
			downloadData.cancel(true);
	}
	private void createobjects() {
		httpHandler = new ServiceHandler(this);
		dataManager = new AppDataManager(this);
		mHandler = new Handler();
		purchaseHandler = new InappPurchaseHandler(this);
	}
	private void loadData() {
        
		if (httpHandler.isOnline())
			downloadData = new DownloadData().execute();
		else {
			String offlineindexdata = dataManager.getOfflineIndexData();
			String offlinepagedata = dataManager.getOfflinePageData();
			// !Empty! is the marker AppDataManager returns for a missing cache; both strings must
			// be present to continue.
			if (offlineindexdata.equalsIgnoreCase("!Empty!") || offlinepagedata.equalsIgnoreCase("!Empty!")) 
				showAlert("Sila periksa sambungan rangkaian anda dan cuba lagi.");
			else 
				changeActivity(offlineindexdata,offlinepagedata);
				
		}
	}
	private void changeActivity(String indexdata,String pageData) {
		// Storing on every path, cached ones included, keeps the offline copy equal to the last
		// data handed on.
		dataManager.storeOfflineIndexData(indexdata);
		dataManager.storeOfflinePageData(pageData);
		Intent intent = new Intent(SplashActivity.this,IndexActivity.class);
		intent.putExtra("Indexdata", indexdata);
		intent.putExtra("Pagedata", pageData);
		startActivity(intent);
		// finish removes the splash, so back from the index screen does not return here.
		finish();
	}

	private class DownloadData extends AsyncTask<Void, Void, Void> {
		
		String indexresponse,pageresponse;
		String index_url;
		String page_url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The URLs are read from resources on the UI thread before the background calls.
			index_url = getResources().getString(R.string.IndexLink);
			page_url = getResources().getString(R.string.AllDataLink);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			// The two requests run one after the other on the same background thread.
			indexresponse = httpHandler.makeServiceCall(index_url,
					ServiceHandler.GET);
			
			pageresponse = httpHandler.makeServiceCall(page_url,
					ServiceHandler.GET);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An error marker in either response discards both and falls back to the cache, so the
			// index and the pages always come from the same source.
			if(indexresponse.contains("!Error!") || pageresponse.contains("!Error!"))
			{
				String offlineindex = dataManager.getOfflineIndexData();
				String offlinePages = dataManager.getOfflinePageData();
				
				if(offlineindex.equalsIgnoreCase("!Empty!") || offlinePages.equalsIgnoreCase("!Empty!"))
					showAlert("Sila periksa sambungan rangkaian anda dan cuba lagi.");
				else
					changeActivity(offlineindex,offlinePages);
			}
			
			else{
				// The download service is given the page response and is started only when it is
				// not already running.
				if (!dataManager.isMyServiceRunning(SplashActivity.this))
					dataManager.startdownloadingservice(SplashActivity.this,pageresponse);
	            changeActivity(indexresponse,pageresponse);
			}
			
       }
	}
	
	 /**
	  * Posted by onCreate with DELAYTIME and removed in onDestroy.
	  */
	 private Runnable run = new Runnable() {
		 
		@Override
		public void run() {
		      loadData();
		}
	};
    
	
	 /**
	  * Same billing check as in IndexActivity: the inventory is queried after setup succeeds, and
	  * the ad-removal flag is set when the purchase exists.
	  */
	 private void ManageInappPurchase() {

			purchaseHandler.setonsetupCompleteListener(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						purchaseHandler
								.OnItemInventoryAsyn(new IabHelper.QueryInventoryFinishedListener() {

									@Override
									public void onQueryInventoryFinished(
											IabResult result, Inventory inv) {
										if (result.isSuccess()) {
											Purchase remove = inv
													.getPurchase(RemoveAds.SKU);
											
											if (remove != null
													&& remove.getSku()
															.equalsIgnoreCase(
																	RemoveAds.SKU)) {
												dataManager.setRemoveAds(true);
											}
										}

									}
								});
					} else {
						Log.d("TAG", "Inapp billing setup error: " + result);
					}

				}
			});
		}
	 
	private void showAlert(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Non-cancellable, and OK only closes the dialog; the activity stays on the splash screen
		// with no retry.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Masalah rangkaian komunikasi");
		dialogBuilder.setMessage(msg);
		dialogBuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}
	 
}
