/*
 * Shows a book's table of contents as an expandable list and opens the chosen page in
 * BookShowActivity. onCreate builds the helpers, parses the index JSON and page data passed in the
 * intent extras, fills IndexListadapter, and queries billing so that a bought ad-removal is stored
 * in AppDataManager. Tapping a row turns its 1-based page number into a 0-based index into
 * pagedatalist. The page opens at once when its image is in MemoryData; otherwise DownloadImage
 * fetches it first. The options menu starts the ad-removal purchase or opens store and web links,
 * and back shows an exit dialog plus an interstitial while ads are on.
 */
package com.LanmeRio.PanduanSembahyang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.LanmeRio.InappPurchase.InappPurchaseHandler;
import com.LanmeRio.InappPurchase.RemoveAds;
import com.LanmeRio.Objects.BookIndex;
import com.LanmeRio.Objects.PageData;
import com.LanmeRio.httpConUtils.ServiceHandler;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	
    /**
     * Headings mapped to their entries in JSON order; null when the index JSON failed to parse, in
     * which case no adapter is set.
     */
    private LinkedHashMap<String, ArrayList<BookIndex>> allDataList;
    private ExpandableListView indexList;
    private IndexListadapter indexListadapter;
    private AppDataManager dataManager;
    private ServiceHandler httpHandler;
    private MemoryData memodata;
    /**
     * One entry per book page; position n-1 holds page n, which is how the click handler and
     * DownloadImage index it.
     */
    private ArrayList<PageData>pagedatalist;
    /**
     * Raw page data string from the intent, kept so it can be passed on unchanged to
     * BookShowActivity.
     */
    private String pagedata;
    private TimerDialogManager timerdialog;
    private InappPurchaseHandler purchaseHandler;
    private InterstitialAd interstitialAd;
    /**
     * Running image download, kept so onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Void> downloadImage;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_screen);
		
		// Order matters: CreateObjects builds dataManager and the other helpers that every later
		// step uses, and the list view must be found before ManageIndexList attaches its adapter.
		CreateObjects();
		AccessViewsFromXml();
		ManageIndexList();
		ManageInappPurchase();
		showAds();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the dialogs that TimerDialogManager started in CreateObjects so none outlive the
		// activity.
		timerdialog.cancelDialogs();
		if (downloadImage != null)
			downloadImage.cancel(true);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		 
		// Each handled item returns true; any other id goes to the superclass.
		boolean val = true;
		 if(item.getItemId()==R.id.action_Remove_ads){
			 purchaseHandler.PurchaseItem(RemoveAds.SKU, new IabHelper.OnIabPurchaseFinishedListener() {
				
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
				           // On success the flag is stored and the activity restarts through
				           // RefrshActivity, so showAds runs again and skips loading ads; a failed
				           // purchase changes nothing.
				           if(result.isSuccess())
				        	{
				        	   	dataManager.setRemoveAds(true);
				        	   	Toast.makeText(IndexActivity.this, "Ads Successfully Removed.", Toast.LENGTH_LONG).show();
				        	   	RefrshActivity();
				        	}					
					
				}
			});
		 }
		
		else if(item.getItemId()==R.id.action_Rate_us){
			 Intent i = new Intent(Intent.ACTION_VIEW);
			 // The market: URI opens this app's own store listing, built from the package name.
			 i.setData(Uri.parse("market://details?id=" + getPackageName()));
			 startActivity(i);
		}
		
		else if(item.getItemId()==R.id.action_like_us){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePublisher"));
			startActivity(browserIntent);
		}
		
		else if(item.getItemId()==R.id.action_More_apps){
			final String mrktlink="market://search?q=pub:\"ExamplePublisher\"";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(mrktlink));
			startActivity(i);
		}
		else {
			val =   super.onMenuItemSelected(featureId, item);
		}
		return val;
	}
	
	private void ManageInappPurchase(){
		
		// Two async steps: the inventory is queried only after billing setup succeeds, and a setup
		// failure is only logged.
		purchaseHandler.setonsetupCompleteListener(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				  if (result.isSuccess()) {
						purchaseHandler.OnItemInventoryAsyn(new IabHelper.QueryInventoryFinishedListener() {
							
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								if(result.isSuccess())
								{
									Purchase remove = inv.getPurchase(RemoveAds.SKU);
									// The flag is set only when the purchase is present; an absent
									// purchase leaves any value stored earlier untouched.
									if(remove!=null && remove.getSku().equalsIgnoreCase(RemoveAds.SKU))
									{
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
	
	private void CreateObjects(){
		memodata = new MemoryData(this);
		dataManager =  new AppDataManager(this);
		httpHandler = new ServiceHandler(this);
		purchaseHandler = new InappPurchaseHandler(this);
		timerdialog = new TimerDialogManager(this, purchaseHandler);
		// Dialogs are shown here, during creation, and cancelled in onDestroy.
		timerdialog.showDialgs();
	}
	
	private void AccessViewsFromXml(){
		indexList = (ExpandableListView)findViewById(R.id.indexlist);
	}
	
	private void ManageIndexList(){
		// Both extras are put by SplashActivity.changeActivity.
		String indexJson = getIntent().getStringExtra("Indexdata");
		pagedata = getIntent().getStringExtra("Pagedata");
		pagedatalist = dataManager.getpageDatalist(pagedata);
		allDataList = getIndexList(indexJson);
		if(allDataList!=null){
			indexListadapter = new IndexListadapter(this, allDataList);
			indexList.setAdapter(indexListadapter);
			
			// The loop runs positions 1..count and expands position-1, so every group from 0 to
			// count-1 starts expanded; for example, 3 headings expand groups 0, 1 and 2.
			int count = indexListadapter.getGroupCount();
			for(int position = 1; position<=count;position++){
				indexList.expandGroup(position-1);
			}
			
			indexList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					
					// Index entries hold 1-based page numbers while pagedatalist is 0-based, so
					// PageNo 5 reads element 4, and that 0-based value is what ChangeActivity
					// passes on.
					int pageNo  =  indexListadapter.getChild(groupPosition, childPosition).getPageNo()-1;
					final String imgUrl = pagedatalist.get(pageNo).getPageImageUrl();
					
					// Three cases: a cached image opens the page now, being online starts a
					// download that opens the page when done, and being offline shows an alert.
					if(memodata.isImagePresent(imgUrl))
							ChangeActivity(pageNo,pagedata);
					else if(httpHandler.isOnline()) {
							downloadImage = new DownloadImage(pageNo).execute();
					}
					else {
							showAlert("Check your internet connection and try agian.");
					}
					
					// Returning false leaves the click unconsumed for the list view's default
					// handling.
					return false;
				}
			});
		}
	}
	 private void showAds() {
		 // The banner and the interstitial are both loaded only while ads are not removed;
		 // otherwise interstitialAd stays null.
		 if(!dataManager.isAdsRemoved()){
	    	AdView adview = (AdView)findViewById(R.id.adview);
	        final AdRequest adrequest = new AdRequest.Builder().build();
			adview.loadAd(adrequest);
			interstitialAd  = new InterstitialAd(this);
			interstitialAd.setAdUnitId(AD_UNIT_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		 }
     }
	 
	 @Override
	public void onBackPressed() {
		showExitDialog();
		 // isAdsRemoved is checked first, so interstitialAd is reached only when the flag is
		 // false; if the ad has loaded, it shows over the exit dialog opened just before.
		 if(!dataManager.isAdsRemoved() && interstitialAd.isLoaded()){
		    				interstitialAd.show();
						}
	}
	 
	
	/**
	 * Parses an array of objects, each with a Heading string and a Subtitle whose value is read as
	 * a string and parsed again as an array of entries with Content, PageNo and Id. Headings keep
	 * their array order; a repeated heading replaces the earlier entries but keeps its first
	 * position.
	 */
	public LinkedHashMap<String, ArrayList<BookIndex>> getIndexList(String jsonstring) {
		// Line breaks are stripped before parsing, so any CR or LF inside values is removed as
		// well.
		if(jsonstring.contains("\r") || jsonstring.contains("\n")){
		 jsonstring=  jsonstring.replaceAll("(\\r|\\n)", "");
		}
		 LinkedHashMap<String, ArrayList<BookIndex>>templist= new LinkedHashMap<String, ArrayList<BookIndex>>() ;
		 try {
			JSONArray  jArray = new JSONArray(jsonstring);
			
			for (int i = 0; i < jArray.length(); i++) {             
             JSONObject   jobj =   jArray.getJSONObject(i);
              String mainHeading = jobj.getString("Heading");
              String subheadingstr = jobj.getString("Subtitle");
              JSONArray subarray = new JSONArray(subheadingstr);
              ArrayList<BookIndex> indexlist = new ArrayList<BookIndex>();
              for(int x =0;x<subarray.length();x++){
            	  JSONObject sub_obj = subarray.getJSONObject(x);
            	  BookIndex index = new BookIndex();
                      index.setContent(sub_obj.getString("Content"));
                      index.setPageNo(sub_obj.getInt("PageNo"));
                      index.setId(sub_obj.getInt("Id"));
                      indexlist.add(index);
              }
              templist.put(mainHeading, indexlist);
			}
			
		} catch (Exception e) {
			// Any parse failure, such as a missing key or a non-integer PageNo, yields null
			// instead of a partial map.
			templist = null;
		}
		 
		return  templist;
	 }
	 
 // Class to Handle the indexlist data to the expandable listview 
	private class IndexListadapter extends BaseExpandableListAdapter{

		  /**
		   * Heading keys are copied into mainHeadingList in map order at construction, so a group
		   * position indexes both; later changes to the map are not reflected in that list.
		   */
		  private LinkedHashMap<String, ArrayList<BookIndex>>allDataMap; 
		  private List<String> mainHeadingList; 
		  private LayoutInflater mInflater;
		  private Context mContext;

		  public IndexListadapter(Context context, LinkedHashMap<String, ArrayList<BookIndex>>indexmap) {
		    mContext = context;
		    allDataMap = indexmap;
		    mainHeadingList = new ArrayList<String>(indexmap.keySet());
		    mInflater = LayoutInflater.from(mContext);
		  }
		  
		@Override
		public BookIndex getChild(int groupPosition, int childPosition) {
			// Resolves the group position to its heading, then takes the child position within
			// that heading's list.
			return allDataMap.get(mainHeadingList.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// IDs are plain positions, so a child ID is unique only within its group.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
			BookIndex index = getChild(groupPosition, childPosition);
			
			SubHeadingViewHolder subheadingviewHodler;
		    // If we don't have a View that already exists then we create a new one
		    if (convertView == null) {
		    	subheadingviewHodler = new SubHeadingViewHolder();
		      // Inflate our custom SubHeadings item row.
		      convertView = mInflater.inflate(R.layout.indexlist_subheading_row, null);
		      subheadingviewHodler.subHeadingView = (TextView) 
		    		  convertView.findViewById(R.id.indexlist_subHeadingView);
		      subheadingviewHodler.PageNoView = (TextView) 
		    		  convertView.findViewById(R.id.indexlist_pagenoview);
		      // Caching our SubHeadingviewHolder views with convertView
		      convertView.setTag(subheadingviewHodler);
		    } else {
		      // if we have a view, use it again
		    	subheadingviewHodler = (SubHeadingViewHolder) convertView.getTag();
		    }

		    // Bind our data
		    subheadingviewHodler.subHeadingView.setText(index.getContent());
		    // Shows the 1-based page number from the JSON, not the 0-based list index.
		    subheadingviewHodler.PageNoView.setText(Integer.toString(index.getPageNo()));
		    
		    return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return allDataMap.get(mainHeadingList.get(groupPosition)).size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return mainHeadingList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Equals mainHeadingList.size(), since both come from the same keys.
			return allDataMap.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			MainHeadingViewHolder  MHeadingsHolder;
		    // If we don't have a View that already exists then we create a new one
		    if (convertView == null) {
		    	MHeadingsHolder = new MainHeadingViewHolder();
		      // Inflate our custom MainHeadings item row.
		      convertView = mInflater.inflate(R.layout.indexlist_mainheading_row, null);
		      MHeadingsHolder.mainHeadigView = (TextView)
		    		  convertView.findViewById(R.id.indexlist_mainheadingView);
		      // Caching our MainHeadingviewHolder views with convertView
		      convertView.setTag(MHeadingsHolder);
		    } else {
		      // if we have a view, use it again
		    	MHeadingsHolder = (MainHeadingViewHolder) convertView.getTag();
		    }

		    // Bind our data
		    MHeadingsHolder.mainHeadigView.setText(mainHeadingList.get(groupPosition));

		    return convertView;
		}

		@Override
		public boolean hasStableIds() {
			 return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		  
	  }
	
	private class MainHeadingViewHolder {
		TextView mainHeadigView;
	}
	
	private class SubHeadingViewHolder{
		TextView subHeadingView;
		TextView PageNoView;
	}
	
	/**
	 * Fetches one page image off the UI thread while a non-cancellable progress dialog blocks
	 * input, then opens the page or shows a network alert.
	 */
	private class DownloadImage extends AsyncTask<Void, Void, Void>{
		ProgressDialog pd;
		Bitmap btmp;
		/**
		 * 0-based index into pagedatalist, as computed by the click handler.
		 */
		int pageno;
		
		public DownloadImage(int pageNo){
		    pageno = pageNo;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(IndexActivity.this);
			pd.setCancelable(false);
			pd.setMessage("sila tunggu...");
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// btmp serves only as a success test in onPostExecute; the bitmap itself is not passed
			// to the next screen.
			btmp = dataManager.getBitmap(pagedatalist.get(pageno).getPageImageUrl());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
			pd.dismiss();
			 if(btmp!=null){
				 ChangeActivity(pageno,pagedata);
			 }
			 else{
				 showAlert("Sila periksa sambungan rangkaian anda dan cuba lagi.");
			 }
		}
	}
	
	/**
	 * Passes the 0-based page index and the whole page data string under the extras PageNo and
	 * data.
	 */
	private void ChangeActivity(final int pageNo, String pagedata) {
		Intent intent = new Intent(IndexActivity.this,	BookShowActivity.class);
		intent.putExtra("PageNo",pageNo);
		intent.putExtra("data", pagedata);
		startActivity(intent);
	}

	private void showAlert(String msg){
		 // Non-cancellable: only the OK button closes it.
		 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	       dialogBuilder.setCancelable(false);
	       dialogBuilder.setTitle("Masalah rangkaian komunikasi");
	       dialogBuilder.setMessage(msg);
	       dialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				  dialog.cancel();
				  dialog.dismiss();
			}
		});
	   
	      AlertDialog alertDialog = dialogBuilder.create();
	      alertDialog.show();
	}
	
	private void RefrshActivity() {
		// Reuses the current intent so the index and page extras survive the restart; finish
		// removes the old instance.
		Intent intent = getIntent();
		startActivity(intent);
		 finish();
	}
	/**
	 * Non-cancellable dialog with a transparent window background; Yes finishes the activity and
	 * No only closes the dialog.
	 */
	private void showExitDialog() {
		final Dialog ExitDialog;
		ExitDialog = new Dialog(this);
		ExitDialog.setCancelable(false);
		ExitDialog.setContentView(R.layout.exit_dialog);
		ExitDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		Button yes_btn = (Button) ExitDialog.findViewById(R.id.ExitDialog_Yes_btn);
		Button no_btn = (Button) ExitDialog.findViewById(R.id.ExitDialog_No_btn);
		yes_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitDialog.cancel();
				ExitDialog.dismiss();
				finish();
			}
		});
		no_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExitDialog.cancel();
				ExitDialog.dismiss();
			}
		});
		ExitDialog.show();
	}
	
}
