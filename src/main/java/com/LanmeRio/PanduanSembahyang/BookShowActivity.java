/*
 * Shows a book as a page-curl view whose pages are images listed in JSON passed with the launching
 * intent. Each page image is read from local storage when present, and otherwise downloaded on a
 * background thread. onCreate builds the helpers, binds the curl view, parses the pages and sets
 * the start page, starts billing setup, and loads a banner ad unless ads are marked removed.
 * During a download, curling is paused and a shared progress dialog is shown until the bitmap is
 * posted back through mHandler; a failure opens a retry dialog. The page index is kept across
 * configuration changes, and the download receiver is registered only between onResume and
 * onPause.
 */
package com.LanmeRio.PanduanSembahyang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.LanmeRio.InappPurchase.InappPurchaseHandler;
import com.LanmeRio.InappPurchase.RemoveAds;
import com.LanmeRio.Objects.PageData;
import com.LanmeRio.curlpageutils.CurlPage;
import com.LanmeRio.curlpageutils.CurlView;
import com.LanmeRio.httpConUtils.ServiceHandler;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BookShowActivity extends Activity {

	private CurlView mCurlView;
	/**
	 * Page to open: the intent's "PageNo" (default 0), replaced by the retained index after a
	 * configuration change.
	 */
	private int currentpage;
	private ArrayList<PageData> pagesList;
	private AppDataManager dataManager;
	/**
	 * Shared progress dialog; null means none is showing, which showProgressDialog and
	 * cancelDialog both rely on.
	 */
	private ProgressDialog pdialog;
	/**
	 * Created on the main thread in CreateObjects, so runnables posted from the download thread
	 * run on that thread.
	 */
	private Handler mHandler;
	private ServiceHandler httpHandler;
	private DownloadServiceReciver reciver;
	private PageProvider mpageProvider;
	private InappPurchaseHandler purchaseHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshowscreen);
		// The order matters: the helpers must exist before the later steps use dataManager and
		// purchaseHandler, and mCurlView must be bound before ManageBookData configures it.
		CreateObjects();
		AccessViews();
		ManageBookData();
		ManageInappPurchase();
		showAds();
	}

	private void showAds() {

		// The flag is read only here, when the activity is created; after a purchase
		// RefrshActivity recreates the activity so this check runs again.
		if (!dataManager.isAdsRemoved()) {

			AdView adview = (AdView) findViewById(R.id.adview);
			AdRequest adrequest = new AdRequest.Builder().build();
			adview.loadAd(adrequest);
		}

	}

	private void CreateObjects() {
		pagesList = new ArrayList<PageData>();
		dataManager = new AppDataManager(this);
		mHandler = new Handler();
		httpHandler = new ServiceHandler(this);
		reciver = new DownloadServiceReciver();
		purchaseHandler = new InappPurchaseHandler(this);

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Stays true for the items handled here to mark the selection consumed; only other items
		// defer to the superclass.
		boolean tosuper = true;
		
		if(item.getItemId()==R.id.action_Remove_ads)
		{
			// The result comes back through onActivityResult to purchaseHandler. On success the
			// flag is persisted and the activity restarted so the ad view is dropped; on failure
			// nothing happens.
			purchaseHandler.PurchaseItem(RemoveAds.SKU, new IabHelper.OnIabPurchaseFinishedListener() {
				
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					if(result.isSuccess())
					{
						dataManager.setRemoveAds(true);
						Toast.makeText(BookShowActivity.this, "Ads Successfully Removed.", Toast.LENGTH_LONG).show();
						RefrshActivity();
					}
					
				}
			});
		}
		
		else if(item.getItemId()==R.id.action_Rate_us)
		{
			 Intent i = new Intent(Intent.ACTION_VIEW);
		        // A market URI with this app's own package opens its store listing.
		        i.setData(Uri.parse("market://details?id=" + getPackageName()));
		        startActivity(i);
		}
		
		else if(item.getItemId()==R.id.action_like_us)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/ExampleStudio"));
			startActivity(browserIntent);
		}
		
		else if(item.getItemId()==R.id.action_More_apps)
		{
			 Intent i = new Intent(Intent.ACTION_VIEW);
		     i.setData(Uri.parse("market://details?id=ExampleStudio"));
		     startActivity(i);
		}
		else
		{
			tosuper= super.onMenuItemSelected(featureId, item);
		}
		return tosuper;
	}

	private void AccessViews() {
		mCurlView = (CurlView) findViewById(R.id.curl_view);

	}

	private void ManageBookData() {
		String jsonstring = getIntent().getStringExtra("data");
		currentpage = getIntent().getIntExtra("PageNo", 0);
		// The retained object is the Integer returned by onRetainNonConfigurationInstance, so
		// after a rotation on page 5 the book reopens at page 5 rather than the intent's page.
		if (getLastNonConfigurationInstance() != null)
			currentpage = (Integer) getLastNonConfigurationInstance();
		pagesList = dataManager.getpageDatalist(jsonstring);
		// If parsing yields null, no provider is set and the view stays empty.
		if (pagesList != null) {
			mpageProvider = new PageProvider(this, pagesList);
			mCurlView.setPageProvider(mpageProvider);
			mCurlView.setSizeChangedObserver(new PageSizeObserver());
			mCurlView.setAllowLastPageCurl(false);
			mCurlView.setCurrentIndex(currentpage);

		}

	}

	private void ManageInappPurchase() {

		// The inventory is queried only after a successful setup, and an owned remove-ads purchase
		// sets the persisted flag. The activity is not restarted here.
		purchaseHandler.setonsetupCompleteListener(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				// if result is not success then do not check remove ads
				   if(result.isSuccess()){
				        purchaseHandler.OnItemInventoryAsyn(new IabHelper.QueryInventoryFinishedListener() {
						
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							
							if(result.isSuccess())
							{
								Purchase remove = inv.getPurchase(RemoveAds.SKU);
								
								// The SKU is compared without regard to case.
								if(remove!=null && remove.getSku().equalsIgnoreCase(RemoveAds.SKU)){
									
									dataManager.setRemoveAds(true);
								}
							}
							
						}
					});
			         }
			            else{
			                Log.d("TAG", "Inapp billing setup error: " + result);
			            }
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All results are forwarded so the billing flow started from the menu can complete.
		purchaseHandler.OnBillingActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCurlView.onPause();
		// This is paired with the registration in onResume, so DownloadService broadcasts are
		// handled only while the activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(reciver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCurlView.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(reciver, new IntentFilter(
				DownloadServiceReciver.My_Notification));

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The Integer returned here is read back in ManageBookData.
		return mCurlView.getCurrentIndex();
	}

	/**
	 * Supplies the page count and renders a page by index, using MemoryData to check whether the
	 * page URL is already stored locally.
	 */
	private class PageProvider implements CurlView.PageProvider {

		ArrayList<PageData> mPageList;
		MemoryData memoryData;

		public PageProvider(Context context, ArrayList<PageData> list) {
			mPageList = list;
			memoryData = new MemoryData(context);
		}

		@Override
		public int getPageCount() {
			return mPageList.size();
		}

		@Override
		public void updatePage(final CurlPage page, final int width,
				final int height, final int index) {

			// index must lie between 0 and getPageCount()-1.
			final String url = mPageList.get(index).getPageImageUrl();
			if (memoryData.isImagePresent(url)) {
				Bitmap bmp = dataManager.GetImageFromSdcard(url);
				dataManager.createBookPage(page, dataManager.loadBitmap(width,
						height, index, bmp));
			}

			else {
				if (httpHandler.isOnline()) {
					downloadImage(page, url, index, width, height);
				} else {
					// Posted to mHandler so the dialog is built on the main thread's looper.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							String errormsg = getResources().getString(
									R.string.Empty_data_msg);
							showErrorDialog(errormsg, page, url, index, width,
									height);
						}
					});
				}
			}

		}

	}

	/**
	 * Shows the progress dialog and stops curling, then fetches the page on a new thread. Success
	 * posts the render, dismisses the dialog and re-enables curling; failure posts the error
	 * dialog and leaves curling stopped and the progress dialog open until a retry succeeds.
	 */
	private void downloadImage(final CurlPage page, final String url,
			final int index, final int width, final int height) {

		showProgressDialog();
		mCurlView.setstopcurl(true);

		Thread download = new Thread(new Runnable() {
			// Kept as a field of the Runnable so the posted inner runnables can read it, since a
			// reassigned local could not be captured.
			Bitmap bmp = null;

			@Override
			public void run() {

				bmp = dataManager.getBitmap(url);
				if (bmp != null) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							dataManager.createBookPage(page, dataManager
									.loadBitmap(width, height, index, bmp));
							cancelDialog();
							mCurlView.setstopcurl(false);
						}
					});
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							String errorMsg = getResources().getString(
									R.string.Empty_data_msg);
							showErrorDialog(errorMsg, page, url, index, width,
									height);
						}
					});
				}

			}
		});
		download.start();
	}

	private void showErrorDialog(final String errorMsg, final CurlPage page,
			final String url, final int index, final int width, final int height) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// The user must choose Retry or Cancel; the dialog cannot be dismissed any other way.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle("Masalah rangkaian komunikasi");
		dialogBuilder.setMessage(errorMsg);
		dialogBuilder.setPositiveButton("Cuba lagi",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Connectivity is checked again: when offline a new copy of this dialog is
						// shown, repeating until the device is online or the user cancels.
						if (httpHandler.isOnline()) {
							downloadImage(page, url, index, width, height);
						} else {
							showErrorDialog(errorMsg, page, url, index, width,
									height);
						}
						dialog.cancel();
						dialog.dismiss();
					}
				});
		dialogBuilder.setNegativeButton("Membatalkan",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						// Cancelling closes the book.
						finish();
					}
				});
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	private void showProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The null check keeps a single dialog even when retries call this again while one
				// is still open.
				if (pdialog == null) {
					pdialog = new ProgressDialog(BookShowActivity.this);
					pdialog.setCancelable(false);
					pdialog.setMessage("sila tunggu...");
					pdialog.show();
				}
			}
		});
	}

	private void cancelDialog() {
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			// Resetting to null lets the next showProgressDialog create a fresh dialog.
			pdialog = null;
		}
	}

	/**
	 * At 1920x1080 two pages are shown side by side; when width equals height, one page is shown.
	 */
	private class PageSizeObserver implements CurlView.SizeChangedObserver {

		@Override
		public void onSizeChanged(int width, int height) {
			// landscape shows two pages side by side, portrait one
			if (width > height) {
				mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
			} else {
				mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
			}

		}

	}
	
	private void RefrshActivity(){
		// Relaunches with the same intent, so the page returns to the intent's PageNo and not the
		// current page. Finishing this instance makes onCreate run again and showAds see the
		// updated flag.
		Intent intent = getIntent();
	    startActivity(intent);
	    finish();
	}

}
