/*
 * Robolectric tests of removing ads. They cover the Remove ads menu items and the timed dialog
 * when billing answers with an error, a successful purchase stored through AppDataManager, and ad
 * loading on the index and book screens before and after removal.
 */
package com.LanmeRio.InappPurchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.LanmeRio.PanduanSembahyang.AppDataManager;
import com.LanmeRio.PanduanSembahyang.IndexActivity;
import com.LanmeRio.PanduanSembahyang.R;
import com.LanmeRio.PanduanSembahyang.SampleBook;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

	@Rule
	public SampleBook book = new SampleBook();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppDataManager dataManager = new AppDataManager(app);

	/** The dialog showing after TimerDialogManager's delay. */
	private static Dialog timedDialog() {
		// Five seconds of idling matches the TimerDialogManager delay of 5000 ms, so its posted
		// Runnable runs and the dialog it showed is the latest one.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return ShadowDialog.getLatestDialog();
	}

	private static boolean adLoading(Activity activity) {
		return ((AdView) activity.findViewById(R.id.adview)).isLoading();
	}

	@Test
	public void billingAnswersUnpaidToTheMenuItemsAndToTheTimedDialog() throws Exception {
		IndexActivity index = SampleBook.openIndex();
		shadowOf(index).clickMenuItem(R.id.action_Remove_ads);
		SampleBook.cache(1);
		shadowOf(SampleBook.openBook(0)).clickMenuItem(R.id.action_Remove_ads);
		// Neither menu click starts an activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		RemoveAdsDialog dialog = (RemoveAdsDialog) timedDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.RemoveDialog_Remove_ads_btn).performClick();
		// The purchase fails here, so the dialog shows an error message and nothing is stored as
		// removed.
		assertTrue(((TextView) dialog.findViewById(R.id.msg_text)).getText().toString().startsWith("Error purchasing: "));
		assertFalse(dataManager.isAdsRemoved());
		dialog.findViewById(R.id.RemoveDialog_Later_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aSuccessfulPurchaseStoresTheRemoval() {
		SampleBook.openIndex();
		RemoveAdsDialog dialog = (RemoveAdsDialog) timedDialog();
		// Calls the dialog's purchase listener directly with result code 0 and a purchase of
		// RemoveAds.SKU. The dialog then closes and the removal is stored.
		dialog.mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Bought"), new Purchase(RemoveAds.SKU));
		assertFalse(dialog.isShowing());
		assertTrue(dataManager.isAdsRemoved());
	}

	@Test
	public void adsShowOnBothScreensUntilRemoved() throws Exception {
		SampleBook.cache(1);
		assertTrue(adLoading(SampleBook.openIndex()));
		assertTrue(adLoading(SampleBook.openBook(0)));

		// With removal stored, newly opened screens do not load ads.
		dataManager.setRemoveAds(true);
		IndexActivity index = SampleBook.openIndex();
		assertFalse(adLoading(index));
		assertFalse(adLoading(SampleBook.openBook(0)));
		index.onBackPressed(); // no interstitial is loaded: back only asks before closing
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// After removal, back shows only the exit dialog, and the five-second idle brings no
		// RemoveAdsDialog.
		assertFalse(timedDialog() instanceof RemoveAdsDialog);
	}
}
