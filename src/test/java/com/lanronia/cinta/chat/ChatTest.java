/*
 * Runs the chat features end to end between this device's user, logged in through the app, and
 * users made with otherUser, who act on the server directly. Each test starts the main page, opens
 * a conversation the way a search row or the chat list would, and acts on the views. It then waits
 * through waitFor or sync until the local database, the server or the screen reaches the expected
 * state. delivered, page, row and rowText read that state back: a session's messages once all are
 * sent, the visible pager page, and rows of the conversation list.
 */
package com.lanronia.cinta.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.chat.conversation.ConversationViewPagerFragment;
import com.lanronia.cinta.common.ImagePagerFragment;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat jobs of two users on the stand-in server: this device's user and one on another device.
 */
public class ChatTest extends ChatTestBase {

	/**
	 * Subscribing first lets the send go through instead of opening the plan offer.
	 */
	@Test
	public void startChatFromSearchRowAndSendText() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		ConversationFragment conversation = openChat(activity, ben[1], "Ben", "M");

		sendText(conversation, "Hello Ben");
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(ben[1]));
		int csid = DBRequestHandler.getChatSessionBy(ben[1]).getId();
		// The session must also exist on the server, listed for Ben under the same csid as the
		// local one.
		assertTrue(ChatRequestHandler.getChatSessionList(ben[0]).toString().contains("\"csid\":" + csid));
		// sync repeats until the session holds exactly one message and it has send status 4; after
		// that, row 0 shows the text in the "me" bubble.
		sync(() -> delivered(csid).size() == 1);
		idle();
		assertEquals("Hello Ben", rowText(conversation, 0, R.id.tvChatMeMassage));
	}

	@Test
	public void receivedMessageIsListedUnreadAndSeenWhenOpened() throws Exception {
		String[] ana = otherUser("Ana", "F");
		String me = logIn("Ben", "M");
		String myQrCode = ServerRequestHandler.getUserProfileResponse(me).getQrcode();
		// The message is sent before the main page starts, so it can only arrive through the app's
		// sync.
		int csid = chatFrom(ana, myQrCode, "Hi Ben", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
		MainPageActivity activity = mainPage();
		// the badge follows the sync's data_changed broadcast, which comes after the message is saved
		sync(() -> DBRequestHandler.getMessageList(csid).size() == 1
				&& "1".equals(((TextView) activity.findViewById(R.id.tvCount)).getText().toString()));
		// The badge counts the one unread message.
		assertEquals("1", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());

		// the chat list fetches what came since
		chatFrom(ana, myQrCode, "Still there?", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
		// A second message arrives first, so opening the chat list must fetch it, and the row's
		// unread count becomes 2.
		activity.onChatClick();
		idle();
		RecyclerView list = (RecyclerView) shown(activity).getView().findViewById(R.id.chatListRecyclerView);
		sync(() -> DBRequestHandler.getMessageList(csid).size() == 2 && "Still there?".equals(
				((TextView) list.getChildAt(0).findViewById(R.id.tvChatListLastMessage)).getText().toString()));
		View row = list.getChildAt(0);
		assertEquals("Ana", ((TextView) row.findViewById(R.id.tvChatListName)).getText().toString());
		assertEquals("Still there?", ((TextView) row.findViewById(R.id.tvChatListLastMessage)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.tvChatListUnreadCount)).getText().toString());

		// Opening the row shows the conversation inside the pager and marks the session read, both
		// locally and on the server, which the last wait polls.
		row.performClick();
		idle();
		ConversationFragment conversation = page(activity);
		assertEquals("Hi Ben", rowText(conversation, 0, R.id.tvChatYouMessage));
		assertEquals(0, DBRequestHandler.getChatSessionList(context(), true).get(0).getUnreadMsgCount());
		waitFor(() -> new JSONObject(ChatRequestHandler.getUnreadMessageCount(me, csid).getJSON()).getInt("count") == 0);
	}

	@Test
	public void photoFromGalleryIsUploadedSubmittedAndShownFullScreen() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		// The gallery pick needs storage permissions granted on the application's shadow.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConversationFragment conversation = openChat(activity, ben[1], "Ben", "M");
		// A 40 by 30 PNG in the cache dir is the picked photo; its file Uri is returned as the
		// gallery's result.
		File photo = new File(context().getCacheDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		conversation.getView().findViewById(R.id.imageViewSelectImageFromGallery).performClick();
		// The gallery button starts an activity for result; answering it with RESULT_OK and the
		// Uri plays the gallery's part, and the positive button of the dialog that follows
		// confirms the send.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(ben[1]));
		int csid = DBRequestHandler.getChatSessionBy(ben[1]).getId();
		sync(() -> delivered(csid).size() == 1);
		// For a picture, the stored message text is the upload's token; the server's copy must
		// carry the same token, and its picture link must return at least one byte.
		String token = delivered(csid).get(0).getMessage();
		assertTrue(ChatRequestHandler.getMessage(ben[0], csid, 0).toString().contains("\"message\":\"" + token + "\""));
		try (InputStream in = new URL(ServerRequestHandler.getPictureLink(token)).openStream()) {
			assertTrue(in.read() >= 0);
		}

		idle();
		// Tapping the sent picture opens ImagePagerFragment in the overlay container, not in the
		// content frame.
		row(conversation, 0).findViewById(R.id.ivChatMediaImageMe).performClick();
		idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.containerForOverlay)
				instanceof ImagePagerFragment);
	}

	@Test
	public void blockAndReportUser() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		ConversationFragment conversation = openChat(activity, ben[1], "Ben", "M");

		// Reports twice with the same reason; after two reports the warning reads "reported 1
		// times", and a dialog with report_abuse_more_than_once follows.
		for (int report = 1; report <= 2; report++) {
			conversation.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((TextView) dialog.findViewById(R.id.ed_report)).setText("rude");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> conversation.getView().findViewById(R.id.warningText).getVisibility() == View.VISIBLE);
		}
		assertTrue(((TextView) conversation.getView().findViewById(R.id.warningText)).getText().toString()
				.contains("reported 1 times"));
		waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
				.toString().equals(context().getString(R.string.report_abuse_more_than_once)));

		conversation.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The block confirmation is a framework AlertDialog, unlike the support one used for
		// reporting.
		assertEquals("Do you want to block ''Ben''?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> DBRequestHandler.isUserBlocked(ben[1]));
		// the server passes a blocked user's message on; the app leaves it out, also when the chat list syncs
		int csid = chatFrom(ben, UserPreferences.getQrCode(context()), "still there?", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
		// The app stores the id of the last message it skipped from a blocked user, so a value
		// above 0 shows the message reached the sync and was dropped.
		sync(() -> UserPreferences.getBlockedUserLastMsgId(context()) > 0);
		assertTrue(DBRequestHandler.getMessageList(csid).isEmpty());
		openChatListAndSync(activity);
		assertTrue(DBRequestHandler.getMessageList(csid).isEmpty());
	}

	@Test
	public void loveGuruOffersIntroToMaleUserForFemaleFriend() throws Exception {
		String[] bea = otherUser("Bea", "F");
		logIn("Adam", "M");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		ConversationFragment conversation = openChat(activity, bea[1], "Bea", "F");
		// With Adam (M) chatting to Bea (F), the cupid icon is visible.
		View cupid = conversation.getView().findViewById(R.id.img_cupid);
		assertEquals(View.VISIBLE, cupid.getVisibility());

		cupid.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
		String intro = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
		assertTrue(intro.length() > 0);
		// Accepting the intro sends its text as the first message, stored with content type
		// MALE_LOVE_GURU.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(bea[1]));
		int csid = DBRequestHandler.getChatSessionBy(bea[1]).getId();
		sync(() -> delivered(csid).size() == 1);
		assertEquals(intro, delivered(csid).get(0).getMessage());
		assertEquals(Message.MESSAGE_CONTENT_TYPE.MALE_LOVE_GURU, delivered(csid).get(0).getContentType());
	}

	@Test
	public void copyAndDeleteMessage() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		ConversationFragment conversation = openChat(activity, ben[1], "Ben", "M");
		sendText(conversation, "Copy me");
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(ben[1]));
		int csid = DBRequestHandler.getChatSessionBy(ben[1]).getId();
		sync(() -> delivered(csid).size() == 1);
		idle();

		// In the long-press menu, item 0 copies the text to the clipboard, and item 1 deletes the
		// message from both the database and the list.
		chooseFromLongPress(conversation, 0);
		ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		chooseFromLongPress(conversation, 1);
		assertTrue(DBRequestHandler.getMessageList(csid).isEmpty());
		assertEquals(0, ((RecyclerView) conversation.getView().findViewById(R.id.recyclerViewChatting)).getAdapter().getItemCount());
		// the chat list's sync does not bring it back
		openChatListAndSync(activity);
		assertTrue(DBRequestHandler.getMessageList(csid).isEmpty());
	}

	@Test
	public void swipeBetweenChats() throws Exception {
		String[] ana = otherUser("Ana", "F");
		String[] cleo = otherUser("Cleo", "F");
		String me = logIn("Ben", "M");
		String myQrCode = ServerRequestHandler.getUserProfileResponse(me).getQrcode();
		chatFrom(ana, myQrCode, "Hi from Ana", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
		chatFrom(cleo, myQrCode, "Hi from Cleo", Message.MESSAGE_CONTENT_TYPE.NORMAL, "");
		MainPageActivity activity = mainPage();
		// Waits for both sessions and two unread messages before opening the chat list, so that
		// both rows exist.
		sync(() -> DBRequestHandler.getChatSessionList(context(), true).size() == 2
				&& DBRequestHandler.getTotalUnreadMessageCount() == 2);
		activity.onChatClick();
		idle();
		((RecyclerView) shown(activity).getView().findViewById(R.id.chatListRecyclerView)).getChildAt(0).performClick();
		idle();
		String first = rowText(page(activity), 0, R.id.tvChatYouMessage);

		// Next moves the pager from item 0 to item 1, whose page must show the other sender's
		// message; the order of the two chats is not fixed, so the test only checks that the
		// messages differ.
		shown(activity).getView().findViewById(R.id.btn_next_chat).performClick();
		idle();
		ViewPager pager = (ViewPager) shown(activity).getView().findViewById(R.id.converstation_view_pager);
		assertEquals(1, pager.getCurrentItem());
		String second = rowText(page(activity), 0, R.id.tvChatYouMessage);
		assertTrue(first.startsWith("Hi from") && second.startsWith("Hi from") && !first.equals(second));

		// opened on the last page: one page back, Next is black again
		activity.onBackPressed();
		idle();
		((RecyclerView) shown(activity).getView().findViewById(R.id.chatListRecyclerView)).getChildAt(1).performClick();
		idle();
		shown(activity).getView().findViewById(R.id.btn_prev_chat).performClick();
		idle();
		assertEquals(Color.BLACK, ((TextView) shown(activity).getView().findViewById(R.id.btn_next_chat)).getCurrentTextColor());
	}

	@Test
	public void conversationPageWithoutArgumentsOrServerStaysUsable() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		// A ConversationFragment built with no arguments must still build its view.
		ViewUtils.launchFragmentKeepingInBackStack(activity, new ConversationFragment());
		idle();
		assertTrue(shown(activity).getView().findViewById(R.id.textViewChattingName) != null);

		ConversationFragment conversation = openChat(activity, ben[1], "Ben", "M");
		// the server answers no call, so the chat session is not created
		System.setProperty("fcs.server", System.getProperty("fcs.server") + "offline/");
		try {
			sendText(conversation, "Hello Ben");
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// startServer runs in finally, so later tests have the server back even if the wait
			// throws.
			startServer();
		}
		// After the failed send, the send button is enabled again.
		assertTrue(conversation.getView().findViewById(R.id.buttonChattingSend).isEnabled());
	}

	@Test
	public void sessionsOfOneMemberAreOneInAHashSet() {
		// Two sessions that differ in their first value and message but share the other fields
		// count as one element, so equals and hashCode must treat them as equal.
		assertEquals(1, new HashSet<>(Arrays.asList(new ChatSession(0, 1, "Ben", "", "", "ben@example.com", ""),
				new ChatSession(5, 1, "Ben", "Hi", "", "ben@example.com", ""))).size());
	}

	/**
	 * Returns the session's messages only when every one has send status 4; otherwise the list
	 * from getMessageList is cleared in place and returned empty. For example, statuses 4 and 2
	 * give an empty list, while 4 and 4 give both messages.
	 */
	static List<Message> delivered(int csid) {
		List<Message> messages = DBRequestHandler.getMessageList(csid);
		for (Message message : messages) {
			if (message.getSendStatus() != 4) {
				messages.clear();
				break;
			}
		}
		return messages;
	}

	/**
	 * Returns the pager's child ConversationFragment whose user-visible hint is set, which is the
	 * page on screen; if there is none, it throws an AssertionError that names the pager's current
	 * item.
	 */
	static ConversationFragment page(MainPageActivity activity) {
		ConversationViewPagerFragment pager = (ConversationViewPagerFragment) shown(activity);
		ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.converstation_view_pager);
		for (android.support.v4.app.Fragment fragment : pager.getChildFragmentManager().getFragments()) {
			if (fragment instanceof ConversationFragment && fragment.getUserVisibleHint()) {
				return (ConversationFragment) fragment;
			}
		}
		throw new AssertionError("no page shown at " + viewPager.getCurrentItem());
	}

	/**
	 * The position is a child index of the RecyclerView, so it counts only the rows laid out on
	 * screen, not adapter positions.
	 */
	static View row(ConversationFragment conversation, int position) {
		return ((RecyclerView) conversation.getView().findViewById(R.id.recyclerViewChatting)).getChildAt(position);
	}

	static String rowText(ConversationFragment conversation, int position, int textViewId) {
		return ((TextView) row(conversation, position).findViewById(textViewId)).getText().toString();
	}

	/**
	 * Long-presses the "me" message of the first row and clicks the entry at that index in the
	 * list dialog that opens, then idles so the choice takes effect.
	 */
	private static void chooseFromLongPress(ConversationFragment conversation, int option) {
		row(conversation, 0).findViewById(R.id.tvChatMeMassage).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(option);
		idle();
	}
}
