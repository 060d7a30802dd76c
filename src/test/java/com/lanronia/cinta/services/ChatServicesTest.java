/*
 * Drives the chat services through the app's storage and the server. Each test logs in, stages
 * server and database state, runs a TaskUtils call or a service, then waits with sync or waitFor
 * until the database shows the outcome. The first test also builds CreateChatSessionService by
 * hand to check a start with no intent. The other two stage a half-finished earlier send and check
 * that MessageSenderService or ChatSessionsMessageRetrieverService completes it without a
 * duplicate.
 */
package com.lanronia.cinta.services;

import android.content.Intent;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.SocialTestBase;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat services' own rules: new chats opened at once, restarts, resends and renumbering. */
public class ChatServicesTest extends SocialTestBase {

    @Test
    public void newUsersMessagedAtOnceEachGetTheirOwnChat() throws Exception {
        String[] ben = otherUser("Ben", "M");
        String[] cleo = otherUser("Cleo", "F");
        logIn("Ana", "F");
        MainPageActivity activity = mainPage();
        subscribe(activity);
        for (String[] user : new String[][]{ben, cleo}) {
            // Each user is stored with its qrcode under "qrC", so that sendMessageToAllNewUser has
            // two new users to message in one call.
            DBRequestHandler.InsertNewRegUser(user[1], new JSONObject().put("qrC", user[1]).put("nn", "New").toString());
        }
        TaskUtils.sendMessageToAllNewUser(activity, "Welcome");
        // The wait needs a chat row for each user, not just one for either of them.
        sync(() -> DBRequestHandler.isUserExistInChatTable(ben[1]) && DBRequestHandler.isUserExistInChatTable(cleo[1]));
        for (String[] user : new String[][]{ben, cleo}) {
            int csid = DBRequestHandler.getChatSessionBy(user[1]).getId();
            // The local session id must appear as "csid":<id> in that user's own server-side
            // session list, so the chat exists on the server for that user and not only locally.
            assertTrue(ChatRequestHandler.getChatSessionList(user[0]).toString().contains("\"csid\":" + csid));
            assertEquals("Welcome", DBRequestHandler.getMessageList(csid).get(0).getMessage());
        }

        // a sticky restart after the process was killed brings no intent
        CreateChatSessionService restarted = Robolectric.buildService(CreateChatSessionService.class).create().get();
        // A null intent is what the system hands a sticky service it restarts, and the service is
        // expected to stop itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void aPictureUploadedByAnEarlierPassIsSubmittedAsItIs() throws Exception {
        String[] ben = otherUser("Ben", "M");
        String me = logIn("Ana", "F");
        int csid = ChatRequestHandler.createChatSession(me, "Ben", ben[1], 3).getCsid();
        // the earlier pass saved the uploaded picture's media value, and its submit got no answer
        String media = uploadPicture(me);
        // The media value is sent as the message body, and the final assertion checks that it is
        // stored unchanged.
        TaskUtils.sendMediaContent(context(), csid, media, "", "", Message.MESSAGE_CONTENT_TYPE.IMAGE);
        runService(new Intent(context(), MessageSenderService.class));
        // An empty pending queue means the sender has finished with the message.
        waitFor(() -> DBRequestHandler.getPendingMessages().isEmpty());
        assertEquals(media, DBRequestHandler.getMessageList(csid).get(0).getMessage());
    }

    @Test
    public void aSentMessageFetchedBeforeItsAnswerIsRenumberedNotListedTwice() throws Exception {
        String[] ben = otherUser("Ben", "M");
        String me = logIn("Ana", "F");
        int csid = ChatRequestHandler.createChatSession(me, "Ben", ben[1], 3).getCsid();
        TaskUtils.sendMessage(context(), csid, "Hi Ben");
        // the submit reached the server, but its answer was lost
        long mid = ChatRequestHandler.submitMessage(me, DBRequestHandler.getPendingMessages().get(0)).getLong("msgid");
        // The retriever fetches that message back. It must match it to the pending one rather than
        // store a second copy.
        runService(new Intent(context(), ChatSessionsMessageRetrieverService.class).putExtra("chat session id", csid));
        waitFor(() -> DBRequestHandler.messageAlreadyExist(mid));
        // One stored message and an empty queue show that the fetched copy took the pending one's
        // place.
        assertEquals(1, DBRequestHandler.getMessageList(csid).size());
        assertTrue(DBRequestHandler.getPendingMessages().isEmpty());
    }
}
