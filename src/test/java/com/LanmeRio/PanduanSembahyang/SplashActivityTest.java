/*
 * Robolectric tests of SplashActivity. They check that it loads the index and page data from the
 * SampleBook server, stores them, starts DownloadService and opens IndexActivity. They also cover
 * falling back to the stored copy, showing an alert when nothing is stored, and opening nothing
 * once the splash is destroyed.
 */
package com.LanmeRio.PanduanSembahyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Rule
	public SampleBook book = new SampleBook();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppDataManager dataManager = new AppDataManager(app);

	/**
	 * Idles two seconds for the splash delay, then waits until the splash finishes or an alert
	 * other than alertBefore appears. Without alertBefore, a second call would stop at once on the
	 * earlier alert.
	 */
	private void start(final AlertDialog alertBefore) {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Launch.waitUntil(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != alertBefore);
	}

	@Test
	public void loadsTheBookStoresItStartsTheDownloadAndOpensTheIndex() {
		start(null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		// The service gets the page list exactly as served, and the same data is passed to the
		// index and kept as the offline copy.
		assertEquals(SampleBook.text("pages.json"), service.getStringExtra(DownloadService.WEB_DATA));
		Intent index = shadowOf(app).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		assertEquals(SampleBook.text("index.json"), index.getStringExtra("Indexdata"));
		assertEquals(SampleBook.text("pages.json"), index.getStringExtra("Pagedata"));
		assertEquals(SampleBook.text("index.json"), dataManager.getOfflineIndexData());
		assertEquals(SampleBook.text("pages.json"), dataManager.getOfflinePageData());
	}

	@Test
	public void theServerFailingOpensTheStoredCopy() {
		// With a stored copy and the page list failing, the stored data is opened and no download
		// service is started.
		dataManager.storeOfflineIndexData("[{\"Heading\": \"H\", \"Subtitle\": []}]");
		dataManager.storeOfflinePageData("[]");
		book.failing.add("pages.json");
		start(null);
		assertNull(shadowOf(app).getNextStartedService());
		Intent index = shadowOf(app).getNextStartedActivity();
		assertEquals("[{\"Heading\": \"H\", \"Subtitle\": []}]", index.getStringExtra("Indexdata"));
		assertEquals("[]", index.getStringExtra("Pagedata"));
	}

	@Test
	public void withNothingStoredTheServerFailingOrNoNetworkShowsTheAlert() {
		// With nothing stored, a failing server and having no network both show the same alert
		// message. The second start must produce a new dialog, and the stored index stays
		// "!Empty!".
		book.failing.add("index.json");
		start(null);
		AlertDialog serverFailed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sila periksa sambungan rangkaian anda dan cuba lagi.", shadowOf(serverFailed).getMessage());

		SampleBook.offline();
		start(serverFailed);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(serverFailed, offline);
		assertEquals("Sila periksa sambungan rangkaian anda dan cuba lagi.", shadowOf(offline).getMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("!Empty!", dataManager.getOfflineIndexData());
	}

	@Test
	public void leavingTheSplashBeforeOrWhileTheBookLoadsOpensNothing() {
		// Holding back background work lets the test destroy the first splash before its delay
		// runs out, and the second one after the delay while its loading is still pending.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		ActivityController<SplashActivity> loading = Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		loading.pause().stop().destroy();
		// The pending load completes only after the destroy, and no activity is started from it.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
