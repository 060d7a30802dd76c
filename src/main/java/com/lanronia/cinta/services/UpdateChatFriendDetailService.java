/*
 * Keeps friend profile images current for recent chats in a background loop. The first start
 * launches one thread that, every thirty minutes, collects the chat sessions whose last message is
 * under a day old. For each valid member it asks the server for an image token and writes that
 * token to the session row and to the friend profile, then notifies listeners through a global and
 * a local broadcast. The static running flag stops later starts from launching another loop.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.cylerex.json.getImageResponse;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.localdatabase.DBAdapter;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateChatFriendDetailService extends Service {

    /**
     * Static, so it is shared by every instance; set before the thread starts and checked on each
     * loop pass.
     */
    public static boolean running;

    public static Intent getNewInstance(Context context, String uid) {
        Intent intent = new Intent(context, UpdateChatFriendDetailService.class);
        intent.putExtra("userid", uid);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One updating thread, every half hour while the app runs.
        if (running) {
            // While the loop runs, later starts return here, so a different "userid" in their
            // intent is ignored.
            return super.onStartCommand(intent, flags, startId);
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    // Reuses the intent of the start that launched the loop for every pass.
                    update_img(intent);
                    try {
                        Thread.sleep(30 * 60 * 1000);  //half an hour
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    private void update_img(Intent intent) {
        try {
            // With no intent the user id is the empty string.
            String myUid = intent != null ? intent.getStringExtra("userid") : "";

            List<ChatSession> chatSessions =
                    getChatSessionNewerThanOneDay();

            for (ChatSession chatSession : chatSessions){
                try {
                    // A failure for one session is logged and the rest are still processed.
                    get_image_update(chatSession, myUid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both broadcasts are sent after each pass, even if no session changed.
            sendBroadcast(new Intent("data_changed"));
            Intent csfragment_intent = new Intent("com.lanronia.cinta.CONVERSATION_SERVICE_TO_FRAGMENT_UPDATE_UI");
            LocalBroadcastManager.getInstance(this).sendBroadcast(csfragment_intent);

        } catch (Exception e) {
        }
    }


    private void get_image_update(ChatSession chatSession, String myUid) {

        // Trimmed only for the validity check and request; the untrimmed id is used for the
        // database writes below.
        String friendUid = chatSession.getMemberId().trim();

        if (TaskUtils.is_valid_uid(friendUid)) {
            getImageResponse res = ServerRequestHandler.getImageUpdate(myUid, friendUid);

            if (res.getResult() == 1) {
                String iToken = res.getiToken();

                // An empty token stores nothing, so the old image stays.
                if (!TaskUtils.isEmpty(iToken)) {
                    DBAdapter.getInstance().updateItokenFromCsidNUid(chatSession.getId(), chatSession.getMemberId(), iToken);

                    // Updates an existing friend profile, or inserts one with the literal string
                    // "null" as its fourth value.
                    if (DBRequestHandler.isFriendProfileInserted(chatSession.getMemberId())) {
                        DBRequestHandler.updateFriendProfile(chatSession.getMemberId(),
                                chatSession.getName(), iToken, TaskUtils.getCurrentSystemTime());

                    } else {
                        DBRequestHandler.insertFriendProfile(chatSession.getMemberId(),
                                chatSession.getName(), iToken, "null", TaskUtils.getCurrentSystemTime());
                    }
                }
            }
        }
    }


    /**
     * Method to return a list of chatSessions that are newer than 1 day
     */
    private List<ChatSession> getChatSessionNewerThanOneDay() {

        List<ChatSession> chatSessions =
                DBRequestHandler.getChatSessionList(getApplicationContext(), true);

        List<ChatSession> tChatSessions = new ArrayList<>();

        for (int i = 0, len = chatSessions.size(); i < len; i++) {
            long time_dif =
                    TaskUtils.getCurrentSystemTime() -
                            DBRequestHandler.getLastMessageTime(chatSessions.get(i).getId());

            // The difference is divided by 1000 and compared with 86,400 seconds; integer division
            // means 86,400,999 becomes 86,400 and is kept, while 86,401,000 becomes 86,401 and is
            // dropped.
            if (time_dif / 1000 <= 60 * 60 * 24) {  // newer than one day
                tChatSessions.add(chatSessions.get(i));
            }
        }

        return tChatSessions;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



}
