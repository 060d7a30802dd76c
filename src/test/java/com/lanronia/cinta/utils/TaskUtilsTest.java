/*
 * Runs the plan checks on a plain AppCompatActivity. subscribeTo swaps in a billing processor that
 * reports one product as subscribed, writing FcsApplication's private static billingProcessor
 * field through reflection. After each test the app's own processor and the static
 * ViewUtils.aDialog are put back. With no plan, a send to M is refused with a dialog shown and a
 * shout comment is refused. Plan 1 allows thirty sends to F, refuses the next one with a dialog
 * and still refuses comments, while plan 2 allows both. A banner is added only once the stored ad
 * info switches it on.
 */
package com.lanronia.cinta.utils;

import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdView;
import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.FcsApplication;
import com.lanronia.cinta.inappbillingv3.InAppBillingConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the subscription and ads jobs rest on: the send and comment checks per plan, and
 * where a banner is asked for.
 */
public class TaskUtilsTest extends AppTestBase {
	private AppCompatActivity activity;
	private BillingProcessor appBillingProcessor;

	@Before
	public void openScreen() throws Exception {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// the app's own processor: its pending callbacks read it back, so the test puts it back
		appBillingProcessor = FcsApplication.getBillingProcessor(activity);
	}

	@After
	public void reset() throws Exception {
		setBillingProcessor(appBillingProcessor);
		// aDialog is static, so a value left here would break the null checks of the next test.
		ViewUtils.aDialog = null;
	}

	@Test
	public void sendChecksFollowTheSubscribedPlan() throws Exception {
		assertFalse(TaskUtils.canSendMessage(activity, "M"));
		assertTrue(ViewUtils.aDialog.isShowing());
		assertFalse(TaskUtils.canSendShoutComment(activity));

		subscribeTo(InAppBillingConfig.subcribedItems[0]);
		assertEquals(1, TaskUtils.subscribedItemPlan(activity));
		// Cleared so the assertNull after the loop proves that the thirty allowed sends showed no
		// dialog.
		ViewUtils.aDialog = null;
		for (int i = 0; i < 30; i++) {
			assertTrue(TaskUtils.canSendMessage(activity, "F"));
		}
		assertNull(ViewUtils.aDialog);
		assertFalse(TaskUtils.canSendMessage(activity, "F"));
		assertNotNull(ViewUtils.aDialog);
		assertFalse(TaskUtils.canSendShoutComment(activity));

		subscribeTo(InAppBillingConfig.subcribedItems[1]);
		assertEquals(2, TaskUtils.subscribedItemPlan(activity));
		assertTrue(TaskUtils.canSendMessage(activity, "F"));
		assertTrue(TaskUtils.canSendShoutComment(activity));
	}

	@Test
	public void bannerOnlyWhereTheServerSwitchesItOn() {
		LinearLayout adContainer = new LinearLayout(activity);
		TaskUtils.showAdmobBannerAd(activity, adContainer, 3);
		assertEquals(0, adContainer.getChildCount());

		// A stored admob banner entry with status 0 still adds nothing.
		UserPreferences.setAdRelatedInfo(activity, "[{\"adtype\":\"banner\",\"provider\":\"admob\",\"status\":0}]");
		TaskUtils.showAdmobBannerAd(activity, adContainer, 3);
		assertEquals(0, adContainer.getChildCount());

		UserPreferences.setAdRelatedInfo(activity, "[{\"adtype\":\"banner\",\"provider\":\"admob\",\"status\":1}]");
		TaskUtils.showAdmobBannerAd(activity, adContainer, 3);
		assertTrue(adContainer.getChildAt(0) instanceof AdView);
	}

	/** Test code only: billing answers that this plan is bought. */
	private void subscribeTo(final String itemCode) throws Exception {
		setBillingProcessor(new BillingProcessor(activity, InAppBillingConfig.LICENSE_KEY, null) {
			@Override
			public boolean isSubscribed(String productId) {
				// Only the given product counts as subscribed, so subscribedItemPlan sees exactly
				// one plan.
				return itemCode.equals(productId);
			}
		});
	}

	private static void setBillingProcessor(BillingProcessor billingProcessor) throws Exception {
		Field field = FcsApplication.class.getDeclaredField("billingProcessor");
		field.setAccessible(true);
		// The target is null because the field is static.
		field.set(null, billingProcessor);
	}
}
