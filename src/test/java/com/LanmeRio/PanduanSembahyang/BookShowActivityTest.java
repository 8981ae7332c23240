/*
 * Robolectric tests of the book screen. They open BookShowActivity at a page index over the
 * SampleBook server and check which page CurlView shows, what it draws, when images are downloaded
 * behind a progress dialog, the offline alert, flip limits, and DownloadService rerunning for
 * images it failed to fetch.
 */
package com.LanmeRio.PanduanSembahyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.LanmeRio.Objects.PageData;
import com.LanmeRio.curlpageutils.CurlView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookShowActivityTest {

	@Rule
	public SampleBook book = new SampleBook();
	private final Application app = RuntimeEnvironment.getApplication();

	private static CurlView curl(BookShowActivity activity) {
		return (CurlView) activity.findViewById(R.id.curl_view);
	}

	/** A swipe across the view, from right to left (next page) or left to right (previous). */
	private static void swipe(CurlView view, boolean toNext) {
		// The swipe goes from 90% to 10% of the width for the next page, or the reverse for the
		// previous one. For example, a width of 480 gives x values of 432 and 48, at a fixed y of
		// 100.
		float right = view.getWidth() * 0.9f, left = view.getWidth() * 0.1f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, toNext ? right : left, 100, 0));
		// The up event comes 100 ms after the down event, in the same gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toNext ? left : right, 100, 0));
	}

	/** How many page images the view draws (from the drawing that Robolectric records). */
	private static int pageImagesDrawn(CurlView view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Counts the occurrences of "Bitmap at (" in the recorded drawing: n occurrences split the
		// text into n + 1 pieces, so two drawn pages give 3 pieces and the method returns 2.
		return shadowOf(canvas).getDescription().split("Bitmap at \\(").length - 1;
	}

	@Test
	public void showsTheCachedPageItOpensAtAndASwipeFlipsToTheNextOrPrevious() throws Exception {
		// Page indexes start at 0 and images are numbered from 1, so caching images 2 and 3 covers
		// page indexes 1 and 2.
		SampleBook.cache(2);
		SampleBook.cache(3);
		CurlView curl = curl(SampleBook.openBook(1));
		assertEquals(1, curl.getCurrentIndex());
		// Portrait draws a single page image.
		assertEquals(1, pageImagesDrawn(curl));
		swipe(curl, true);
		assertEquals(2, curl.getCurrentIndex());
		assertEquals(1, pageImagesDrawn(curl));
		swipe(curl, false);
		assertEquals(1, curl.getCurrentIndex());
		// Cached pages need no request to the server and no dialog.
		assertTrue(book.requested.isEmpty());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void aRotationKeepsThePageShown() throws Exception {
		SampleBook.cache(2);
		SampleBook.cache(3);
		ActivityController<BookShowActivity> screen = SampleBook.bookScreen(1).setup();
		swipe(curl(screen.get()), true);
		// Recreating the activity, as a rotation does, keeps the page the swipe moved to.
		screen.recreate();
		assertEquals(2, curl(screen.get()).getCurrentIndex());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTwoPagesSideBySide() throws Exception {
		SampleBook.cache(2);
		SampleBook.cache(3);
		CurlView curl = curl(SampleBook.openBook(1));
		// Landscape draws the opened page and the next one.
		assertEquals(2, pageImagesDrawn(curl));
		assertTrue(book.requested.isEmpty());
	}

	@Test
	@Config(qualifiers = "land")
	public void twoUncachedPagesDownloadBehindOneProgressDialog() {
		CurlView curl = curl(SampleBook.openBook(0));
		// Neither page is cached, so the test waits for both downloads. Only one progress dialog
		// is shown for the two, and it is closed afterwards.
		Launch.waitUntil(() -> pageImagesDrawn(curl) == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUncachedPageIsDownloadedBehindAProgressDialogAndThenShown() {
		CurlView curl = curl(SampleBook.openBook(0));
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("sila tunggu...", shadowOf(progress).getMessage());
		Launch.waitUntil(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertEquals(1, pageImagesDrawn(curl));
		// Page index 0 is fetched as images/page1.png, once.
		assertEquals(Arrays.asList("images/page1.png"), book.requested);
	}

	@Test
	public void anUncachedPageOfflineOffersToTryAgainOrCancel() {
		SampleBook.offline();
		BookShowActivity activity = SampleBook.openBook(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// With no network and no cached image, the alert offers to try again, and its negative
		// button finishes the screen with nothing drawn.
		assertEquals(app.getString(R.string.Empty_data_msg), shadowOf(alert).getMessage());
		assertEquals("Cuba lagi", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(0, pageImagesDrawn(curl(activity)));
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noFlipPastTheLastPageNorWhileAPageIsLoading() throws Exception {
		// openBook(4) is the last of the five pages, so a swipe to the next page leaves the index
		// at 4.
		SampleBook.cache(5);
		CurlView last = curl(SampleBook.openBook(4));
		swipe(last, true);
		assertEquals(4, last.getCurrentIndex());

		book.failing.add("images/page1.png");
		CurlView first = curl(SampleBook.openBook(0));
		// While page 0 fails to load and its alert is up, a swipe does not move the page.
		Launch.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		swipe(first, true);
		assertEquals(0, first.getCurrentIndex());
	}

	@Test
	public void aDownloadThatMissesAnImageStartsTheServiceAgainForTheMissingOnes() throws Exception {
		SampleBook.cache(1);
		SampleBook.openBook(0);
		book.failing.add("images/page3.png");
		// Runs the service on the full page list with page 3 failing. That failure leaves one
		// downloading error carrying page 3's image URL and starts the service again with
		// MISSING_DATA.
		Intent download = new Intent(app, DownloadService.class).putExtra(DownloadService.WEB_DATA, SampleBook.text("pages.json"));
		Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		AppDataManager dataManager = new AppDataManager(app);
		PageData missing = dataManager.getDownloadingErrors().get(0);
		assertEquals(SampleBook.imageUrl(3), missing.getPageImageUrl());
		assertEquals(1, dataManager.getDownloadingErrors().size());
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.MISSING_DATA, again.getStringExtra(DownloadService.WEB_DATA));

		book.failing.clear();
		// The rerun with nothing failing caches page 3, empties the errors and stops the service.
		Robolectric.buildIntentService(DownloadService.class, again).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new MemoryData(app).isImagePresent(SampleBook.imageUrl(3)));
		assertEquals(Collections.emptyList(), dataManager.getDownloadingErrors());
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
