/*
 * Creates a chat session on the server in the background, then records it locally and sends the
 * first message. doInBackground posts the user token, subject, member ids and session type. When
 * the server returns result 1 with a positive session id, onPostExecute upserts a local
 * ChatSession row, sends the pending message according to its type through TaskUtils, and finally
 * passes the new id to the OnChatSessionCreate listener. Other result codes go to
 * ServerWarningResponseHandler.
 */
package com.lanronia.cinta.common;

import android.content.Context;

import com.cylerex.json2.CreateChatSessionResponse;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.conversation.SendMessageElementsModelClass;
import com.lanronia.cinta.utils.ChatRequestHandler;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class CreateChatSessionTask extends CustomAsyncTask<String,Void,CreateChatSessionResponse> {
	int chatSessionType;
	String subject,uids;
	String imageToken;
	SendMessageElementsModelClass messageElements;
	Context mContext;
	OnChatSessionCreate onChatSessionCreate;

	public CreateChatSessionTask(Context context,String subject,String uids,
			int chatSessionType,String imagekey,SendMessageElementsModelClass mElements,
			OnChatSessionCreate onChatSessionCreate) {
		super(context);
		mContext = context;
		this.subject = subject;
		this.uids = uids;
		this.chatSessionType = chatSessionType;
		this.onChatSessionCreate = onChatSessionCreate;
		messageElements = mElements;
		imageToken = imagekey;
	}

	
	@Override
	protected CreateChatSessionResponse doInBackground(String... params) {
		// The varargs params are ignored; every input comes from the constructor.
		return ChatRequestHandler.createChatSession(UserPreferences.getToken(mContext), subject,
    			uids,chatSessionType); 
	}

	@Override
	protected void onPostExecute(CreateChatSessionResponse result) {
		try{
		super.onPostExecute(result);
		// Any exception here, including one from a null response or null message elements, is
		// caught and dropped, so the listener is not called.
		if(result.getResult() == 1){
			// A result of 1 with an id of 0 or less does nothing: no local row, no message and no
			// listener call.
			if(result.getCsid() > 0){
				int chatSessionId = result.getCsid();
				
				updateInfoToLocalDb(chatSessionId, subject, uids, imageToken);
				// Each listed message type maps to one TaskUtils send call; an unlisted type sends
				// nothing, but the listener below is still called.
				switch(messageElements.getMessageType()){
				case NORMAL_MESSAGE:
					TaskUtils.sendMessage(mContext, chatSessionId, messageElements.getChatText());
					break;
				case LOVE_GURU:
					TaskUtils.sendMessageFromLoveGuru(mContext, chatSessionId, messageElements.getChatText(), messageElements.isFromMaleLoveGuru());
					break;
				case MEDIA_MESSAGE:
					TaskUtils.sendMediaContent(mContext, chatSessionId, messageElements.getChatText(), messageElements.getDrawKeyword(), 
							messageElements.getDrawnLanguage(), messageElements.getContentType());
					break;
				case SEND_GIFT:
					TaskUtils.sendGift(mContext, chatSessionId, messageElements.getGiftImageToken());
					break;
				default:
					break;
				}
				onChatSessionCreate.sendMessage(chatSessionId);
			}
		} else{
			ServerWarningResponseHandler.handleResult(mContext, result.getResult());
		}
		} catch(Exception e){
		}
	}
	
	
	
	/**
	 * Stores the uids string as the member id and the image key as the session token; the last
	 * message id starts at 0, the unread text is empty and the time is the current system time as
	 * a string.
	 */
	private void updateInfoToLocalDb(int chatSessionId, String subject,
			String memberId, String csToken){
		ChatSession chatSession = new ChatSession();
		chatSession.setId(chatSessionId);
		chatSession.setName(subject);
		chatSession.setMemberId(memberId);
		chatSession.setLastMsgId(0L);
		chatSession.setLastUnreadMsg("");
		chatSession.setCsToken(csToken);
		String time = ""+TaskUtils.getCurrentSystemTime();
		chatSession.setTime(time);
		// Updates when a row with this id already exists and inserts otherwise, so the same
		// session id is written once here either way.
		if(DBRequestHandler.isChatSessionExist(chatSessionId)){
			DBRequestHandler.updateChatSessionData(chatSession);
		} else{
			DBRequestHandler.insertChatSessionData(chatSession);
		}
	}
}
