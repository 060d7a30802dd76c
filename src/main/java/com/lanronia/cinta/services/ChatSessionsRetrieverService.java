/*
 * Fetches the user's chat session list from the server on a new thread for each start. It writes
 * each session to the local database when the session is new or its last message id changed. It
 * then starts NewMessageRetrieverService to pull messages from the last message id that TaskUtils
 * reports. A "data_changed" broadcast goes out for each session written, or once when the reply
 * has no session list.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.extras.FcsKeys;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSessionsRetrieverService extends Service {

    private Intent updateIntent;
    private final String TAG = this.getClass().getName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        updateIntent = new Intent("data_changed");

        new Thread(new Runnable() {

            @Override
            public void run() {
                retrieveChatListFromServer();
                // stopSelf(startId) is ignored while a later start is outstanding, so only the
                // thread of the newest start stops the service.
                stopSelf(startId);
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void retrieveChatListFromServer() {
        JSONObject jObject = null;
        JSONArray jArray;
        final String sessionToken = UserPreferences.getToken(getApplicationContext());
        jObject = ChatRequestHandler.getChatSessionList(sessionToken);
        try {
            if (jObject.has(FcsKeys.JSON_Chat_Session_List)) {
                jArray = jObject.getJSONArray(FcsKeys.JSON_Chat_Session_List);
                // An empty list returns with no broadcast and without starting message retrieval.
                if (!isValidChatSessions(jArray)) {
                    return;
                }
                // A JSONException from any session ends the loop. The sessions after it are not
                // stored, and message retrieval is not started.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    if (TaskUtils.isEmpty(jsonObject))
                        continue;
                    ChatSession chatSession = getChatSessionData(jsonObject);
                    checkAndStoreChatSessionData(chatSession);
                }
                // get all messages which was not yet synced with local DB
                if (!DBRequestHandler.chatSessionIsEmpty()) {
                    // Retrieval is started only if the database holds at least one session once
                    // the loop has finished.
                    long lastMessageId = TaskUtils.getLastMessageID(getApplicationContext());
                    startNewMessageRetrieverService(lastMessageId);
                }
            } else {
                sendBroadcast(updateIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startNewMessageRetrieverService(long lastMessageId) {
        startService(NewMessageRetrieverService.getNewInstance(getApplicationContext(), lastMessageId));
    }

    private boolean isValidChatSessions(JSONArray jArray) {
        if (jArray == null)
            return false;
        return jArray.length() > 0;
    }

    private void checkAndStoreChatSessionData(ChatSession chatSession) {
        // Only lastMsgId is compared. A session whose name or members changed while its last
        // message id did not is left as stored and sends no broadcast.
        if (DBRequestHandler.isChatSessionExist(chatSession.getId())) {
            ChatSession session = DBRequestHandler.getChatSession(chatSession.getId());
            if (!isEqualChatSession(session, chatSession)) {
                DBRequestHandler.updateChatSessionData(chatSession);
            } else {
                return;
            }
        } else {
            DBRequestHandler.insertChatSessionData(chatSession);
        }
        sendBroadcast(updateIntent);
    }

    private boolean isEqualChatSession(ChatSession session, ChatSession chatSession) {
        if (session.getLastMsgId() == chatSession.getLastMsgId())
            return true;
        else
            return false;
    }

    /**
     * Reads one session from the server's keys. csid arrives as a string and is parsed to an int.
     * Every comma is removed from friendid and chatsessiontoken, so "12," becomes "12".
     */
    private ChatSession getChatSessionData(JSONObject jsonObject) throws JSONException {
        ChatSession chatSession = new ChatSession();
        chatSession.setLastMsgId(jsonObject.getLong("lastmsgid"));
        chatSession.setLastUnreadMsg(jsonObject.getString("lastunreadmesssage"));
        chatSession.setId(Integer.parseInt(jsonObject
                .getString("csid")));
        chatSession.setTime(jsonObject.getString("datecreated"));
        chatSession.setName(jsonObject.getString("name"));
        chatSession.setMemberId(jsonObject
                .getString("friendid").replaceAll(",", ""));
        chatSession.setCsToken(jsonObject
                .getString("chatsessiontoken").replaceAll(",", ""));
        return chatSession;
    }

}
