/*
 * onCreate reads an optional gift id and asks the retriever service for every session's messages.
 * onCreateView builds the list. onResume and each data_changed refresh reload the sessions from
 * the database into the one list the adapter reads. A tap starts a retrieval for that session and
 * opens either the gift conversation or the pager, consuming the gift on first use.
 */
package com.lanronia.cinta.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.conversation.ConversationFragment;
import com.lanronia.cinta.chat.conversation.ConversationViewPagerFragment;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.services.ChatSessionsMessageRetrieverService;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;

/**
 * The user's chat sessions from the local database, newest first. A tap opens the conversation;
 * when the list was opened to send a gift, the gift id goes to that conversation.
 */
public class ChatListFragment extends FcsFragment {

	/**
	 * This one list is cleared and refilled in place, so the adapter always reads from the same
	 * object.
	 */
	private ArrayList<ChatSession> chatSessions = new ArrayList<>();
	private ChatListAdapter chatListAdapter;
	private TextView noItemView;
	/**
	 * 0 means no gift is pending, and any positive value is sent with the next tapped
	 * conversation.
	 */
	private int giftId;

	public static ChatListFragment newInstance(int giftId) {
		ChatListFragment fragment = new ChatListFragment();
		Bundle args = new Bundle();
		args.putInt("gid", giftId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt returns 0 when "gid" is missing, which means no gift.
		giftId = getArguments() != null ? getArguments().getInt("gid") : 0;
		// fetch the messages of every session, the chat list's own request to the retriever
		Intent intent = new Intent(ownerActivity, ChatSessionsMessageRetrieverService.class);
		intent.putExtra("chatListMessageRetrieve", true);
		ownerActivity.startService(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setFragmentName();
		View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
		noItemView = (TextView) view.findViewById(R.id.noItemView);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.chatListRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(ownerActivity));
		chatListAdapter = new ChatListAdapter();
		recyclerView.setAdapter(chatListAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on each resume because other screens share the same action bar.
		ownerActivity.getSupportActionBar().setTitle(R.string.nav_chat);
		// Reloading on resume picks up changes made while the list was hidden.
		loadChatSessions();
	}

	@Override
	public void setFragmentName() {
		activityCallbacks.onFragmentSelected(ViewUtils.FcsFragments.CHAT_LIST_FRAGMENT);
	}

	@Override
	public void refreshFragmentView(@Nullable Intent intent) {
		loadChatSessions();
	}

	private void loadChatSessions() {
		// A refresh can arrive before onCreateView has run. Without an adapter there is no view to
		// fill yet.
		if (chatListAdapter == null) {
			return;
		}
		chatSessions.clear();
		chatSessions.addAll(DBRequestHandler.getChatSessionList(ownerActivity, true));
		chatListAdapter.notifyDataSetChanged();
		// The empty-list text shows only when the database returned no sessions.
		noItemView.setVisibility(chatSessions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Without a gift the conversations open in the chat pager at the tapped session. A gift goes
	 * to one ConversationFragment, which reads "gid" from its arguments and sends it once.
	 */
	private void openConversation(int position) {
		ChatSession chatSession = chatSessions.get(position);
		// This retrieval is for the tapped session only; the one in onCreate covers all sessions.
		Intent intent = new Intent(ownerActivity, ChatSessionsMessageRetrieverService.class);
		intent.putExtra("chat session id", chatSession.getId());
		ownerActivity.startService(intent);

		Bundle args = new Bundle();
		FcsFragment fragment;
		if (giftId > 0) {
			args.putInt("csid", chatSession.getId());
			// The last message id is passed as a string, built by concatenation.
			args.putString("lastmsgid", "" + chatSession.getLastMsgId());
			args.putString("name", chatSession.getName());
			args.putString("friendid", chatSession.getMemberId());
			args.putInt("gid", giftId);
			// The gift is cleared from the field and from the arguments. A later tap, or a
			// recreation from these arguments, will not send it a second time. The arguments are
			// non-null here, since a positive gift id could only have come from them.
			giftId = 0;
			getArguments().remove("gid");
			fragment = new ConversationFragment();
		} else {
			// A copy is passed, so a later reload of chatSessions does not change the list the
			// pager was built with.
			args.putParcelableArrayList("chat_sessions_for_conversation_view_pager", new ArrayList<>(chatSessions));
			args.putInt("item_no_for_conversation_view_pager", position);
			fragment = new ConversationViewPagerFragment();
		}
		fragment.setArguments(args);
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, fragment);
	}

	class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatSessionViewHolder> {

		@Override
		public ChatSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ChatSessionViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_list_row, parent, false));
		}

		@Override
		public void onBindViewHolder(ChatSessionViewHolder holder, int position) {
			ChatSession chatSession = chatSessions.get(position);
			// Commas in the name are shown as spaces, for example "Ann,Bob" becomes "Ann Bob".
			holder.tvName.setText(chatSession.getName().replace(',', ' '));
			holder.tvLastMessage.setText(chatSession.getLastUnreadMsg());
			holder.tvTime.setText(chatSession.getTime());
			int unread = chatSession.getUnreadMsgCount();
			holder.tvUnreadCount.setText(String.valueOf(unread));
			// The unread badge is hidden when the count is 0 and shown for any count above that.
			holder.tvUnreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public int getItemCount() {
			return chatSessions.size();
		}

		class ChatSessionViewHolder extends RecyclerView.ViewHolder {
			TextView tvName, tvLastMessage, tvTime, tvUnreadCount;

			ChatSessionViewHolder(View itemView) {
				super(itemView);
				tvName = (TextView) itemView.findViewById(R.id.tvChatListName);
				tvLastMessage = (TextView) itemView.findViewById(R.id.tvChatListLastMessage);
				tvTime = (TextView) itemView.findViewById(R.id.tvChatListTime);
				tvUnreadCount = (TextView) itemView.findViewById(R.id.tvChatListUnreadCount);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getAdapterPosition gives the row's current place in chatSessions, which
						// stays correct after the list has been reloaded.
						openConversation(getAdapterPosition());
					}
				});
			}
		}
	}
}
