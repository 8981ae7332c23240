package com.LanmeRio.InappPurchase;

/**
 * Product ID checked case-insensitively against finished purchases in RemoveAdsDialog.
 */
public class RemoveAds {

	public static String SKU="remove_ads";
	
}//end of RemoveAds class
