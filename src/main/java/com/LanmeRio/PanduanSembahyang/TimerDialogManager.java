/*
 * Shows RemoveAdsDialog five seconds after showDialgs by posting a Runnable on a Handler, unless
 * ads are already removed. cancelDialogs drops the pending post, and the Runnable checks the
 * conditions again when it fires.
 */
package com.LanmeRio.PanduanSembahyang;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.LanmeRio.InappPurchase.InappPurchaseHandler;
import com.LanmeRio.InappPurchase.RemoveAdsDialog;

public class TimerDialogManager {
	private static final int DELAYTIME = 5000;
	private Context mContext;
	private InappPurchaseHandler purchaseHandler;
	private AppDataManager dataManager;
	private Handler mHandler;

	public TimerDialogManager(Context context, InappPurchaseHandler purchasehandler) {
		mContext = context;
		purchaseHandler = purchasehandler;
		dataManager = new AppDataManager(context);
		mHandler = new Handler();
	}

	//shows the RemoveAdsDialog after DELAYTIME while ads are not removed
	public void showDialgs() {
		if (!dataManager.isAdsRemoved())
			mHandler.postDelayed(run, DELAYTIME);
	}

	//the RemoveAdsDialog is not shown once the screen is destroyed
	public void cancelDialogs() {
		mHandler.removeCallbacks(run);
	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// Checked again when the Runnable fires because the screen may be finishing, or ads
			// may have been removed, during the delay. The cast requires mContext to be an
			// Activity.
			if (!((Activity) mContext).isFinishing() && !dataManager.isAdsRemoved())
				new RemoveAdsDialog(mContext, purchaseHandler).show();
		}
	};

}
