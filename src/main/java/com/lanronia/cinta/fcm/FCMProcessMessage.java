/*
 * Turns one pushed payload into local updates and notifications. handleMessage parses the
 * "message" JSON string and, when its "content" field is itself JSON with a "type", dispatches to
 * one private handler per type string; otherwise the content text becomes a free-format
 * notification. Handlers read fields from content, some bump counters on a shout already stored
 * through DBRequestHandler, and several skip alerting when the sender's nickname matches the
 * logged-in user's. Each notification is raised on the PushNotificationHandler singleton by
 * initializeHandler and then handlePushNotification, and each handleMessage call ends with a
 * "data_changed" broadcast.
 */
package com.lanronia.cinta.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanronia.cinta.common.NewMessageRetriverAsyncTask;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMProcessMessage {
    /**
     * Used for the logged-in user lookup, broadcasts and starting the retrieval task;
     * FCMMessagingService passes its application context.
     */
    private Context context;

    public FCMProcessMessage(Context context) {
        this.context = context;
    }

    /**
     * Expects the bundle built by FCMMessagingService, with the raw JSON payload under "message".
     * An empty bundle skips all parsing but still reaches the closing broadcast.
     */
    protected void handleMessage(Bundle bundle) {
        if (!bundle.isEmpty()) {
            String message = bundle.getString("message");
            String type = "";
            boolean isNotJsonMessage = false;

            // Any failure here sets the free-format flag: a message that is not JSON, a "content"
            // that is plain text, or a content object without "type". For {"content":"Hello"} the
            // inner parse throws, so "Hello" becomes the notification text; for a content of
            // {"type":"4",...} type is "4".
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject jsonContent = new JSONObject(jsonObject.getString("content"));
                type = jsonContent.getString("type");
            } catch (Exception ex) {
                ex.printStackTrace();
                isNotJsonMessage = true;
            }

            // If the outer message is not JSON either, this second parse also fails and no
            // notification is raised. Types are matched as strings, so an unrecognised value such
            // as "2" matches no branch and raises nothing.
            if (isNotJsonMessage) {
                // Content is not a typed JSON object, show it as a free format notification
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String freeFormatString = jsonObject.getString("content");
                    freeFormatNotification(bundle, freeFormatString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (TaskUtils.isNotEmpty(type) && type.equals("1")) {
                // Will only catch type 1 "chat message"
                chatMessageNotification(bundle, type);
            } else if ((TaskUtils.isNotEmpty(type) && type.equals("10"))
                    || (TaskUtils.isNotEmpty(type) && type.equals("11"))) {
                // Will catch type 10 picture approved and type 11 picture disapproved
                pictureApprovalNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("4")) {
                // Will catch type 4 if someone likes your shout
                shoutLikedNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("5")) {
                // Will catch type 5 if someone hugs your shout
                shoutHuggedNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("7")) {
                // Will catch type 7 who commented on your own shout
                shoutCommentNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("6")) {
                // Will catch type 6 who commented on the other user's shout
                shoutCommentedOnShoutNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("8")) {
                // Will catch type 8 if someone likes your comment
                shoutCommentLikedNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("9")) {
                // Will catch type 9 if someone hugs your comment
                shoutCommentHuggedNotification(bundle, type);
            } else if (TaskUtils.isNotEmpty(type) && type.equals("17")) {
                // Will catch type 17 if someone viewed your profile
                viewedProfileNotification(bundle, type);
            }
        }

        // Sent after every call, including an empty bundle, a failed parse or an unknown type.
        Intent dataChanged = new Intent("data_changed");
        dataChanged.putExtra("chat session message udpated", true);
        context.sendBroadcast(dataChanged);
    }

    /**
     * Type 1. Fields are read in order, and "uids" comes last. Any earlier missing key therefore
     * leaves sentFromUserId empty and skips the whole notification.
     */
    private void chatMessageNotification(Bundle bundle, String type) {
        String sentFromUserNickName = "";
        String messageId = "";
        String sentFromUserId = "";
        String messageType = "";
        int chatSessionId = -1;

        String message = bundle.getString("message");
        JSONObject jsonChatObject;
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonChatObject = new JSONObject(jsonObject.getString("content"));
            sentFromUserNickName = jsonChatObject.getString("nn");
            messageId = jsonChatObject.getString("mid");
            messageType = jsonChatObject.getString("type");
            chatSessionId = Integer.parseInt(jsonChatObject.getString("csid"));
            sentFromUserId = jsonChatObject.getString("uids");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Retrieve new received messages for an existing chat session
        if (TaskUtils.isNotEmpty(sentFromUserId)) {
            // messageId is read before "uids", so it is always set when this block runs; "42"
            // parses to 42L.
            long longMessageId = Long.parseLong(messageId);
            // Retrieval runs only for a positive session id; a "csid" of 0 or below still shows
            // the notification without fetching.
            if (chatSessionId > 0) {
                // Hands the task one less than the pushed id, so for a "mid" of 42 it receives 41,
                // the id just below the new message.
                startNewMessageRetrievingService(longMessageId - 1);
            }

            // Both type and messageType come from content's "type", so in this branch both hold
            // "1".
            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            pushNotificationHandler.initializeHandler(bundle, sentFromUserId, chatSessionId, sentFromUserNickName, type, messageType);
            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * Types 10 and 11 carry no fields this class reads; the handler gets only the raw bundle and
     * the type.
     */
    private void pictureApprovalNotification(Bundle bundle, String type) {
        PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
        pushNotificationHandler.initializeHandler(bundle, type);

        pushNotificationHandler.handlePushNotification(context);
    }

    private void freeFormatNotification(Bundle bundle, String freeFormatNotification) {
        PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
        // Free text has no type field, so the fixed type string "12" is passed along with the
        // text.
        pushNotificationHandler.initializeHandler(bundle, freeFormatNotification, "12");

        pushNotificationHandler.handlePushNotification(context);
    }

    private void shoutLikedNotification(Bundle bundle, String type) {
        // NOTIFICATION_TYPE_SHOUT_LIKED 4
        try {
            // The whole handler sits in one catch-all, so any exception, such as a missing "nn" or
            // a non-numeric "shoutid", skips both the count update and the notification.
            String message = bundle.getString("message");
            JSONObject jsonContent;
            JSONObject jsonObject = new JSONObject(message);
            jsonContent = new JSONObject(jsonObject.getString("content"));
            String sentFromUserNickName = jsonContent.getString("nn");
            String shoutId = jsonContent.getString("shoutid");

            // Make sure shoutId exist in device's DB before you update the like count
            long longShoutId = Long.parseLong(shoutId);
            // Only shouts already stored on the device are updated; an unknown id leaves the DB
            // alone but the alert still goes out. The count is bumped before the self check, so a
            // like by the logged-in user is counted too.
            if (DBRequestHandler.isShoutIdExistInDB(longShoutId)) {
                Shout shout = DBRequestHandler.getShoutDetailById(longShoutId);
                // Read-modify-write: a stored like count of 3 becomes 4, and the whole Shout is
                // written back.
                shout.setLikeCount(shout.getLikeCount() + 1);

                // Update the shout in DB
                DBRequestHandler.insertOrUpdateShout(shout);
            }

            // Don't alert yourself if you liked your own shout
            if (!TaskUtils.isEqual(sentFromUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
                PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
                // The fourth argument is 0, as in each shout handler here.
                pushNotificationHandler.initializeHandler(bundle, sentFromUserNickName, longShoutId, 0, type);

                pushNotificationHandler.handlePushNotification(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 5 follows the same steps as type 4 but catches only JSONException, so a missing key
     * does not stop the alert. With "shoutid" absent, the nickname is already read, longShoutId
     * stays -1 and the alert is still raised with -1; with "nn" absent the nickname stays "" and
     * is then compared with the logged-in one.
     */
    private void shoutHuggedNotification(Bundle bundle, String type) {
        String sentFromUserNickName = "";

        String message = bundle.getString("message");
        JSONObject jsonContent;
        long longShoutId = -1;
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonContent = new JSONObject(jsonObject.getString("content"));
            sentFromUserNickName = jsonContent.getString("nn");
            String shoutId = jsonContent.getString("shoutid");

            // Make sure shoutId exist in device's DB before you update the hug count
            longShoutId = Long.parseLong(shoutId);
            if (DBRequestHandler.isShoutIdExistInDB(longShoutId)) {
                Shout shout = DBRequestHandler.getShoutDetailById(longShoutId);
                shout.setHugCount(shout.getHugCount() + 1);

                // Update the shout in DB
                DBRequestHandler.insertOrUpdateShout(shout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Don't alert yourself if you hugged your own shout
        if (!TaskUtils.isEqual(sentFromUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            pushNotificationHandler.initializeHandler(bundle, sentFromUserNickName, longShoutId, 0, type);

            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * Type 7: unlike types 4 and 5, the comment count is updated only inside the self check, so
     * the logged-in user's own comment is neither counted nor alerted here.
     */
    private void shoutCommentNotification(Bundle bundle, String type) {
        // NOTIFICATION_TYPE_SHOUT_COMMENTED 7

        String sentFromUserNickName = "";

        String message = bundle.getString("message");
        JSONObject jsonContent;
        // -1 survives when "shoutid" is missing, and is then passed both to the DB existence check
        // and to the handler.
        long longShoutId = -1;
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonContent = new JSONObject(jsonObject.getString("content"));
            sentFromUserNickName = jsonContent.getString("nn");
            String shoutId = jsonContent.getString("shoutid");
            longShoutId = Long.parseLong(shoutId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Don't alert yourself if you commented on your own shout
        if (!TaskUtils.isEqual(sentFromUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
            // Make sure shoutId exist in device's DB before you update the comment count
            if (DBRequestHandler.isShoutIdExistInDB(longShoutId)) {
                Shout shout = DBRequestHandler.getShoutDetailById(longShoutId);
                // A stored count of 2 becomes 3, then the full Shout is saved.
                shout.setCommentCount(shout.getCommentCount() + 1);

                // Update the shout in DB
                DBRequestHandler.insertOrUpdateShout(shout);
            }


            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            pushNotificationHandler.initializeHandler(bundle, sentFromUserNickName, longShoutId, 0, type);

            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * Type 6 reads two nicknames, "othernn" for the commenter and "ownernn" for the shout's owner.
     * The count rises only when neither is the logged-in user; when the owner is the logged-in
     * user the notification still goes out with no count change.
     */
    private void shoutCommentedOnShoutNotification(Bundle bundle, String type) {
        // NOTIFICATION_TYPE_SHOUT_COMMENTED_ON_SHOUT 6

        String otherUserNickName = "";
        String ownerNickName = "";

        String message = bundle.getString("message");
        JSONObject jsonOtherNickName;
        long longShoutId = -1;
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonOtherNickName = new JSONObject(jsonObject.getString("content"));
            otherUserNickName = jsonOtherNickName.getString("othernn");
            ownerNickName = jsonOtherNickName.getString("ownernn");
            String shoutId = jsonOtherNickName.getString("shoutid");
            longShoutId = Long.parseLong(shoutId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Don't alert yourself if you commented on your own shout
        if (!TaskUtils.isEqual(otherUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
            if (TaskUtils.isEqual(ownerNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
                // Don't update comment count if this callback is to notify that a user has commented on
                // the current device's user shout since this is already being handled by NOTIFICATION_TYPE_SHOUT_COMMENTED
            } else {
                // Make sure shoutId exist in device's DB before you update the comment count
                if (DBRequestHandler.isShoutIdExistInDB(longShoutId)) {
                    Shout shout = DBRequestHandler.getShoutDetailById(longShoutId);
                    shout.setCommentCount(shout.getCommentCount() + 1);

                    // Update the shout in DB
                    DBRequestHandler.insertOrUpdateShout(shout);
                }
            }
            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            // This overload takes both nicknames, commenter first, then the owner.
            pushNotificationHandler.initializeHandler(bundle, otherUserNickName, ownerNickName, longShoutId, 0, type);

            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * Type 8 concerns comments and touches no shout counters; it only alerts when the sender is
     * not the logged-in user, passing on the shout id from the payload, or -1 if it could not be
     * read.
     */
    private void shoutCommentLikedNotification(Bundle bundle, String type) {
        // NOTIFICATION_TYPE_SHOUT_COMMENT_LIKED 8

        String sentFromUserNickName = "";

        String message = bundle.getString("message");
        JSONObject jsonContent;
        long longShoutId = -1;
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonContent = new JSONObject(jsonObject.getString("content"));
            sentFromUserNickName = jsonContent.getString("nn");
            String shoutId = jsonContent.getString("shoutid");
            longShoutId = Long.parseLong(shoutId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Don't alert yourself if you liked your own comment
        if (!TaskUtils.isEqual(sentFromUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            pushNotificationHandler.initializeHandler(bundle, sentFromUserNickName, longShoutId, 0, type);

            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * Same flow as the type 8 handler, differing only in the type passed through.
     */
    private void shoutCommentHuggedNotification(Bundle bundle, String type) {
        // NOTIFICATION_TYPE_SHOUT_COMMENT_HUGGED 9

        String sentFromUserNickName = "";

        String message = bundle.getString("message");
        JSONObject jsonContent;
        long longShoutId = -1;
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonContent = new JSONObject(jsonObject.getString("content"));
            sentFromUserNickName = jsonContent.getString("nn");
            String shoutId = jsonContent.getString("shoutid");
            longShoutId = Long.parseLong(shoutId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Don't alert yourself if you hugged your own comment
        if (!TaskUtils.isEqual(sentFromUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            pushNotificationHandler.initializeHandler(bundle, sentFromUserNickName, longShoutId, 0, type);

            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * Type 17: the viewer's "nn", "qrc" and "pToken" are stored locally, stamped with
     * TaskUtils.getCurrentSystemTime as a string. The record is written only if all three keys are
     * read, and it is written even when the viewer is the logged-in user; in that case only the
     * alert is suppressed.
     */
    private void viewedProfileNotification(Bundle bundle, String type) {
        String viewingUserNickName = "";
        String viewingUserQrCode = "";
        String viewingUserProfilePhoto = "";

        String message = bundle.getString("message");
        JSONObject jsonObject;
        JSONObject jsonChatObject;
        try {
            jsonObject = new JSONObject(message);
            jsonChatObject = new JSONObject(jsonObject.getString("content"));
            viewingUserNickName = jsonChatObject.getString("nn");
            viewingUserQrCode = jsonChatObject.getString("qrc");
            viewingUserProfilePhoto = jsonChatObject.getString("pToken");

            DBRequestHandler.insertViewedUserProfile(viewingUserQrCode, viewingUserProfilePhoto, viewingUserNickName, Long.toString(TaskUtils.getCurrentSystemTime()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TaskUtils.isEqual(viewingUserNickName, UserPreferences.LoggedInUserInfo.getUser(context).getNickName())) {
            PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
            // The alert carries all three viewer fields; any that were not read keep their empty
            // defaults.
            pushNotificationHandler.initializeHandler(bundle, viewingUserNickName, viewingUserQrCode, viewingUserProfilePhoto, type);

            pushNotificationHandler.handlePushNotification(context);
        }
    }

    /**
     * A fresh task is built on every call because an AsyncTask instance can be executed only once;
     * execute() starts it in the background and returns at once.
     */
    private void startNewMessageRetrievingService(long lastMessageId) {
        NewMessageRetriverAsyncTask newMessageRetriverAsyncTask = new NewMessageRetriverAsyncTask(context, lastMessageId);
        newMessageRetriverAsyncTask.execute();
    }
}
