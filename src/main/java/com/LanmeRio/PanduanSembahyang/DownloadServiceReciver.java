/*
 * Handles DownloadService broadcasts. Progress messages are only logged. For the final result, the
 * service is restarted in MISSING_DATA mode if any entry is not "Done", and stopped otherwise.
 */
package com.LanmeRio.PanduanSembahyang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DownloadServiceReciver extends BroadcastReceiver {

	public static String My_Notification = "com.LanmeRio.DoaDoaPilihan";
	private AppDataManager dataManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		dataManager = new AppDataManager(context);
		Bundle data = intent.getExtras();
		if (data != null) {
			// A missing IS_UPDATING key reads as false, so the broadcast is treated as a final
			// result.
			boolean isProgMsg = data.getBoolean(DownloadService.IS_UPDATING);
			if(!isProgMsg)
			{
				String[] resultlist = data.getStringArray(DownloadService.RESULTS);
				if (checkerrors(resultlist)) {
					// Any running instance is stopped before the retry run is started.
					if(dataManager.isMyServiceRunning(context))
					{
						dataManager.stopdownloadingserviece(context);
					}
					dataManager.startdownloadingservice(context, DownloadService.MISSING_DATA);
				} else {
					dataManager.stopdownloadingserviece(context);
				}
			}
			else
			{
				int progress = data.getInt(DownloadService.PROGRESS_UPDATE);
				Log.d("TAG", "Progrss "+ progress);
			}
			
		}
	}
	private boolean checkerrors(String results[]) {
		boolean iserrorfound = false;
		for (String s : results) {
			// contains() means any entry with "Done" counts as success; entries holding a URL are
			// errors, and an empty array yields false, so the service is stopped.
			if (!s.contains("Done")) {
				iserrorfound = true;
				break;
			}
		}
		return iserrorfound;

	}

}
