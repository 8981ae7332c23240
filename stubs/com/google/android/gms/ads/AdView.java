// Stand-in for Google Mobile Ads' banner AdView: no ad server answers here, so the banner stays empty;
// isLoading() tells that a request was made and is still waiting.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest mRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
	}

	/**
	 * Unlike the real AdView, stays true once loadAd is called.
	 */
	public boolean isLoading() {
		return mRequest != null;
	}
}
