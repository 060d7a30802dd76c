/*
 * Exercises the local database through the static DBRequestHandler calls the app makes: chat
 * sessions and their messages, pending outgoing messages, shouts, gifts with categories, and
 * blocked users. Before each test, logIn initialises the logged-in user and sets its QR code to
 * ME. That step matters because the tests expect messages sent by ME not to count as unread.
 * Helpers build rows the way the app's services store them, and each test inserts rows, reads them
 * back and asserts on what the handler returns.
 */
package com.lanronia.cinta.localdatabase;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as the app uses it, through DBRequestHandler on the DBAdapter that
 * FcsApplication opens.
 */
public class DBRequestHandlerTest extends AppTestBase {

    /**
     * ME is stored as the logged-in user's QR code in logIn. FRIEND is the other member of every
     * session and the author of every shout built here.
     */
    private static final String ME = "qr-me";
    private static final String FRIEND = "qr-friend";

    /**
     * Runs before each test, so any message passed to receive with ME as sender belongs to the
     * current user. The unread counts and the seen update below depend on that.
     */
    @Before
    public void logIn() {
        LoggedInUser.getInstance().init(context());
        UserPreferences.LoggedInUserInfo.setQRCode(context(), ME);
    }

    /**
     * Builds a session row whose other member is memberId. The token is "photo-" plus memberId,
     * which the first test reads back through getChatSessionToken. The last unread text starts
     * empty, and the time is the current system time turned into a string.
     */
    private static ChatSession session(int csId, String memberId, String name) {
        ChatSession chatSession = new ChatSession();
        chatSession.setId(csId);
        chatSession.setMemberId(memberId);
        chatSession.setName(name);
        chatSession.setCsToken("photo-" + memberId);
        chatSession.setLastUnreadMsg("");
        chatSession.setTime("" + TaskUtils.getCurrentSystemTime());
        return chatSession;
    }

    /** A message as NewMessageRetrieverService stores it: unread, delivered. */
    private static void receive(long msgId, String from, int csId, String text, long time) {
        // Stores the message through the Message-based insertMessage overload. The assertion fails
        // the test at once if the insert returns false, so later checks never run against a
        // missing row.
        Message message = new Message(text, time, from, csId, "", msgId, 0, 4,
                Message.MESSAGE_CONTENT_TYPE.NORMAL, "", "");
        assertTrue(DBRequestHandler.insertMessage(message));
    }

    /**
     * Keeps only the text of each message, so order checks can compare plain lists of strings.
     */
    private static List<String> texts(List<Message> messages) {
        List<String> texts = new ArrayList<>();
        for (Message message : messages)
            texts.add(message.getMessage());
        return texts;
    }

    @Test
    public void chatSessionMessagesAreListedInOrderCountedUnreadAndMarkedSeen() {
        // After this insert a session with id 7 exists, while id 8 was never inserted. The session
        // can also be found by its member id, and its token read back.
        assertTrue(DBRequestHandler.insertChatSessionData(session(7, FRIEND, "Ana,Budi")));
        assertTrue(DBRequestHandler.isChatSessionExist(7));
        assertFalse(DBRequestHandler.isChatSessionExist(8));
        assertEquals(7, DBRequestHandler.getChatSessionBy(FRIEND).getId());
        assertEquals("photo-" + FRIEND, DBRequestHandler.getChatSessionToken(7));

        long now = TaskUtils.getCurrentSystemTime();
        // Inserted out of order on purpose: ids 103, 101, 102 with times now-1000, now-3000,
        // now-2000. Reading in insertion order would give "how are you", "hi", "hello" instead of
        // the expected list, which is ascending by both time and id.
        receive(103, FRIEND, 7, "how are you", now - 1000);
        receive(101, FRIEND, 7, "hi", now - 3000);
        receive(102, ME, 7, "hello", now - 2000);

        assertEquals(Arrays.asList("hi", "hello", "how are you"), texts(DBRequestHandler.getMessageList(7)));
        assertEquals(103, DBRequestHandler.getLastMessageId(7));

        List<ChatSession> sessions = DBRequestHandler.getChatSessionList(context(), true);
        assertEquals(1, sessions.size());
        // The stored name "Ana,Budi" is returned by the session list as "Ana Budi". The last
        // unread text is that of message 103, the newest.
        assertEquals("Ana Budi", sessions.get(0).getName());
        assertEquals("how are you", sessions.get(0).getLastUnreadMsg());
        // my own message is not unread
        assertEquals(2, sessions.get(0).getUnreadMsgCount());
        // The total of 2 equals this session's count because it is the only session. It is also
        // the only session listed as having unread messages.
        assertEquals(2, DBRequestHandler.getTotalUnreadMessageCount());
        assertEquals(Arrays.asList(7), DBRequestHandler.getUnreadMessageChatSessions());

        // Marking session 7 seen for ME brings the total to 0. The first listed message, 101 "hi"
        // from FRIEND, then reads back with status 2.
        assertTrue(DBRequestHandler.updateMessageStatusesToSeen(7, ME));
        assertEquals(0, DBRequestHandler.getTotalUnreadMessageCount());
        assertEquals(2, DBRequestHandler.getMessageList(7).get(0).getStatus());

        // the conversation screen marks the whole list it shows as seen when it stops
        receive(104, FRIEND, 7, "still there?", now);
        // Message 104 makes one message unread again. The overload that takes a message list then
        // clears it.
        assertEquals(1, DBRequestHandler.getTotalUnreadMessageCount());
        DBRequestHandler.updateMessageStatusesToSeen(DBRequestHandler.getMessageList(7));
        assertEquals(0, DBRequestHandler.getTotalUnreadMessageCount());
    }

    @Test
    public void pendingMessageIsFoundUntilTheServerIdReplacesIt() {
        // Session 9 gets a delivered message 120 from FRIEND and an older message 119 through the
        // field-based insertMessage overload. This makes 120 the last server id before anything is
        // sent.
        DBRequestHandler.insertChatSessionData(session(9, FRIEND, "Ana"));
        receive(120, FRIEND, 9, "hi", TaskUtils.getCurrentSystemTime() - 5000);
        // as ChatSessionsMessageRetrieverService stores a fetched message without a status of mine
        assertTrue(DBRequestHandler.insertMessage(119, FRIEND, 9, "old", "-1", 1000L, 0, "{}"));

        // sendMessage stores the outgoing text under a temporary id. The test expects it to be the
        // only pending message, so neither 119 nor 120 counts as pending.
        TaskUtils.sendMessage(context(), 9, "see you");

        List<Message> pending = DBRequestHandler.getPendingMessages();
        assertEquals(1, pending.size());
        Message message = pending.get(0);
        assertEquals("see you", message.getMessage());
        assertEquals(9, message.getCsId());
        // the temporary id is not taken as the last id the server gave
        assertEquals(120, DBRequestHandler.getLastMessageId(9));

        // Swapping the temporary id for server id 121 with status 4 has four effects. The message
        // leaves the pending list, 121 becomes findable, the temporary id does not, and the last
        // id rises to 121. A second swap for the same temporary id matches no row and returns
        // false.
        assertTrue(DBRequestHandler.updateMessageIdAndStatusAndTime(message.getTempMessageId(), 121, 4,
                TaskUtils.getCurrentSystemTime()));
        assertTrue(DBRequestHandler.getPendingMessages().isEmpty());
        assertTrue(DBRequestHandler.messageAlreadyExist(121));
        assertFalse(DBRequestHandler.messageAlreadyExist(message.getTempMessageId()));
        assertEquals(121, DBRequestHandler.getLastMessageId(9));
        assertFalse(DBRequestHandler.updateMessageIdAndStatusAndTime(message.getTempMessageId(), 122, 4, 0L));
    }

    /**
     * Every shout built here is by FRIEND, nicknamed "Ana", with approval status 1, a fixed post
     * time string and the given like, hug and comment counts.
     */
    private static Shout shout(long id, String text, int likes, int hugs, int comments) {
        Shout shout = new Shout();
        shout.setId(id);
        shout.setText(text);
        shout.setUserId(FRIEND);
        shout.setUser_nn("Ana");
        shout.setUser_pp_token("ana-photo");
        shout.setPostTime("1700000000");
        shout.setLikeCount(likes);
        shout.setHugCount(hugs);
        shout.setCommentCount(comments);
        shout.setApprovalStatus(1);
        return shout;
    }

    @Test
    public void shoutIsInsertedThenMergedWithTheLocalState() {
        // The Java literal holds a backslash before "world". The shout reads back without it, as
        // "hello world".
        Shout first = shout(5001, "hello \\world", 12, 3, 1);
        first.setIsLiked(true);
        assertTrue(DBRequestHandler.insertOrUpdateShout(first));
        assertTrue(DBRequestHandler.isShoutDetailExistInDB(5001));
        assertEquals("hello world", DBRequestHandler.getShoutDetailById(5001).getText());

        // The second copy of 5001 arrives with 10 likes instead of 12, 5 hugs instead of 3, 4
        // comments instead of 1, and approval status 0. It is not marked as liked.
        Shout incoming = shout(5001, "hello again", 10, 5, 4);
        incoming.setApprovalStatus(0);
        assertTrue(DBRequestHandler.insertOrUpdateShout(incoming));

        // After the merge, the text, hug count and comment count come from the incoming shout. The
        // like count 12, the liked flag and approval status 1 keep their stored values.
        Shout stored = DBRequestHandler.getShoutDetailById(5001);
        assertEquals("hello again", stored.getText());
        assertEquals(12, stored.getLikeCount());
        assertEquals(5, stored.getHugCount());
        assertEquals(4, stored.getCommentCount());
        assertTrue(stored.isLiked());
        assertEquals(1, stored.getApprovalStatus());
        // reading the shout stored its author as a friend profile
        assertEquals("Ana", DBRequestHandler.getFriendProfileNN(FRIEND));

        // an id known only from the list has no details until they are fetched
        Shout listed = shout(5002, null, 0, 0, 0);
        // Row update flag 1 marks an id that is listed but has no details yet. insertShoutId
        // accepts 5002 once and returns false for the duplicate.
        listed.setIsRowUpdateNeeded(1);
        assertTrue(DBRequestHandler.insertShoutId(listed, 0));
        assertFalse(DBRequestHandler.insertShoutId(listed, 0));
        assertFalse(DBRequestHandler.isShoutDetailExistInDB(5002));
        assertTrue(DBRequestHandler.isShoutRowUpdateNeeded(5002));
        // Storing the full shout for 5002 fills in its details and clears the row update flag.
        assertTrue(DBRequestHandler.insertOrUpdateShout(shout(5002, "details", 1, 0, 0)));
        assertTrue(DBRequestHandler.isShoutDetailExistInDB(5002));
        assertFalse(DBRequestHandler.isShoutRowUpdateNeeded(5002));
    }

    /**
     * Every gift built here is worth 20 points and is described as "gift " plus its id. Its
     * category, image token and purchase count come from the arguments.
     */
    private static GiftItem gift(int id, int categoryId, String token, int purchases) {
        GiftItem gift = new GiftItem();
        gift.setId(id);
        gift.setCategoryId(categoryId);
        gift.setDescription("gift " + id);
        gift.setPurchaseCount(purchases);
        gift.setPointsToGet(20);
        gift.setImageToken(token);
        gift.setEntryDate("" + TaskUtils.getCurrentSystemTime());
        return gift;
    }

    @Test
    public void giftsAreStoredWithTheirCategory() {
        // With no category or item stored yet, isGiftLoaded is false. It turns true once both have
        // been inserted.
        assertFalse(DBRequestHandler.isGiftLoaded());
        GiftCategory category = new GiftCategory();
        category.setCategoryId(3);
        category.setCategoryName("Flowers");
        category.setCategoryDesc("Fresh flowers");
        // Both insert calls return a number, and the test expects it to be positive on success.
        assertTrue(DBRequestHandler.insertGiftCategory(category) > 0);
        assertTrue(DBRequestHandler.insertGiftItem(gift(31, 3, "rose", 5)) > 0);
        assertTrue(DBRequestHandler.insertGiftItem(gift(32, 3, "tulip", 9)) > 0);

        assertTrue(DBRequestHandler.isGiftCategoryExist(3));
        assertTrue(DBRequestHandler.isGiftItemExist(31));
        assertFalse(DBRequestHandler.isGiftItemExist(33));
        assertTrue(DBRequestHandler.isGiftLoaded());
        assertEquals("Flowers", DBRequestHandler.getAllGiftCategory().get(0).getCategoryName());
        assertEquals(2, DBRequestHandler.getGiftItems(3).size());
        // Asking for one popular item gives the tulip, 32, with 9 purchases, ahead of the rose,
        // 31, with 5.
        assertEquals(32, DBRequestHandler.getPopularGiftItems(1).get(0).getGiftId());

        // a gift travels in a chat as its picture token
        assertEquals("rose", DBRequestHandler.getGiftImageToken(31));
        // Lookup works both ways between id and token. An unknown id gives null, and an unknown
        // token gives -1.
        assertEquals(31, DBRequestHandler.getGiftImageId("rose"));
        assertNull(DBRequestHandler.getGiftImageToken(33));
        assertEquals(-1, DBRequestHandler.getGiftImageId("daisy"));
    }

    @Test
    public void blockedUserStaysBlockedUntilRemoved() {
        // Blocking is keyed by user id. FRIEND is blocked only between insertBlockUser and
        // deleteBlockUserByUid, and ME is never affected.
        assertFalse(DBRequestHandler.isUserBlocked(FRIEND));
        assertTrue(DBRequestHandler.insertBlockUser(FRIEND));
        assertTrue(DBRequestHandler.isUserBlocked(FRIEND));
        assertFalse(DBRequestHandler.isUserBlocked(ME));
        assertTrue(DBRequestHandler.deleteBlockUserByUid(FRIEND));
        assertFalse(DBRequestHandler.isUserBlocked(FRIEND));
    }
}
