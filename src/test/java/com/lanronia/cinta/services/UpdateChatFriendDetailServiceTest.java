package com.lanronia.cinta.services;

import com.lanronia.cinta.SocialTestBase;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.utils.DBRequestHandler;

import org.junit.Test;

public class UpdateChatFriendDetailServiceTest extends SocialTestBase {

    /** A friend of a recent chat changes the picture: the main page's updater stores the new one. */
    @Test
    public void theMainPageKeepsARecentChatFriendsPictureUpToDate() throws Exception {
        String[] ana = otherUser("Ana", "F");
        logIn("Ben", "M");
        int csid = 990001;
        DBRequestHandler.insertChatSessionData(new ChatSession(1, csid, "Ana", "", "" + System.currentTimeMillis(), ana[1], "oldtoken"));
        DBRequestHandler.insertMessage(new Message("Hi Ben", System.currentTimeMillis(), ana[1], csid, "", 1, 0, 4,
                Message.MESSAGE_CONTENT_TYPE.NORMAL, "", ""));
        final String picture = uploadPicture(ana[0]);
        setProfilePicture(ana[0], picture);

        UpdateChatFriendDetailService.running = false; // as in a new app process
        mainPage();
        sync(() -> picture.equals(DBRequestHandler.getChatSessionToken(csid)));
    }
}
