/*
 * Fetches unread chat messages from the server, starting after a given message id, and saves them
 * into the local database on a worker thread. onStartCommand reads the id from the intent and
 * starts a thread running retrieveNewMessageFromServer. That method walks the returned list and
 * raises the stored last-message markers. It skips blocked senders, makes sure each message's chat
 * session is stored locally (fetching its details when needed), and then inserts or re-ids the
 * message. The same "data_changed" intent is built on each start and broadcast to tell the UI that
 * chat data moved.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cylerex.json2.GetChatSessionDetailResponse;
import com.cylerex.json2.GetUnreadMessageResponse;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageRetrieverService extends Service {

    private final String TAG = getClass().getName();
    private Intent updateIntent;


    /**
     * Builds the start intent; the id travels as the "lastmsgid" extra read back in
     * onStartCommand.
     */
    public static Intent getNewInstance(Context context, long lastMsgId){
        Intent intent = new Intent(context, NewMessageRetrieverService.class);
        intent.putExtra("lastmsgid", lastMsgId);
        return intent;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Rebuilt on every start; the worker thread reads this field later, so a second start
        // replaces the intent used by any earlier thread still running.
        updateIntent = new Intent("data_changed");
        updateIntent.putExtra("chat session message udpated", true);

        // A null intent (e.g. a system restart) falls back to 0, which still passes the check
        // below and fetches from the start.
        final long messageId = intent != null ? intent.getLongExtra("lastmsgid", 0L) : 0L;

        try {
            // Only a negative id skips the server call: the UI is told to refresh and the service
            // stops at once.
            if (messageId >= 0) {

                // Network and database work run off the main thread; the worker calls stopSelf
                // when the loop finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        retrieveNewMessageFromServer(messageId);
                    }
                }).start();

            } else {
                sendBroadcast(updateIntent);
                stopSelf();
            }

        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Token and id go to the server; each usable entry is parsed into a Message before the checks
     * below.
     */
    private void retrieveNewMessageFromServer(long messageId) {
        GetUnreadMessageResponse resp =
                ChatRequestHandler.getUnreadMessage(
                        UserPreferences.getToken(getApplicationContext()),messageId);

        try {
            // A failed result or an empty list sends one refresh broadcast and returns before any
            // database work.
            if (!validResponse(resp) || !containsMessages(resp)) {
                sendBroadcast(updateIntent);
                return;
            }

            JSONArray chatlist = resp.getChatslist();
            Message msg = null;

            for (int i = 0; i < chatlist.length(); i++) {

                JSONObject jMessage = chatlist.getJSONObject(i);

                if (!TaskUtils.isEmpty(jMessage)) {
                    msg = TaskUtils.getMessageFromJson(getApplicationContext(), jMessage);

                    // Keeps the stored marker at the highest id seen, blocked senders included:
                    // with 40 stored, message 42 sets 42, while message 38 leaves 40.
                    if (msg.getMsgId() > UserPreferences.getLastMsgId(getApplicationContext())) {
                        UserPreferences.setLastMsgId(getApplicationContext(), msg.getMsgId());
                    }

                    // Messages from blocked users are never stored or broadcast; only their own
                    // highest-id marker is advanced.
                    if (DBRequestHandler.isUserBlocked(msg.getUid())) {
                        if (msg.getMsgId() > UserPreferences.getBlockedUserLastMsgId(getApplicationContext())) {
                            UserPreferences.setBlockedUserLastMsgId(getApplicationContext(), msg.getMsgId());
                        }
                        continue;
                    }

                    // status 0, send status 4
                    msg.setStatus(0);
                    msg.setSendStatus(4);

                    // A session must be present both as a session row and as session detail to be
                    // used as is; otherwise its details are fetched first.
                    if (chatSessionDetailFoundInDb(msg.getCsId())) {

                        removeBackslashFromMessage(msg);
                        storeMessageToLocalDB(msg);

                        sendBroadcast(updateIntent);

                    } else {

                        // If this detail request fails, the message is dropped for this run and no
                        // broadcast is sent for it.
                        GetChatSessionDetailResponse result =
                                getChatSessionDetails(getApplicationContext(), msg.getCsId());

                        if (validResponse(result)) {
                            ChatSession chatSession =
                                    TaskUtils.getChatSessionFromResponse(result);

                            storeChatSessionDetailToDB(chatSession);
                            removeBackslashFromMessage(msg);
                            storeMessageToLocalDB(msg);

                            sendBroadcast(updateIntent);

                        }
                    }
                }

            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after the loop or after a caught exception, ending the service once this batch
        // is handled.
        stopSelf();
    }



    private boolean validResponse(GetChatSessionDetailResponse result) {
        return result.getResult() == 1;
    }

    /**
     * Inserts a session not yet stored; an existing one is updated only when its last message id
     * differs, and false is returned when nothing changed.
     */
    private boolean storeChatSessionDetailToDB(ChatSession chatSession) {

        if (DBRequestHandler.isChatSessionExist(chatSession.getId())) {
            ChatSession tChatSession = DBRequestHandler.getChatSession(chatSession.getId());
            if (isEqualChatSession(tChatSession, chatSession)) {
                return false;
            } else {
                return DBRequestHandler.updateChatSessionData(chatSession);
            }
        } else {
            return DBRequestHandler.insertChatSessionData(chatSession);
        }

    }



    private GetChatSessionDetailResponse getChatSessionDetails(Context context, int csid) {
        return ChatRequestHandler.getChatSessionDetail(UserPreferences.getToken(context), csid);
    }


    private void removeBackslashFromMessage(Message msg) {
        msg.setMessage(TaskUtils.removeBackslashFromString(msg.getMessage()));
    }


    /**
     * A new server id is inserted. If the id is already stored but a message in the same session
     * with the same time exists, that row's id is rewritten to the server id; otherwise nothing is
     * written and false is returned.
     */
    private boolean storeMessageToLocalDB(Message msg) {

        if (messageNotExist(msg)) {
            return DBRequestHandler.insertMessage(msg);
        }
        if (messageAlreadyExistCheckByTime(msg)) {

            Message m = DBRequestHandler.getMessageByTime(msg.getCsId(), msg.getTime());

            return DBRequestHandler.updateMessageId(m.getMsgId(), msg.getMsgId());
        }

        return false;
    }


    private boolean messageAlreadyExistCheckByTime(Message msg) {
        return DBRequestHandler.messageAlreadyExistCheckByTime(msg.getCsId(), msg.getTime());
    }

    private boolean messageNotExist(Message msg) {
        return !DBRequestHandler.messageAlreadyExist(msg.getMsgId());
    }


    private boolean chatSessionDetailFoundInDb(int csid) {
        // Both the session row and its detail must exist for a true result.
        return DBRequestHandler.isChatSessionExist(csid) &&
                DBRequestHandler.isChatSessionDetailExist(getApplicationContext(), csid);
    }



    private boolean containsMessages(GetUnreadMessageResponse resp) {
        return resp.getChatslist().length() > 0;
    }


    /**
     * True only when the result code is 1; the list length does not change the outcome.
     */
    private boolean validResponse(GetUnreadMessageResponse resp) {

        if (resp.getResult() == 1) {
            return true;
        } else if (resp.getChatslist().length() > 0) {
            return false;
        }

        return false;
    }


    private boolean isEqualChatSession(ChatSession chatSession1, ChatSession chatSession2) {
        // Sessions count as equal when their last message ids match, so changes in any other field
        // do not trigger an update.
        return chatSession1.getLastMsgId() == chatSession2.getLastMsgId();

    }

}
