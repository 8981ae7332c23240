package com.LanmeRio.PanduanSembahyang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.LanmeRio.Objects.PageData;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here, where Robolectric is its host (not a test: README's start runs it with -Dtest=Launch).
 * It does the device's part and no more: it launches SplashActivity, lets its delay and loading run, runs each
 * activity and service that the app starts, and prints where it ends, all read from the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the splash's timed start before waiting on its loading.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Loading ends either with the splash finishing after opening the next screen, or with an
		// alert.
		waitUntil(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		Activity shown = runStarted(splash);
		// Ten seconds is past the index screen's five-second timed dialog, so that dialog is shown
		// too.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

		System.out.println("Shown: " + shown.getClass().getSimpleName());
		ExpandableListView list = (ExpandableListView) shown.findViewById(R.id.indexlist);
		// The list is null when the shown screen is not the index, such as a splash left showing
		// its alert.
		if (list != null && list.getExpandableListAdapter() != null) {
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				View group = adapter.getGroupView(g, true, null, list);
				System.out.println("  " + text(group, R.id.indexlist_mainheadingView)
						+ (list.isGroupExpanded(g) ? "" : " (collapsed)"));
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					View row = adapter.getChildView(g, c, false, null, list);
					System.out.println("    " + text(row, R.id.indexlist_subHeadingView)
							+ " .... " + text(row, R.id.indexlist_pagenoview));
				}
			}
		}
		AppDataManager dataManager = new AppDataManager(app);
		MemoryData memory = new MemoryData(app);
		int pages = 0, cached = 0;
		for (PageData page : dataManager.getpageDatalist(shown.getIntent().getStringExtra("Pagedata"))) {
			pages++;
			if (memory.isImagePresent(page.getPageImageUrl()))
				cached++;
		}
		System.out.println("Page images in the cache: " + cached + " of " + pages);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An AlertDialog is also a Dialog, so the alert is checked first to print its message
		// rather than a layout text.
		if (alert != null && alert.isShowing())
			System.out.println("Alert: " + shadowOf(alert).getMessage());
		else if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + dialog.getClass().getSimpleName() + ": "
					+ text(dialog.getWindow().getDecorView(), R.id.msg_text));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, as the device's UI thread does, until the app's background work gives condition. */
	static void waitUntil(BooleanSupplier condition) {
		// 400 tries of 25 ms allow about ten seconds. This returns without failing if the
		// condition never holds, so callers assert afterwards.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Each pass runs what background threads posted to the main looper meanwhile.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs each service and then each activity that the app started, as Android would; gives the activity shown. */
	static Activity runStarted(Activity shown) {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Services run before activities, so their downloads are done before the next screen reads
		// the cache.
		while ((next = shadowOf(app).getNextStartedService()) != null)
			Robolectric.buildIntentService(DownloadService.class, next).create().handleIntent();
		// Each started activity is set up in order, and the last one is returned as shown.
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// An intent naming an unknown class fails the run rather than being skipped.
			throw new AssertionError(e);
		}
	}
}
