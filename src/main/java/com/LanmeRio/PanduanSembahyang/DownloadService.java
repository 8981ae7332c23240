/*
 * Background intent service that walks a page list, makes sure each page image is stored locally,
 * and reports by local broadcast. The WEB_DATA extra is either page JSON or the MISSING_DATA
 * marker, which retries the pages saved as failures by an earlier run. A progress broadcast goes
 * out for each page index, then a final array holding "Done" or the page URL for each page. The
 * failed pages are saved for the next retry run, and DownloadServiceReciver acts on these
 * broadcasts.
 */
package com.LanmeRio.PanduanSembahyang;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.LanmeRio.Objects.PageData;

import java.util.ArrayList;

public class DownloadService extends IntentService {

	private ArrayList<PageData> pageList;
	
	/**
	 * These extra keys are shared with DownloadServiceReciver.
	 */
	public static String RESULTS = "errorlist";
	public static String WEB_DATA = "data";
	public static String MISSING_DATA = "Missings_image";
	public static String PROGRESS_UPDATE = "update";
	public static String IS_UPDATING = "showupdate";
	private ArrayList<PageData> missinglist;
	
	String[] errorList;
	private AppDataManager dataManager;
	private MemoryData memory;

	public DownloadService() {
		super("DownloadService");

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		dataManager = new AppDataManager(this);
		memory = new MemoryData(this);
		
		String jsonString =intent.getStringExtra(WEB_DATA);
		// The marker is compared without regard to case.
		if(!jsonString.equalsIgnoreCase(MISSING_DATA))
		{
			pageList = dataManager.getpageDatalist(jsonString);
		}
		else
		{
			pageList = dataManager.getDownloadingErrors();
		}
		missinglist = new ArrayList<PageData>();
		// The length matches pageList, or is zero when parsing fails, so the result broadcast is
		// still sent.
		errorList = new String[pageList != null ? pageList.size() : 0];

		if (pageList != null) {

			for (int i = 0; i < pageList.size(); i++) {

				PageData p = pageList.get(i);
				onUpdateProgress(i);
				
				// When a newer submitted date is reported, the stored copy is deleted and the new
				// time recorded, so the presence check below downloads the page again.
				if(dataManager.isImageUpdate(p.getSubmitedDate(),  p.getPageImageUrl()))
				{
					memory.DeleteSingleImage(p.getPageImageUrl());
					long time = dataManager.timeInMilliSec(p.getSubmitedDate());
					dataManager.setSubmiteDate(p.getPageImageUrl(), time);
					
				}
				
				
				
				
				Bitmap bmp ;
				if (!memory.isImagePresent(p.getPageImageUrl())) {
					bmp = dataManager.getBitmap(p.getPageImageUrl());
					long subdate = dataManager.timeInMilliSec(p.getSubmitedDate());
					dataManager.setSubmiteDate(p.getPageImageUrl(), subdate);
				}
				else
				{
					bmp = dataManager.GetImageFromSdcard(p.getPageImageUrl());
				}
				// Each slot lines up with its page: a failure stores the URL, a success stores
				// "Done".
				if (bmp == null) {
					errorList[i] = p.getPageImageUrl();
					missinglist.add(p);

				} else {
					errorList[i] = "Done";
				}

			}

		}
		// This replaces the saved failures with this run's failures, leaving the list empty when
		// every page succeeded.
		dataManager.setDownloadingErrors(missinglist);
		 PublishResult(errorList);

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	private void PublishResult(String[] errorlist) {
		Intent intent = new Intent(DownloadServiceReciver.My_Notification);
		intent.putExtra(IS_UPDATING, false);
	    intent.putExtra(RESULTS, errorlist);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	public void onUpdateProgress(int progress) {
		Intent intent = new Intent(DownloadServiceReciver.My_Notification);
		intent.putExtra(IS_UPDATING, true);
	    intent.putExtra(PROGRESS_UPDATE, progress);
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

}
