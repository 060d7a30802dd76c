package com.lanronia.cinta.chat;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ChatTest extends ChatTestBase {

	@Test
	public void startChatFromSearchRowAndSendText() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		subscribe(activity);
		ConversationFragment conversation = openConversation(activity, ben[1], "Ben", "M");

		send(conversation, "Hello Ben");
		waitFor(() -> DBRequestHandler.isUserExistInChatTable(ben[1]));
		int csid = DBRequestHandler.getChatSessionBy(ben[1]).getId();
		assertTrue(ChatRequestHandler.getChatSessionList(ben[0]).toString().contains("\"csid\":" + csid));
		runStartedServices();
		waitFor(() -> {
			List<Message> messages = DBRequestHandler.getMessageList(csid);
			return messages.size() == 1 && messages.get(0).getSendStatus() == 4;
		});
		idle();
		RecyclerView list = (RecyclerView) conversation.getView().findViewById(R.id.recyclerViewChatting);
		assertEquals("Hello Ben", ((TextView) list.getChildAt(0).findViewById(R.id.tvChatMeMassage)).getText().toString());
	}

	@Test
	public void sendWithoutSubscriptionIsRefused() throws Exception {
		String[] ben = otherUser("Ben", "M");
		logIn("Ana", "F");
		MainPageActivity activity = mainPage();
		ConversationFragment conversation = openConversation(activity, ben[1], "Ben", "M");

		send(conversation, "Hello Ben");
		idle();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(DBRequestHandler.isUserExistInChatTable(ben[1]));
		assertFalse(ChatRequestHandler.getChatSessionList(ben[0]).toString().contains("csid"));
	}

	/** As a search row's "start chat" does. */
	private ConversationFragment openConversation(MainPageActivity activity, String qrCode, String nickname,
			String gender) throws Exception {
		ViewUtils.openConversationPage(new JSONObject().put("qrC", qrCode).put("nn", nickname)
				.put("sex", gender).toString(), activity);
		idle();
		ConversationFragment conversation = (ConversationFragment) shown(activity);
		waitFor(() -> conversation.getView().findViewById(R.id.textViewChattingName) != null);
		return conversation;
	}

	private static void send(ConversationFragment conversation, String text) {
		((TextView) conversation.getView().findViewById(R.id.editTextChatBox)).setText(text);
		conversation.getView().findViewById(R.id.buttonChattingSend).performClick();
	}
}
