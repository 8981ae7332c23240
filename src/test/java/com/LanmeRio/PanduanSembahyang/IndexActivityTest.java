/*
 * Robolectric tests of the index screen. They check the expanded heading list and that a tap opens
 * BookShowActivity at the right page index, downloading the image first when it is not cached.
 * They also cover a screen destroyed mid-download, offline taps, the menu links on both screens
 * and the exit dialog.
 */
package com.LanmeRio.PanduanSembahyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.LanmeRio.InappPurchase.RemoveAdsDialog;
import com.LanmeRio.Objects.BookIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Rule
	public SampleBook book = new SampleBook();
	private final Application app = RuntimeEnvironment.getApplication();

	// the flat position of group 1's first row ("Niat dan Takbiratul Ihram", page 3) with every group expanded
	private static final int PAGE_3_ROW = 4;

	private static ExpandableListView list(IndexActivity index) {
		return (ExpandableListView) index.findViewById(R.id.indexlist);
	}

	@Test
	public void listsEveryHeadingExpandedWithItsRowsAndATapOpensACachedPage() throws Exception {
		SampleBook.cache(3);
		ExpandableListView list = list(SampleBook.openIndex());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(Arrays.asList("Persediaan Sembahyang", "Rukun Sembahyang", "Selepas Sembahyang"),
				Arrays.asList(adapter.getGroup(0), adapter.getGroup(1), adapter.getGroup(2)));
		for (int g = 0; g < 3; g++)
			assertTrue(list.isGroupExpanded(g));
		assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(adapter.getChildrenCount(0), adapter.getChildrenCount(1), adapter.getChildrenCount(2)));
		assertEquals("Doa Selepas Sembahyang", ((BookIndex) adapter.getChild(2, 0)).getContent());

		shadowOf(list).performItemClick(PAGE_3_ROW);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(BookShowActivity.class.getName(), opened.getComponent().getClassName());
		// The page 3 row opens page index 2, with the whole page list passed along.
		assertEquals(2, opened.getIntExtra("PageNo", -1));
		assertEquals(SampleBook.text("pages.json"), opened.getStringExtra("data"));
		assertTrue(book.requested.isEmpty());
	}

	@Test
	public void lineBreaksInTheIndexDataAreDropped() {
		// The heading carries a trailing carriage return and newline, which getIndexList removes
		// from the key.
		String indexJson = "[{\"Heading\": \"Rukun Sembahyang\r\n\", \"Subtitle\": []}]";
		assertEquals(Arrays.asList("Rukun Sembahyang"), new ArrayList<String>(SampleBook.openIndex().getIndexList(indexJson).keySet()));
	}

	@Test
	public void aTapOnAnUncachedPageDownloadsItFirst() {
		shadowOf(list(SampleBook.openIndex())).performItemClick(PAGE_3_ROW);
		assertEquals("sila tunggu...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Launch.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("PageNo", -1));
		// A tap on an uncached page requests only that image, then opens page index 2.
		assertEquals(Arrays.asList("images/page3.png"), book.requested);
	}

	@Test
	public void aScreenDestroyedBeforeItsDialogOrDownloadShowsAndOpensNothing() {
		// The paused executor holds the background download until after the screen is destroyed,
		// so its result arrives at a dead screen.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<IndexActivity> screen = SampleBook.indexScreen().setup();
		shadowOf(list(screen.get())).performItemClick(PAGE_3_ROW);
		screen.pause().stop().destroy();
		background.runAll();
		// Idling five seconds also passes the timed dialog delay. Neither the book screen nor
		// RemoveAdsDialog should appear.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog() instanceof RemoveAdsDialog);
	}

	@Test
	public void aTapOnAnUncachedPageOfflineShowsAnAlert() {
		IndexActivity index = SampleBook.openIndex();
		SampleBook.offline();
		shadowOf(list(index)).performItemClick(PAGE_3_ROW);
		// Going offline after the screen opens makes the tap show the connection alert instead of
		// downloading.
		assertEquals("Check your internet connection and try agian.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Clicks Rate us, Like us and More apps in that order. Each must start an ACTION_VIEW intent
	 * whose data is the matching entry of links, and Rate us always points at the app's store
	 * page.
	 */
	private void assertLinks(Activity screen, String likeUs, String moreApps) {
		int[] items = { R.id.action_Rate_us, R.id.action_like_us, R.id.action_More_apps };
		String[] links = { "market://details?id=com.LanmeRio.PanduanSembahyang", likeUs, moreApps };
		for (int i = 0; i < items.length; i++) {
			shadowOf(screen).clickMenuItem(items[i]);
			Intent view = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(links[i], view.getDataString());
		}
	}

	@Test
	public void menuLinksOnBothScreensOpenTheirAddresses() throws Exception {
		// The index and book screens use different Like us and More apps links.
		assertLinks(SampleBook.openIndex(), "https://www.facebook.com/ExamplePublisher", "market://search?q=pub:\"ExamplePublisher\"");
		SampleBook.cache(1);
		assertLinks(SampleBook.openBook(0), "https://www.facebook.com/ExampleStudio", "market://details?id=ExampleStudio");
	}

	@Test
	public void backAsksBeforeClosing() {
		IndexActivity index = SampleBook.openIndex();
		// Back shows the exit dialog. No closes it and keeps the screen, while Yes finishes the
		// screen.
		index.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.ExitDialog_No_btn).performClick();
		assertFalse(exit.isShowing());
		assertFalse(index.isFinishing());

		index.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ExitDialog_Yes_btn).performClick();
		assertTrue(index.isFinishing());
	}
}
