// Stand-in for Google Play in-app billing's Inventory: with no billing service here, nothing is owned.
package com.android.vending.billing.util;

public class Inventory {

	/**
	 * Always null; the real Inventory returns owned purchases.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
