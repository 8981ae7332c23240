/*
 * Robolectric tests of DownloadService. They run it synchronously on the page list and check the
 * image cache, the stored downloading errors, and which images a second run fetches.
 */
package com.LanmeRio.PanduanSembahyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	@Rule
	public SampleBook book = new SampleBook();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * handleIntent runs the service's work on the test thread, so the results can be checked as
	 * soon as it returns.
	 */
	private void download(String pages) {
		Intent intent = new Intent(app, DownloadService.class).putExtra(DownloadService.WEB_DATA, pages);
		Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
	}

	@Test
	public void cachesEveryPageImageAndRecordsNoneMissing() {
		download(SampleBook.text("pages.json"));
		for (int page = 1; page <= 5; page++)
			assertTrue(new MemoryData(app).isImagePresent(SampleBook.imageUrl(page)));
		assertEquals(Collections.emptyList(), new AppDataManager(app).getDownloadingErrors());
	}

	@Test
	public void fetchesAgainOnlyAnImageSubmittedAfterTheStoredOne() {
		download(SampleBook.text("pages.json"));
		book.requested.clear();
		// Only page 2's DateSubmit is moved later, so only its image should be requested again.
		download(SampleBook.text("pages.json").replace("\"page2.png\", \"DateSubmit\": \"2014-03-01", "\"page2.png\", \"DateSubmit\": \"2014-04-01"));
		// The other images are already cached with unchanged dates, so they are not fetched.
		assertEquals(Arrays.asList("images/page2.png"), book.requested);
	}
}
