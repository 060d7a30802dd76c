/*
 * Pulls new messages for chat sessions from the server into the local database, one session at a
 * time on a single background worker. Session ids wait in a deque. onCreate loads the ids returned
 * by getChatSessionIdList(true), and each start can push one id to the front or append that list
 * again. The worker drains the deque through nextSessionId, which shares the service's monitor
 * with onStartCommand. For each id it requests the messages after the last stored one, inserts or
 * renumbers them, and broadcasts "data_changed" when a row was added or renumbered.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSessionsMessageRetrieverService extends Service {

    private final String TAG = this.getClass().getName();
    private Thread thread;
    /**
     * The front of the deque is served first, so an id pushed by a start is fetched before the ids
     * loaded in bulk. Duplicates are not removed, so one id can be fetched more than once.
     */
    LinkedBlockingDeque<Integer> chatSessionsQueue = new LinkedBlockingDeque<>();
    private Intent updateIntent;
    private String sessionToken;

    public ChatSessionsMessageRetrieverService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateIntent = new Intent("data_changed");
        updateIntent.putExtra("chat session message udpated", true);
        // get list of chat session ids and feed it to chatSessionsQueue
        List<Integer> sessionIds = DBRequestHandler.getChatSessionIdList(true);
        if (sessionIds.size() > 0) {
            chatSessionsQueue.addAll(sessionIds);
        }
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, final int startId) {
        // A sticky restart brings no intent. The deque then holds what onCreate loaded, but no
        // worker is started for it here.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.hasExtra("chat session id")) {
            final int SESSION_ID = intent.getIntExtra("chat session id", -1);
            // addFirst puts this session ahead of everything queued, so it is fetched as soon as
            // the worker finishes its current session.
            chatSessionsQueue.addFirst(SESSION_ID);
        }
        if (intent.hasExtra("chatListMessageRetrieve")) {
            if (intent.getBooleanExtra("chatListMessageRetrieve", false))
                chatSessionsQueue.addAll(DBRequestHandler.getChatSessionIdList(true));
        }
        // nextSessionId clears thread under the same monitor as this method, so a worker that has
        // just found the deque empty is already null here and a new one is started. Without that,
        // an id added in that gap would sit unread.
        if (!isThreadRunning(thread)) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // read values from sessionQueue & get all unread messages for that chat session
                    for (Integer id; (id = nextSessionId()) != null; ) {
                        retrieveChatSessionMessageFromServer(id);
                    }
                }
            });
            thread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** The worker gives up the thread field in the same step as it finds the queue empty. */
    private synchronized Integer nextSessionId() {
        // poll returns null instead of blocking on an empty deque, and that null is what ends the
        // worker loop.
        Integer id = chatSessionsQueue.poll();
        if (id == null) thread = null;
        return id;
    }

    private boolean isThreadRunning(Thread thread) {
        if (thread == null)
            return false;
        if (thread.isAlive())
            return true;
        else
            return false;
    }

    private void retrieveChatSessionMessageFromServer(int chatSessionId) {
        sessionToken = UserPreferences.getToken(getApplicationContext());
        long lastMessageId = DBRequestHandler.getLastMessageId(chatSessionId);
        JSONObject jObject = null;
        JSONArray jArray = new JSONArray();
        // Asks for the messages after the newest stored one, so a last id of 41 requests from 42.
        jObject = ChatRequestHandler.getMessage(sessionToken, chatSessionId, ++lastMessageId);
        if (jObject == null) {
            return;
        }
        boolean isMessageInserted = false;
        boolean isMessageIdUpdated = false;
        // A JSONException from any entry ends the whole batch. Entries before it stay stored, but
        // no broadcast is sent for them.
        try {
            if (!jObject.has("chatslist"))
                return;
            jArray = jObject.getJSONArray("chatslist");
            if (!isValidChatSessions(jArray))
                return;
            for (int i = 0; i < jArray.length(); i++) {
                if (jArray.get(i) == JSONObject.NULL)
                    continue;
                JSONObject obj = jArray.getJSONObject(i);
                String msg = obj.getString("message");
                obj.getString("keyword");
                long msgId = obj.getLong("mid");
                Long time = Long.parseLong(obj.getString("datetime"));
                String userID = obj.getString("userid");
                // a blocked user's messages are left out, as NewMessageRetrieverService leaves them out
                if (DBRequestHandler.isUserBlocked(userID))
                    continue;
                int status = getMessageStatus(obj);
                int contentType = getMessageContentType(obj);
                //check if this message which is sent from server is already exist in my local db.
                boolean idKnown = DBRequestHandler.messageAlreadyExist(msgId);
                // An unknown id with no stored message at the same time in this session is
                // inserted. insertMessage's result is ORed in, so one success is enough to trigger
                // the broadcast.
                if (!idKnown && !DBRequestHandler.messageAlreadyExistCheckByTime(chatSessionId, time)) {
                    isMessageInserted |= DBRequestHandler.insertMessage(msgId, userID, chatSessionId, msg, "" + status, time, contentType, obj.toString());
                } else {
                    // a message sent from here with the same time is not renumbered yet: it takes the server id and is delivered
                    if (!idKnown) {
                        Message message = DBRequestHandler.getMessageByTime(chatSessionId, time);
                        isMessageIdUpdated |= DBRequestHandler.updateMessageIdAndStatusAndTime(message.getMsgId(), msgId, 4, time);
                    }
                }
            }
            // This sends at most one broadcast per session, and only when a row was inserted or
            // renumbered. A server id that is already stored changes nothing.
            if (isMessageInserted || isMessageIdUpdated) {
                getApplicationContext().sendBroadcast(updateIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isaGiftContent(int contentType) {
        if (Message.MESSAGE_CONTENT_TYPE.GIFT.ordinal() == contentType)
            return true;
        else
            return false;
    }

    private int getMessageContentType(JSONObject object) throws JSONException {
        // getInt throws when content_type is missing or not numeric, and that ends the batch
        // through the caller's catch.
        int content_type = object.getInt("content_type");
        // negative content types fall back to 0
        if (content_type < 0)
            content_type = 0;
        return content_type;

    }

    /**
     * Returns the status listed for the current user, matching the trimmed userid against the
     * trimmed stored email. It returns -1 when there is no statuslist or no match. It also returns
     * -1 as soon as any entry reached before a match has a blank userid, or the stored email is
     * blank.
     */
    private int getMessageStatus(JSONObject jObject) throws JSONException {
        if (jObject.has("statuslist")) {
            JSONArray jArray = jObject.getJSONArray("statuslist");
            for (int k = 0; k < jArray.length(); k++) {
                if (jArray.isNull(k))
                    continue;
                JSONObject obj = jArray.getJSONObject(k);
                String userId = obj.getString("userid");
                String email = UserPreferences.getEmail(getApplicationContext());

                if (TaskUtils.isEmpty(userId) || TaskUtils.isEmpty(email))
                    return -1;
                if (TaskUtils.isEqual(userId.trim(), email.trim())) {
                    return obj.getInt("status");
                }
            }
        }
        return -1;
    }

    private boolean isValidChatSessions(JSONArray jArray) {
        if (jArray == null)
            return false;
        return jArray.length() > 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the deque makes the worker's next poll return null, so the worker stops after
        // the session in progress.
        if (chatSessionsQueue != null)
            chatSessionsQueue.clear();
        if (isThreadRunning(thread))
            thread.interrupt();
    }

}
