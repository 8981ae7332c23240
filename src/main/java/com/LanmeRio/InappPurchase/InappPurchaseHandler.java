/*
 * Wraps one billing helper built with the app's public key. Setup must be started and must finish
 * before inventory queries or purchases. Activity results must be passed back so that a purchase
 * flow can complete. After disposal the helper field is null, so later calls on this object throw.
 */
package com.LanmeRio.InappPurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;

public class InappPurchaseHandler{

private IabHelper billinHelper;
private Context mContext;

public InappPurchaseHandler(Context context){
mContext=context;
billinHelper=new IabHelper(context, AppPropertyKey.BASE_64_KEY); //intilize billingHelper
}

public void setonsetupCompleteListener(IabHelper.OnIabSetupFinishedListener Listener) //register listener
{
	billinHelper.startSetup(Listener);
}

public void OnItemInventoryAsyn(IabHelper.QueryInventoryFinishedListener mGotInventoryListener) //query to available items list
{
	billinHelper.queryInventoryAsync(mGotInventoryListener);
}

public void PurchaseItem(String SKU,IabHelper.OnIabPurchaseFinishedListener listener)
{
	// mContext must be an Activity. The item is requested as a subscription, with 123 as the
	// request code.
	billinHelper.launchPurchaseFlow((Activity)mContext, SKU, "subs", 123, listener, "");
}

public void OnBillingActivityResult(int requestCode, int resultCode, Intent data)
{
	billinHelper.handleActivityResult(requestCode, resultCode, data);
}

public void disposeBillingHelper()
{
	if (billinHelper != null) {billinHelper.dispose();}
    billinHelper = null;
}

}
