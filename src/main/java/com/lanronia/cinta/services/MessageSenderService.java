/*
 * Sends locally stored pending messages to the server from one polling thread that reads the
 * pending list from the database once a second. Each message takes one route by content type.
 * Gifts go through sendGift, and images and drawings are uploaded before they are submitted.
 * Correct draw-game guesses are submitted as normal text, and everything else is submitted after
 * its line separators are formatted. A successful reply renumbers the local temporary row to the
 * server id and advances the stored last message id. A result of "2" shows a toast and stops
 * polling until the next start.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cylerex.json2.UploadMediaResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.content.Message.MESSAGE_CONTENT_TYPE;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSenderService extends Service {

    /**
     * Set by the start that launches the polling thread, and cleared by onDestroy or by a result
     * of 2. It is volatile so the thread sees the change at its next loop check.
     */
    private volatile boolean running;
    private String userToken;
    Handler handler;

    public MessageSenderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The token is read once per service instance, so every request uses the token stored when
        // the service was created.
        userToken = UserPreferences.getToken(getApplicationContext());
        // Created on the main thread, where onCreate runs, so a Runnable posted from the polling
        // thread shows its toast on the main thread.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One polling thread at a time, so no pending message is submitted twice.
        if (running) {
            return super.onStartCommand(intent, flags, startId);
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    List<Message> chatList = DBRequestHandler.getPendingMessages();
                    submitMessageToServerAndUpdateLocalDB(chatList);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    private void submitMessageToServerAndUpdateLocalDB(List<Message> chatList) {
        for (Message message : chatList) {
            // A message that fails is left pending and the rest of the batch still goes.
            try {
                // Messages without a positive chat session id stay pending and are skipped on
                // every pass until one is set.
                if (message.getCsId() <= 0)
                    continue;

                if (isaGift(message.getContentType())) {
                    JSONObject response = ChatRequestHandler.sendGift(userToken, message);
                    if (checkAndProcessObject(message, response) == false) {
                        running = false;
                        return;
                    }
                    continue;
                }
                // For images and drawings the message text is a local path. It is uploaded first,
                // and the returned media value replaces it and is saved locally before the submit.
                // A media value saved by an earlier pass is no local file and is submitted as it is.
                if ((isAnImage(message.getContentType()) || isaDrawing(message.getContentType()))
                        && new File(message.getMessage().trim()).exists()) {
                    String[] imagePaths = new String[]{message
                            .getMessage().trim()};
                    // An upload result other than 1 skips the submit and leaves the message to be
                    // uploaded again on a later pass.
                    UploadMediaResponse response = ChatRequestHandler.uploadMedia(
                            userToken, message.getCsId(), 0L, imagePaths);
                    if (response.getResult() == 1) {
                        message.setMessage(response.getMedia());
                        updateMessageContentToLocalDb(message);
                        JSONObject jObject = ChatRequestHandler.submitMessage(userToken, message);
                        if (checkAndProcessObject(message, jObject) == false) {
                            running = false;
                            return;
                        }
                    }
                    continue;
                }

                if (isDrawGameCorrectGuess(message.getContentType())) {
                    // The content type is switched to NORMAL only for the request and then put
                    // back, so the delivery update below sees the draw-game type.
                    message.setContentType(MESSAGE_CONTENT_TYPE.NORMAL);
                    JSONObject object = ChatRequestHandler.submitMessage(userToken, message);
                    message.setContentType(MESSAGE_CONTENT_TYPE.DRAW_GAME_CORRECT_GUESS);
                    if (checkAndProcessObject(message, object) == false) {
                        running = false;
                        return;
                    }else{
                        Intent intentNext = new Intent("com.lanronia.cinta.CONVERSATION_SERVICE_TO_FRAGMENT_UPDATE_UI");
                        LocalBroadcastManager.getInstance(MessageSenderService.this).sendBroadcast(intentNext);
                    }
                    continue;
                }

                // prefix every line separator with a space
                String chatMessageReplacedWithFormatter = message.getMessage().replace(System.getProperty("line.separator"), " " + System.getProperty("line.separator"));
                // With "\n" as the separator, "a\nb" is sent as "a \nb". Only the in-memory copy
                // is changed, so each pass starts from the stored text.
                message.setMessage(chatMessageReplacedWithFormatter);

                JSONObject jObject = ChatRequestHandler.submitMessage(userToken, message);
                if (checkAndProcessObject(message, jObject) == false) {
                    running = false;
                    return;
                }else{
                    Intent intentNext = new Intent("com.lanronia.cinta.CONVERSATION_SERVICE_TO_FRAGMENT_UPDATE_UI");
                    LocalBroadcastManager.getInstance(MessageSenderService.this).sendBroadcast(intentNext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void updateMessageContentToLocalDb(Message message) {

        DBRequestHandler.updateMessageContent(message.getMsgId(),
                message.getMessage());
    }

    private boolean isAnImage(MESSAGE_CONTENT_TYPE contentType) {
        if (contentType == MESSAGE_CONTENT_TYPE.IMAGE)
            return true;
        else
            return false;
    }

    private boolean isaDrawing(MESSAGE_CONTENT_TYPE contentType) {
        if (contentType == MESSAGE_CONTENT_TYPE.DRAWING)
            return true;
        else
            return false;
    }

    private boolean isDrawGameCorrectGuess(MESSAGE_CONTENT_TYPE contentType) {
        if (contentType == MESSAGE_CONTENT_TYPE.DRAW_GAME_CORRECT_GUESS)
            return true;
        else
            return false;
    }

    private boolean checkAndProcessObject(Message message, JSONObject jObject) throws JSONException {
        // A missing reply lets the batch go on, but nothing is updated, so the message is sent
        // again on the next pass.
        if (jObject == null) {
            return true;
        }
        if (TaskUtils.isEqual(jObject.getString("result"), "1")) {
            long messageID = jObject.getLong("msgid");
            long time = jObject.getLong("datetime");
            checkAndUpdateDeliveryStatus(messageID, message, time);

            // The stored last message id only moves forward. With 100 stored, 105 replaces it,
            // while 90 leaves it at 100.
            if (messageID > UserPreferences
                    .getLastMsgId(getApplicationContext()))
                UserPreferences.setLastMsgId(getApplicationContext(),
                        messageID);
            return true;
        } else if (TaskUtils.isEqual(jObject.getString("result"), "2")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.chatsend_result_code_2), Toast.LENGTH_LONG).show();
                }
            });

            // false makes the caller stop the polling loop and drop the rest of the batch. Any
            // other result code leaves the message pending and goes on.
            return false;

        }
        return true;
    }

    private boolean isaGift(MESSAGE_CONTENT_TYPE contentType) {
        if (contentType == MESSAGE_CONTENT_TYPE.GIFT)
            return true;
        else
            return false;
    }

    /**
     * If the server id is already stored locally, for example when a retriever service stored it
     * first, the temporary row is deleted so the message is not kept twice. Otherwise the
     * temporary row takes the server id and time.
     */
    private void checkAndUpdateDeliveryStatus(long messageID, Message message, long time) {
        if (DBRequestHandler.messageAlreadyExist(messageID)) {
            DBRequestHandler.deleteMessage(message.getTempMessageId());
        } else {
            // 4 marks the message as delivered
            DBRequestHandler.updateMessageIdAndStatusAndTime(message.getTempMessageId(), messageID, 4, time);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling thread sees this at its next loop check and ends after its current pass and
        // sleep.
        running = false;
    }
}
