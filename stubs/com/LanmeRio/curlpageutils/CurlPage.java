// Stand-in for the page-curl renderer's CurlPage (an OpenGL renderer is not rebuilt here):
// it keeps the page's texture and colour for the plain CurlView to draw. The plain view never
// turns a page over, so only the front side is kept.
package com.LanmeRio.curlpageutils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	private Bitmap mTexture;
	private int mColor = Color.WHITE;

	public void setTexture(Bitmap texture, int side) {
		if ((side & SIDE_FRONT) != 0)
			mTexture = texture;
	}

	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0)
			mColor = color;
	}

	Bitmap getTexture() {
		return mTexture;
	}

	int getColor() {
		return mColor;
	}
}
