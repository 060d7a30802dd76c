/*
 * Each test signs Ben in on this device, hands FCMMessagingService.onMessageReceived a data
 * message built by push, then checks notifications, the local database or the screen a
 * notification opens. A chat push names only the message and session ids, so chatPush also runs
 * the started services until the message is stored locally. The cases cover notifications switched
 * on and off, the conversation on screen suppressing its own notification, shout like and comment
 * counters, and stored profile viewers.
 */
package com.lanronia.cinta.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.ChatTestBase;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes as Firebase hands them to FCMMessagingService: a data message whose "body" is the
 * server's JSON.
 */
public class PushNotificationTest extends ChatTestBase {

	@Test
	public void chatMessagePushFetchesTheMessageAndOpensTheConversation() throws Exception {
		String[] ana = otherUser("Ana", "F");
		logIn("Ben", "M");
		// Notifications are posted only while this preference is true; the last test sets it
		// false.
		UserPreferences.setPushNotification(context(), true);
		int csid = chatFrom(ana, UserPreferences.getQrCode(context()), "Hi Ben", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");

		chatPush(ana, csid);
		// onlyNotification fails unless exactly one notification is posted.
		Notification notification = onlyNotification();
		assertEquals("Ana sent you a message", shadowOf(notification).getContentText().toString());

		// Starts MainPageActivity with the intent saved in the notification, which shows the
		// conversation with the fetched message as its first row.
		MainPageActivity activity = mainPage(shadowOf(notification.contentIntent).getSavedIntent());
		ConversationFragment conversation = (ConversationFragment) shown(activity);
		assertEquals("Hi Ben", ((android.widget.TextView) ((android.support.v7.widget.RecyclerView) conversation.getView()
				.findViewById(R.id.recyclerViewChatting)).getChildAt(0).findViewById(R.id.tvChatYouMessage)).getText().toString());
	}

	@Test
	public void noChatNotificationForTheConversationOnScreen() throws Exception {
		String[] ana = otherUser("Ana", "F");
		logIn("Ben", "M");
		UserPreferences.setPushNotification(context(), true);
		int csid = chatFrom(ana, UserPreferences.getQrCode(context()), "Hi Ben", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
		// Marks this session as the conversation on screen; chatPush still waits for the message
		// to be stored, but no notification may appear.
		UserPreferences.setActiveChatSessionId(context(), csid);

		chatPush(ana, csid);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void shoutLikeAndCommentPushesRaiseTheCachedCounts() throws Exception {
		logIn("Ben", "M");
		UserPreferences.setPushNotification(context(), true);
		// Cached with 2 likes and 1 comment, so the type "4" push raises likes 2 to 3 and the type
		// "7" push raises comments 1 to 2.
		cacheShout(77);

		push(new JSONObject().put("type", "4").put("nn", "Ana").put("shoutid", "77"));
		assertEquals(3, DBRequestHandler.getShoutDetailById(77).getLikeCount());
		assertEquals("Ana liked your shout", shadowOf(onlyNotification()).getContentText().toString());

		push(new JSONObject().put("type", "7").put("nn", "Ana").put("shoutid", "77"));
		assertEquals(2, DBRequestHandler.getShoutDetailById(77).getCommentCount());
		assertEquals("Ana commented on your shout", shadowOf(onlyNotification()).getContentText().toString());
	}

	@Test
	public void profileViewedPushStoresTheViewer() throws Exception {
		logIn("Ben", "M");
		UserPreferences.setPushNotification(context(), true);

		// The viewer's nickname, QR code and token are all given; the database then holds exactly
		// one viewed-profile entry.
		push(new JSONObject().put("type", "17").put("nn", "Ana").put("qrc", "qr-ana").put("pToken", "p-ana"));
		assertEquals(1, DBRequestHandler.getAllViewedUserProfile().size());
		assertEquals("Ana viewed your profile", shadowOf(onlyNotification()).getContentText().toString());
	}

	@Test
	public void noNotificationWhenPushNotificationsAreOff() throws Exception {
		logIn("Ben", "M");
		UserPreferences.setPushNotification(context(), false);
		cacheShout(78);

		push(new JSONObject().put("type", "4").put("nn", "Ana").put("shoutid", "78"));
		// The like count still rises from 2 to 3 with notifications off: only the notification
		// depends on the preference.
		assertEquals(3, DBRequestHandler.getShoutDetailById(78).getLikeCount());
		assertTrue(notifications().isEmpty());
	}

	private static void cacheShout(long id) {
		Shout shout = new Shout();
		shout.setId(id);
		shout.setText("Sunny day");
		shout.setLikeCount(2);
		shout.setCommentCount(1);
		DBRequestHandler.insertOrUpdateShout(shout);
	}

	/** The push the server sends for a new message: it names the message, not its text. */
	private void chatPush(String[] sender, int csid) throws Exception {
		// The mid of the first entry the server lists for this session, read as the sender.
		long mid = ChatRequestHandler.getMessage(sender[0], csid, 0).getJSONArray("chatslist").getJSONObject(0).getLong("mid");
		// Every value is a string, and "uids" carries the sender's QR code.
		push(new JSONObject().put("type", "1").put("nn", "Ana").put("mid", "" + mid).put("csid", "" + csid)
				.put("uids", sender[1]));
		sync(() -> DBRequestHandler.getMessageList(csid).size() == 1);
	}

	private void push(JSONObject content) throws Exception {
		// The push JSON travels as a string under "content", and that wrapper goes as the "body"
		// data field.
		String body = new JSONObject().put("content", content.toString()).toString();
		// A new service instance is created for each push; idle then runs whatever it posted to
		// the main thread.
		Robolectric.buildService(FCMMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("app").addData("body", body).build());
		idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification onlyNotification() {
		List<Notification> notifications = notifications();
		assertEquals(1, notifications.size());
		return notifications.get(0);
	}
}
