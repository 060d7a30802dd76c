package com.lanronia.cinta.chat;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.FcsApplication;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.inappbillingv3.InAppBillingConfig;
import com.lanronia.cinta.services.ChatSessionsMessageRetrieverService;
import com.lanronia.cinta.services.UserInfoRetrieverService;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONObject;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat tests run two users on one stand-in server. The app's services are started the way the app
 * starts them; Robolectric only records those starts, so runStartedServices runs them.
 */
public abstract class ChatTestBase extends AppTestBase {

	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int starts;
	private ActivityController<MainPageActivity> mainPage;
	private BillingProcessor billingBeforeSubscribe;
	private boolean subscribed;

	@After
	public void stopServices() throws Exception {
		if (mainPage != null) {
			mainPage.pause().stop().destroy();
		}
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		if (subscribed) {
			setBillingProcessor(billingBeforeSubscribe);
		}
	}

	/** Signs a user up on the server (another device): its token and QR code. */
	protected String[] otherUser(String nickname, String gender) throws Exception {
		String token = signUpOnServer(uniqueEmail(nickname), "secret1", nickname, gender, 3, "1992-03-04");
		return new String[]{token, ServerRequestHandler.getUserProfileResponse(token).getQrcode()};
	}

	/** Signs a user up and logs in on this device, with the profile loaded as MainPageActivity loads it. */
	protected String logIn(String nickname, String gender) throws Exception {
		String token = signUpAndLogIn(uniqueEmail(nickname), nickname, gender);
		runService(new Intent(context(), UserInfoRetrieverService.class));
		waitFor(() -> !UserPreferences.getQrCode(context()).isEmpty());
		return token;
	}

	/** Test code only: billing answers that the unlimited plan is bought. */
	protected void subscribe(Activity activity) throws Exception {
		if (!subscribed) {
			billingBeforeSubscribe = billingProcessor();
			subscribed = true;
		}
		setBillingProcessor(new BillingProcessor(activity, InAppBillingConfig.LICENSE_KEY, null) {
			@Override
			public boolean isSubscribed(String productId) {
				return InAppBillingConfig.subcribedItems[1].equals(productId);
			}
		});
	}

	/** The app's own processor; its pending callbacks read it back, so a test puts it back. */
	private static BillingProcessor billingProcessor() throws Exception {
		Field field = FcsApplication.class.getDeclaredField("billingProcessor");
		field.setAccessible(true);
		return (BillingProcessor) field.get(null);
	}

	private static void setBillingProcessor(BillingProcessor billingProcessor) throws Exception {
		Field field = FcsApplication.class.getDeclaredField("billingProcessor");
		field.setAccessible(true);
		field.set(null, billingProcessor);
	}

	protected MainPageActivity mainPage() {
		return mainPage(new Intent(context(), MainPageActivity.class));
	}

	protected MainPageActivity mainPage(Intent intent) {
		mainPage = Robolectric.buildActivity(MainPageActivity.class, intent).setup();
		idle();
		return mainPage.get();
	}

	protected static Fragment shown(MainPageActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** As Android does: a running service gets the start, otherwise a new one is created. */
	@SuppressWarnings("unchecked")
	protected void runService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service != null && !shadowOf(service.get()).isStoppedBySelf()) {
			service.withIntent(intent).startCommand(0, ++starts);
			return;
		}
		if (service != null) {
			service.destroy();
		}
		services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent)
				.create().startCommand(0, ++starts));
	}

	/** Runs every service the app has asked to start since the last call. */
	protected void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() != null) {
				runService(intent);
			}
		}
	}

	/** As a search row's "start chat" does. */
	protected ConversationFragment openChat(MainPageActivity activity, String qrCode, String nickname,
			String gender) throws Exception {
		ViewUtils.openConversationPage(new JSONObject().put("qrC", qrCode).put("nn", nickname)
				.put("sex", gender).toString(), activity);
		idle();
		ConversationFragment conversation = (ConversationFragment) shown(activity);
		waitFor(() -> conversation.getView().findViewById(R.id.textViewChattingName) != null);
		return conversation;
	}

	protected static void sendText(ConversationFragment conversation, String text) {
		((TextView) conversation.getView().findViewById(R.id.editTextChatBox)).setText(text);
		conversation.getView().findViewById(R.id.buttonChattingSend).performClick();
	}

	/** The other device's user writes to receiver, as its MessageSenderService would submit it. */
	protected static int chatFrom(String[] sender, String receiverQrCode, String text,
			Message.MESSAGE_CONTENT_TYPE type, String keyword) {
		int csid = ChatRequestHandler.createChatSession(sender[0], "chat", receiverQrCode, 3).getCsid();
		ChatRequestHandler.submitMessage(sender[0], new Message(text, System.currentTimeMillis(), sender[1], csid,
				"", 0, 0, 0, type, keyword, "en"));
		return csid;
	}

	/** Runs the services the app starts until the condition holds. */
	protected void sync(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			runStartedServices();
			return condition.call();
		});
	}

	/** Opens the chat list as the user does and waits until the sync that it starts has fetched every session. */
	protected void openChatListAndSync(MainPageActivity activity) throws Exception {
		activity.onChatClick();
		idle();
		runStartedServices();
		Field worker = ChatSessionsMessageRetrieverService.class.getDeclaredField("thread");
		worker.setAccessible(true);
		Thread thread = (Thread) worker.get(services.get(ChatSessionsMessageRetrieverService.class.getName()).get());
		if (thread != null) {
			thread.join();
		}
		idle();
	}

	/** Each view is laid out and not cut by its parents or the screen's edge. */
	protected static void assertShownWhole(View... views) {
		for (View view : views) {
			Rect visible = new Rect();
			assertTrue(view + " is cut", view.getGlobalVisibleRect(visible) && visible.width() == view.getWidth());
		}
	}

	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
