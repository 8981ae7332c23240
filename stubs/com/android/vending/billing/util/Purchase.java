// Stand-in for Google Play in-app billing's Purchase: the product that was bought.
package com.android.vending.billing.util;

public class Purchase {

	private final String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
