package com.LanmeRio.InappPurchase;

/**
 * Public key handed to IabHelper when billing is set up.
 */
public class AppPropertyKey {
		
	public static final String BASE_64_KEY="YOUR_BASE64_PUBLIC_KEY";

}// end of AppPropertyKey class
