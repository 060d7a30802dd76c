/*
 * Tests the subscription offer, a bought plan and the ad banner against the server named by the
 * fcs.server property. Without a subscription, a send opens a dialog with two priced plans, and
 * the purchase attempt and its failure are both recorded as server events, which details collects.
 * A subscription is faked by swapping the static billing processor in FcsApplication for a
 * subclass whose isSubscribed answers yes for one plan.
 */
package com.lanronia.cinta;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdView;
import com.lanronia.cinta.chat.ChatTestBase;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.inappbillingv3.InAppBillingConfig;
import com.lanronia.cinta.search.SearchFragment;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Subscription and ads: the offer when the send check refuses, a bought subscription (made so by
 * test code only), and the banner with the server's ad switches.
 */
public class SubscriptionAndAdsTest extends ChatTestBase {

	/** The app's own processor while the paid one stands in; put back after the test. */
	private static BillingProcessor appProcessor;

	/**
	 * CAN_SHOW_ADS, ViewUtils.aDialog and FcsApplication's processor are all static, so they are
	 * put back after each test; otherwise one test's state would carry into the next.
	 */
	@After
	public void resetAds() throws Exception {
		MainPageActivity.CAN_SHOW_ADS = true;
		ViewUtils.aDialog = null;
		if (appProcessor != null) {
			setAppBillingProcessor(appProcessor);
			appProcessor = null;
		}
	}

	@Test
	public void refusedSendOffersBothPlansAndReportsTheRefusedPurchase() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		// The IaId is the key under which the server records this install's events, and details
		// reads them by it, so it must be set before anything is sent.
		waitFor(() -> UserPreferences.getIaId(context()) != 0);
		MainPageActivity activity = mainPage();

		send(openConversation(activity, ben[1], "Ben", "M"), "Hello Ben");
		idle();
		assertTrue(ViewUtils.aDialog.isShowing());
		assertTrue(text(ViewUtils.aDialog.findViewById(R.id.tv_launch_promo)).endsWith("Rp. 8000"));
		assertTrue(text(ViewUtils.aDialog.findViewById(R.id.tv_launch_promo_2)).endsWith("Rp. 10000"));
		// The refused send leaves no chat session for Ben in the local database.
		assertFalse(DBRequestHandler.isUserExistInChatTable(ben[1]));

		// Tapping rl_week starts the purchase of the plan priced Rp. 8000; both its attempt and
		// its failed result must then appear among the events.
		ViewUtils.aDialog.findViewById(R.id.rl_week).performClick();
		int iaid = UserPreferences.getIaId(context());
		waitFor(() -> details(iaid).contains("\"tt\":\"purchase_result\""));
		String details = details(iaid);
		// The attempt must be recorded ahead of the failed result for the same product id.
		assertTrue(details.indexOf("\"tt\":\"purchase_attempt\",\"PId\":\"pr_monthly_1_rp.8000\"")
				< details.indexOf("\"tt\":\"purchase_result\",\"Result\":\"fail\",\"PId\":\"pr_monthly_1_rp.8000\""));
		// Once the purchase has failed, the dialog field is cleared as well.
		assertNull(ViewUtils.aDialog);
	}

	@Test
	public void withSubscriptionMessagesGoThroughAndNoAdsShow() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		ActivityController<MainPageActivity> controller = Robolectric.buildActivity(MainPageActivity.class);
		// The processor is swapped before setup, so the activity's lifecycle starts with the paid
		// processor already in place.
		subscribeAsTheStoreTells(controller.get());
		MainPageActivity activity = controller.setup().get();
		// Waits until the app has cleared CAN_SHOW_ADS and stored the ad info, so an empty
		// container shows that the banner was held back rather than not yet fetched.
		waitFor(() -> !MainPageActivity.CAN_SHOW_ADS);
		waitFor(() -> !UserPreferences.getAdRelatedInfo(context()).isEmpty());
		idle();
		assertEquals(0, adContainer(activity).getChildCount());

		send(openConversation(activity, ben[1], "Ben", "M"), "Hello Ben");
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(ben[1]));
		assertEquals("Hello Ben", DBRequestHandler.getMessageList(
				DBRequestHandler.getChatSessionBy(ben[1]).getId()).get(0).getMessage());
		assertNull(ViewUtils.aDialog);
	}

	@Test
	public void searchPageAsksForABannerThatLoadsNone() throws Exception {
		logIn("Ana", "F");
		final String[] adverts = new String[1];
		// Listens on the local broadcast manager for the app's ad broadcast and keeps its
		// "adverts" extra; a one-slot array is used because the anonymous class can only capture
		// effectively final variables.
		LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adverts[0] = intent.getStringExtra("adverts");
			}
		}, new IntentFilter("com.lanronia.cinta.ADSBOARDCAST_RECEIVER"));
		MainPageActivity activity = mainPage();
		waitFor(() -> adverts[0] != null);
		idle();

		// The server lists adverts and a banner type, and an AdView is placed in the container,
		// yet the container stays GONE while no ad has loaded.
		assertTrue(new JSONObject(adverts[0]).getJSONArray("advertlist").length() > 0);
		assertTrue(UserPreferences.getAdRelatedInfo(context()).contains("\"adtype\":\"banner\""));
		ViewGroup adContainer = adContainer(activity);
		assertTrue(adContainer.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, adContainer.getVisibility());
		// With the banner hidden, the floating button of the search page is still shown.
		assertTrue(shown(activity).getView().findViewById(R.id.fab_image_button).isShown());
	}

	/**
	 * Test code only: the store answers that the unlimited plan is bought, and billing tells the
	 * app's own billing handler so.
	 */
	private static void subscribeAsTheStoreTells(Activity activity) throws Exception {
		// Reads the app processor's private eventHandler by reflection, so the replacement reports
		// to the same handler the app registered; the original is kept in appProcessor for
		// resetAds to restore.
		Field handlerField = BillingProcessor.class.getDeclaredField("eventHandler");
		handlerField.setAccessible(true);
		FcsApplication.initBillingProcessor(activity);
		appProcessor = FcsApplication.getBillingProcessor(activity);
		BillingProcessor.IBillingHandler appHandler =
				(BillingProcessor.IBillingHandler) handlerField.get(appProcessor);
		// Answers isSubscribed with true only for subcribedItems[1]; every other product id counts
		// as not bought.
		BillingProcessor paid = new BillingProcessor(activity, InAppBillingConfig.LICENSE_KEY, appHandler) {
			@Override
			public boolean isSubscribed(String productId) {
				return InAppBillingConfig.subcribedItems[1].equals(productId);
			}
		};
		setAppBillingProcessor(paid);
	}

	/**
	 * Writes FcsApplication's private static billingProcessor field; the target is null because
	 * the field is static.
	 */
	private static void setAppBillingProcessor(BillingProcessor billingProcessor) throws Exception {
		Field processorField = FcsApplication.class.getDeclaredField("billingProcessor");
		processorField.setAccessible(true);
		processorField.set(null, billingProcessor);
	}

	/**
	 * Joins the detail of each server event recorded for that id, one per line, so the assertions
	 * can search a single string; the result is empty when there are no events.
	 */
	private static String details(int iaid) {
		StringBuilder details = new StringBuilder();
		List<Map<String, Object>> events = server().getEvents(iaid);
		for (Map<String, Object> event : events) {
			details.append(event.get("detail")).append('\n');
		}
		return details.toString();
	}

	/**
	 * Casts the shown fragment to SearchFragment, so this only works while Search is on screen.
	 */
	private static ViewGroup adContainer(MainPageActivity activity) {
		SearchFragment search = (SearchFragment) shown(activity);
		return (ViewGroup) search.getView().findViewById(R.id.ad_view_container);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** As a search row's "start chat" does. */
	private ConversationFragment openConversation(MainPageActivity activity, String qrCode, String nickname,
			String gender) throws Exception {
		// Builds the same JSON a search row carries, with qrC, nn and sex.
		ViewUtils.openConversationPage(new JSONObject().put("qrC", qrCode).put("nn", nickname)
				.put("sex", gender).toString(), activity);
		idle();
		ConversationFragment conversation = (ConversationFragment) shown(activity);
		// Waits until the view holds textViewChattingName before handing the fragment back.
		waitFor(() -> conversation.getView().findViewById(R.id.textViewChattingName) != null);
		return conversation;
	}

	/**
	 * Types into the chat box and taps send as a user would; it does not wait for any result.
	 */
	private static void send(ConversationFragment conversation, String text) {
		((TextView) conversation.getView().findViewById(R.id.editTextChatBox)).setText(text);
		conversation.getView().findViewById(R.id.buttonChattingSend).performClick();
	}
}
