/*
 * Builds and posts a system notification from a push whose fields were read earlier. One shared
 * instance holds the current push's fields. One initializeHandler overload must run first to reset
 * and fill them, and then handlePushNotification reads them, so the calls for two pushes must not
 * interleave. handlePushNotification chooses the channel, notification id, text and tap extras
 * from the type string, stores a push row through DBRequestHandler and posts the notification.
 * getShoutMessage words the types that fall into the shout branch.
 */
package com.lanronia.cinta.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

/**
 * Turns the push that FCMProcessMessage has read into a notification. Each push is stored as a
 * push row until the user dismisses the notification (NotificationClearedBroadcastReceiver).
 * A tap opens MainPageActivity: a chat message with the extra "NOTIFICATION_EXTRA" (the push
 * bundle, which ConversationFragment reads), a shout push with "shoutid", a profile view with
 * "qrc".
 */
public class PushNotificationHandler {

	private static final String TAG = "PushNotificationHandler";
	/**
	 * ConversationFragment cancels the chat notification by this id.
	 */
	public static final int CHAT_NOTIFICATION_ID = 120;
	/**
	 * Each kind has its own id, so a new push replaces the shown notification of the same kind
	 * instead of stacking. The id is also the pending-intent request code.
	 */
	private static final int SHOUT_NOTIFICATION_ID = 121;
	private static final int VIEWED_PROFILE_NOTIFICATION_ID = 122;
	private static final int OTHER_NOTIFICATION_ID = 123;

	private static PushNotificationHandler instance;

	private Bundle bundle;
	private String type;
	private String text;
	private String nickName;
	private String otherNickName;
	private int chatSessionId;
	private long shoutId;
	private String qrCode;

	private PushNotificationHandler() {
	}

	public static synchronized PushNotificationHandler getInstance() {
		if (instance == null) {
			instance = new PushNotificationHandler();
		}
		return instance;
	}

	/**
	 * Every field is cleared before an overload fills its own, so nothing from the previous push
	 * carries over. A chatSessionId of -1 fails the active-session test, which needs a value above
	 * 0.
	 */
	private void reset(Bundle bundle, String type) {
		this.bundle = bundle;
		this.type = type;
		text = "";
		nickName = "";
		otherNickName = "";
		chatSessionId = -1;
		shoutId = -1;
		qrCode = "";
	}

	/**
	 * Type 1, a chat message. uids is the sender, csid the chat session.
	 */
	public void initializeHandler(Bundle bundle, String uids, int csid, String nickName, String type, String messageType) {
		reset(bundle, type);
		this.chatSessionId = csid;
		this.nickName = nickName;
	}

	/**
	 * Types 10 and 11, the profile picture approved or not.
	 */
	public void initializeHandler(Bundle bundle, String type) {
		reset(bundle, type);
	}

	/**
	 * Type 12, free text from the server.
	 */
	public void initializeHandler(Bundle bundle, String text, String type) {
		reset(bundle, type);
		this.text = text;
	}

	/**
	 * Types 4, 5, 7, 8 and 9: a like, hug or comment on a shout or comment.
	 */
	public void initializeHandler(Bundle bundle, String nickName, long shoutId, int commentId, String type) {
		reset(bundle, type);
		this.nickName = nickName;
		this.shoutId = shoutId;
	}

	/**
	 * Type 6, a comment on a shout the user commented on.
	 */
	public void initializeHandler(Bundle bundle, String otherNickName, String ownerNickName, long shoutId, int commentId, String type) {
		reset(bundle, type);
		this.nickName = otherNickName;
		this.otherNickName = ownerNickName;
		this.shoutId = shoutId;
	}

	/**
	 * Type 17, someone viewed the user's profile.
	 */
	public void initializeHandler(Bundle bundle, String nickName, String qrCode, String profileToken, String type) {
		reset(bundle, type);
		this.nickName = nickName;
		this.qrCode = qrCode;
	}

	public void handlePushNotification(Context context) {
		// With pushes turned off, neither a notification nor a stored row is produced.
		if (!UserPreferences.isPushNotificationOn(context)) {
			Log.d(TAG, "push notification is off, type=" + type);
			return;
		}
		// the conversation on screen shows the message itself
		if ("1".equals(type) && chatSessionId > 0
				&& chatSessionId == UserPreferences.getActiveChatSessionId(context)) {
			return;
		}
		// The type must be numeric text, or Integer.parseInt throws NumberFormatException before
		// anything is shown. The row is stored before the builder reads the count, so the count
		// includes this push.
		DBRequestHandler.insertPushNotification(Integer.parseInt(type), nickName,
				Long.toString(TaskUtils.getCurrentSystemTime()));

		Intent intent = new Intent(context, MainPageActivity.class);
		// NEW_TASK is required to start an activity from a context that is not an activity.
		// CLEAR_TOP reuses a MainPageActivity already on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String channelId;
		String channelName;
		int notificationId;
		String message;
		// Any type not listed, such as 4 to 9, takes the default branch. For example, type 6 gets
		// channel shout, id 121 and the shoutid extra.
		switch (type) {
			case "1":
				channelId = "message";
				channelName = NotificationChannelDetails.message(context);
				notificationId = CHAT_NOTIFICATION_ID;
				message = context.getString(R.string.push_chat_message, nickName);
				intent.putExtra("NOTIFICATION_EXTRA", bundle);
				break;
			case "17":
				channelId = "who_view_my_profile";
				channelName = NotificationChannelDetails.whoViewMyProfile(context);
				notificationId = VIEWED_PROFILE_NOTIFICATION_ID;
				message = context.getString(R.string.push_profile_viewed, nickName);
				intent.putExtra("qrc", qrCode);
				break;
			case "10":
			case "11":
			case "12":
				channelId = "message";
				channelName = NotificationChannelDetails.message(context);
				notificationId = OTHER_NOTIFICATION_ID;
				// Type 12 shows the server text unchanged, and 10 and 11 choose between the
				// approved and disapproved strings.
				message = "12".equals(type) ? text : context.getString("10".equals(type)
						? R.string.push_picture_approved : R.string.push_picture_disapproved);
				break;
			default:
				channelId = "shout";
				channelName = NotificationChannelDetails.shout(context);
				notificationId = SHOUT_NOTIFICATION_ID;
				message = getShoutMessage(context);
				intent.putExtra("shoutid", shoutId);
				break;
		}

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating one again with the same id only updates its
		// name, so doing it on each push does not duplicate it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
		}
		// FLAG_UPDATE_CURRENT replaces the extras of the pending intent already kept for this id.
		// FLAG_IMMUTABLE exists only from API 23, so the version is checked first.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, flags);
		// This broadcast reaches NotificationClearedBroadcastReceiver when the user clears the
		// notification.
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notificationId,
				new Intent(context, NotificationClearedBroadcastReceiver.class), flags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setNumber(DBRequestHandler.getNumberOfPushNotification())
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent);
		notificationManager.notify(notificationId, builder.build());
	}

	/**
	 * Type 7 and any other type reaching the shout branch get the shout-commented string. Type 6
	 * passes both nicknames, commenter first.
	 */
	private String getShoutMessage(Context context) {
		switch (type) {
			case "4":
				return context.getString(R.string.push_shout_liked, nickName);
			case "5":
				return context.getString(R.string.push_shout_hugged, nickName);
			case "6":
				return context.getString(R.string.push_shout_commented_on_shout, nickName, otherNickName);
			case "8":
				return context.getString(R.string.push_comment_liked, nickName);
			case "9":
				return context.getString(R.string.push_comment_hugged, nickName);
			default:
				return context.getString(R.string.push_shout_commented, nickName);
		}
	}
}
