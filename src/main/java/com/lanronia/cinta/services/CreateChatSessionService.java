/*
 * Creates a chat session on the server from the subject, member ids and type passed in a start
 * intent. It then stores the session locally and sends the first message described by the
 * serialized messageElements. Each start runs on its own thread, but the work runs inside a lock
 * on the service, so creations happen one at a time in the order the threads get the lock. When
 * the server returns a positive csid, a local broadcast tells the conversation screen which
 * session was created.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.cylerex.json2.CreateChatSessionResponse;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.conversation.SendMessageElementsModelClass;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class CreateChatSessionService extends Service {

    /**
     * These per-start values are copied from the intent and are only read inside the lock taken in
     * onStartCommand.
     */
    String subject;
    String uids;
    int chatSessionType;
    SendMessageElementsModelClass messageElements;
    String imageToken;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A sticky restart after the process was killed brings no intent, so nothing to create.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These fields are shared by every start, so the workers take turns: each sets them
                // and createChatSession reads them before the next worker sets its own.
                synchronized (CreateChatSessionService.this) {
                    subject = intent.getStringExtra("subject");
                    uids = intent.getStringExtra("uids");
                    chatSessionType = intent.getIntExtra("chatSessionType", 0);
                    Bundle extras = intent.getExtras();
                    messageElements = (SendMessageElementsModelClass) extras.getSerializable("messageElements");
                    imageToken = intent.getStringExtra("imageToken");
                    createChatSession();
                }
                // stopSelf(startId) is ignored while a later start is outstanding, so the service
                // is stopped by the thread of the newest start.
                stopSelf(startId);
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    private void createChatSession() {
        // Any exception from the request, storage, send or broadcast is caught below and ends the
        // attempt with nothing reported.
        try {
            CreateChatSessionResponse response = ChatRequestHandler.createChatSession(UserPreferences.getToken(getApplicationContext()), subject, uids, chatSessionType);
            // A result other than 1 is passed to ServerWarningResponseHandler with its code, and
            // nothing is stored.
            if (response.getResult() == 1) {
                int csid = response.getCsid();
                // Without a positive csid nothing is stored and nothing is sent.
                if (csid > 0) {
                    // The session row is written before the first message is sent. It stays stored
                    // even if a send throws and the broadcast below is skipped.
                    updateInfoToLocalDb(csid, subject, uids, imageToken);
                    // The message type picks which TaskUtils send is used. Any other type creates
                    // the session with no first message.
                    switch (messageElements.getMessageType()) {
                        //send message
                        case NORMAL_MESSAGE:
                            TaskUtils.sendMessage(getApplicationContext(), csid, messageElements.getChatText());
                            break;
                        case LOVE_GURU:
                            TaskUtils.sendMessageFromLoveGuru(getApplicationContext(), csid, messageElements.getChatText(), messageElements.isFromMaleLoveGuru());
                            break;
                        case MEDIA_MESSAGE:
                            TaskUtils.sendMediaContent(getApplicationContext(), csid, messageElements.getChatText(), messageElements.getDrawKeyword(), messageElements.getDrawnLanguage(), messageElements.getContentType());
                            break;
                        case SEND_GIFT:
                            TaskUtils.sendGift(getApplicationContext(), csid, messageElements.getGiftImageToken());
                            break;
                        default:
                            break;
                    }
                    //send broadcast to the conversation screen


                    Intent broadcastIntent = new Intent("com.cylerex.fcsocial.CREATE_CHATSESSION_SERVICE_TO_CONVERSATION");
                    broadcastIntent.putExtra("mChatSessionId", csid);
                    broadcastIntent.putExtra("uids", uids);
                    broadcastIntent.putExtra("type", messageElements.getMessageType());
                    // contentType is added only when it is set, so a receiver reading it must
                    // allow for its absence.
                    if (messageElements.getContentType() != null)
                        broadcastIntent.putExtra("contentType", messageElements.getContentType());
                    LocalBroadcastManager.getInstance(CreateChatSessionService.this).sendBroadcast(broadcastIntent);

                }
            } else {
                ServerWarningResponseHandler.handleResult(getApplicationContext(), response.getResult());
            }

        } catch (Exception e) {

        }
    }

    /**
     * Inserts the new session, or overwrites an existing row with the same id. lastMsgId starts at
     * 0, the current system time is stored as the session time, and imageToken is stored as the
     * session's token.
     */
    private void updateInfoToLocalDb(int chatSessionID, String subject, String uids, String imageToken) {
        ChatSession chatSession = new ChatSession();
        chatSession.setId(chatSessionID);
        chatSession.setName(subject);
        chatSession.setMemberId(uids);
        chatSession.setLastMsgId(0L);
        chatSession.setLastUnreadMsg("");
        chatSession.setCsToken(imageToken);
        chatSession.setTime("" + TaskUtils.getCurrentSystemTime());

        if (DBRequestHandler.isChatSessionExist(chatSessionID)) {
            DBRequestHandler.updateChatSessionData(chatSession);
        } else {
            DBRequestHandler.insertChatSessionData(chatSession);
        }
    }
}
