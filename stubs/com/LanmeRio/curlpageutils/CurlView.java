// Stand-in for the page-curl renderer's CurlView (an OpenGL page-curl view is not rebuilt here):
// a plain View that asks its PageProvider for the pages shown, draws each page's front texture
// over its colour, and flips to the next or previous page on a horizontal swipe, without animation.
package com.LanmeRio.curlpageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CurlView extends View {

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	private boolean mAllowLastPageCurl = true;
	private boolean mStopCurl;
	private int mCurrentIndex;
	private int mViewMode = SHOW_ONE_PAGE;
	private final ArrayList<CurlPage> mShownPages = new ArrayList<CurlPage>();
	private float mDownX;

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
		mCurrentIndex = 0;
		updatePages();
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		mAllowLastPageCurl = allowLastPageCurl;
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		updatePages();
	}

	public void setViewMode(int viewMode) {
		if (viewMode != mViewMode) {
			mViewMode = viewMode;
			updatePages();
		}
	}

	public void setstopcurl(boolean stopcurl) {
		mStopCurl = stopcurl;
		if (!stopcurl)
			invalidate();
	}

	public void onPause() {
	}

	// the GL view reloads its textures when its surface comes back
	public void onResume() {
		updatePages();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int viewMode = mViewMode;
		if (mSizeChangedObserver != null)
			mSizeChangedObserver.onSizeChanged(w, h);
		if (mViewMode == viewMode) // else setViewMode asked for the pages already
			updatePages();
	}

	private int getPageWidth() {
		return mViewMode == SHOW_TWO_PAGES ? getWidth() / 2 : getWidth();
	}

	// asks the provider for the current page and, with two pages shown, the one beside it
	private void updatePages() {
		mShownPages.clear();
		if (mPageProvider != null && getWidth() > 0 && getHeight() > 0) {
			for (int i = 0; i < mViewMode; i++) {
				int index = mCurrentIndex + i;
				if (index < 0 || index >= mPageProvider.getPageCount())
					break;
				CurlPage page = new CurlPage();
				mShownPages.add(page);
				mPageProvider.updatePage(page, getPageWidth(), getHeight(), index);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getPageWidth();
		for (int i = 0; i < mShownPages.size(); i++) {
			CurlPage page = mShownPages.get(i);
			Rect place = new Rect(i * width, 0, (i + 1) * width, getHeight());
			canvas.save();
			canvas.clipRect(place);
			canvas.drawColor(page.getColor());
			canvas.restore();
			Bitmap texture = page.getTexture();
			if (texture != null)
				canvas.drawBitmap(texture, null, place, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			if (Math.abs(dx) > getWidth() / 10f)
				flip(dx < 0 ? 1 : -1);
			return true;
		}
		return super.onTouchEvent(event);
	}

	// a swipe from right to left shows the next page, from left to right the previous one
	private void flip(int direction) {
		if (mStopCurl || mPageProvider == null)
			return;
		int index = mCurrentIndex + direction;
		int lastIndex = mPageProvider.getPageCount() - (mAllowLastPageCurl ? 0 : 1);
		if (index < 0 || index > lastIndex)
			return;
		mCurrentIndex = index;
		updatePages();
	}
}
