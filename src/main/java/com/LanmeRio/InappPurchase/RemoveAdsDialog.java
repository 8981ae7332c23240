/*
 * Shows a borderless, untitled dialog that offers to buy the ad-removal item through a shared
 * purchase handler. The buy button starts the purchase flow. On success its listener records the
 * removal flag and closes the dialog; on failure it shows the error text. The later button only
 * closes the dialog.
 */
package com.LanmeRio.InappPurchase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.LanmeRio.PanduanSembahyang.AppDataManager;
import com.LanmeRio.PanduanSembahyang.R;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

public class RemoveAdsDialog  extends Dialog{
	Context mContext;
	TextView title_text,Msg_text;
	private Button Remove_ads_btn,later_Button;
	private InappPurchaseHandler purchaseHandler;
	private AppDataManager dataManager;
	
	public RemoveAdsDialog(Context context,InappPurchaseHandler billinghelper) {
		super(context);
		// Window features must be requested before setContentView, so this order matters.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	 	setContentView(R.layout.remove_ads_dialog);
	 	dataManager=new AppDataManager(context);
	 	purchaseHandler=billinghelper;
	 	AcessViews();
	}//end of constructor
	
	private void AcessViews() {
		
		later_Button=(Button)findViewById(R.id.RemoveDialog_Later_btn);
		Remove_ads_btn=(Button)findViewById(R.id.RemoveDialog_Remove_ads_btn);
		
		//LATER BUTTON
		later_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			    dismiss();
			}
		});
		
		//BUY BUTTON
		Remove_ads_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result reaches mPurchaseListener only after the host activity forwards its
				// activity result to the handler.
				purchaseHandler.PurchaseItem(RemoveAds.SKU, mPurchaseListener);
			}
		});
			
	}//end of accessViews()

	IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase info) {
	    	if (result.isSuccess()) {
		          // A successful purchase of any other SKU leaves the flag unset and the dialog
		          // open.
		          if(info.getSku().equalsIgnoreCase(RemoveAds.SKU))
		          {
		        	  dataManager.setRemoveAds(true);
		        	  cancel();
		        	  dismiss();
		          }
	        } else {
	        	// The message view is looked up here, so it must exist in the dialog layout.
	        	Msg_text=(TextView)findViewById(R.id.msg_text);
	        	Msg_text.setText("Error purchasing: " + result);
	        }
	    }
	};
	

}
