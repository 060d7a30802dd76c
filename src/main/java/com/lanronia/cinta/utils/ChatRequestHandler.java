/*
 * Wraps each chat and gift server call in a static method. Each method fills a request object from
 * its arguments and sets up a new API client with the caller's access token and a server URL read
 * from FcsEnvironment at call time. It then performs the call and returns either the typed
 * response or its JSON text parsed into a JSONObject. The JSONObject variants return null when
 * that text does not parse. The class keeps no state, so calls do not depend on each other's
 * order, and every method except sendGift talks to the chat server.
 */
package com.lanronia.cinta.utils;

import android.util.Log;

import com.cylerex.json.FcsApi;
import com.cylerex.json.SendGiftRequest;
import com.cylerex.json.SendGiftResponse;
import com.cylerex.json2.CreateChatSessionRequest;
import com.cylerex.json2.CreateChatSessionResponse;
import com.cylerex.json2.DeleteChatSessionRequest;
import com.cylerex.json2.DeleteChatSessionResponse;
import com.cylerex.json2.FcsChatApi;
import com.cylerex.json2.GetChatSessionDetailRequest;
import com.cylerex.json2.GetChatSessionDetailResponse;
import com.cylerex.json2.GetChatSessionListRequest;
import com.cylerex.json2.GetChatSessionListResponse;
import com.cylerex.json2.GetCommentRequest;
import com.cylerex.json2.GetCommentResponse;
import com.cylerex.json2.GetMessageRequest;
import com.cylerex.json2.GetMessageResponse;
import com.cylerex.json2.GetUnreadMessageRequest;
import com.cylerex.json2.GetUnreadMessageResponse;
import com.cylerex.json2.InsertCommentRequest;
import com.cylerex.json2.InsertCommentResponse;
import com.cylerex.json2.LikeOrHugRequest;
import com.cylerex.json2.LikeOrHugResponse;
import com.cylerex.json2.MessageSubmitRequest;
import com.cylerex.json2.MessageSubmitResponse;
import com.cylerex.json2.SelectKeywordRequest;
import com.cylerex.json2.SelectKeywordResponse;
import com.cylerex.json2.SelectUnreadMessageCountRequest;
import com.cylerex.json2.SelectUnreadMessageCountResponse;
import com.cylerex.json2.UpdateLastMessageStatusRequest;
import com.cylerex.json2.UpdateLastMessageStatusResponse;
import com.cylerex.json2.UploadMediaRequest;
import com.cylerex.json2.UploadMediaResponse;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.common.ResponseType;
import com.lanronia.cinta.environment.FcsEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequestHandler {
	/**
	 * The log tag is the fully qualified class name.
	 */
	private static final String TAG = ChatRequestHandler.class.getName();
	
    /**
     * Opens a session with the given subject and user list, stamped with the device's current time
     * in milliseconds. UIDs is sent to the server as one string, unchanged.
     */
    public static CreateChatSessionResponse createChatSession(String accessToken, String subject, String UIDs, int chat_session_type) {
    	CreateChatSessionRequest request = new CreateChatSessionRequest();
    	Log.d(TAG, "createChatSession UIDs="+UIDs+", chat_session_type="+chat_session_type);
		request.setSubject(subject);
		request.setDatetime((new Date()).getTime());
		request.setUserlist(UIDs);
		request.setChat_session_type(chat_session_type);

		FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
		CreateChatSessionResponse rsp = api.performCreateChatSession(request);
		
		Log.d(TAG, "createChatSession UIDs="+UIDs+", rsp="+rsp.getResult()+", JSON="+rsp.getJSON());
		return rsp;
    } 
    
    /**
     * The request is sent with no fields set, so only the access token goes with it. Returns the
     * parsed JSON, or null if it does not parse.
     */
    public static JSONObject getChatSessionList(String accessToken){
    	GetChatSessionListRequest getChatSessionList_request = new GetChatSessionListRequest();
    	
    	FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
		GetChatSessionListResponse rsp = api.performGetChatSessionList(getChatSessionList_request);
	
		try {
			Log.d(TAG, "chatSessionList chat_response "+ rsp.getJSON());
			return new JSONObject(rsp.getJSON());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}		
    }
    
    /**
     * Returns the typed response for one session id without parsing it, so callers read its fields
     * through the response object.
     */
    public static GetChatSessionDetailResponse getChatSessionDetail(String accessToken, int Csid) {
		GetChatSessionDetailRequest getChatSession_request = new GetChatSessionDetailRequest();
		getChatSession_request.setCsid(Csid);
		
		FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
		GetChatSessionDetailResponse rsp = api.performGetChatSessionDetail(getChatSession_request);
		Log.d(TAG, "getChatSessionDetail response "+ rsp.getJSON());
		return rsp;
    }
    
    /**
     * Sends one message to the session in message.getCsId(), copying the text, time, draw keyword
     * and draw language from the Message.
     */
    public static JSONObject submitMessage(String accessToken, Message message){ 		
    	MessageSubmitRequest req = new MessageSubmitRequest();
    	Log.d(TAG, "submitMessage Csid="+message.getCsId()+" message.getContentType="+message.getContentType()
    			+" getDrawKeyword="+message.getDrawKeyword()+" getDrawLanguage="+message.getDrawLanguage());
		req.setCsid(message.getCsId());
		// The content type is sent as the enum ordinal. Reordering or inserting
		// MESSAGE_CONTENT_TYPE constants therefore changes the numbers the server receives, and
		// uploadMedia relies on the same mapping.
		req.setContent_type(message.getContentType().ordinal());
		req.setContent(message.getMessage());
		req.setDatetime(message.getTime());
		
		req.setKeyword(message.getDrawKeyword());
		req.setLanguage(message.getDrawLanguage());
		
		FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
		MessageSubmitResponse rsp = api.performMessageSubmit(req);
		
		// The server's datetime is formatted in the device's default time zone only for the log
		// line. It does not affect the returned value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String responseTime = sdf.format(new Date(rsp.getDatetime()));
		Log.d("serviceq", rsp.getJSON());
		Log.d("AB", responseTime);
		try {
			return new JSONObject(rsp.getJSON());
		} catch (JSONException e){
			e.printStackTrace();
			return null;
		}
    }
       
    /**
     * Sends a gift through the app server rather than the chat server, using the general FcsApi
     * client instead of FcsChatApi.
     */
    public static JSONObject sendGift(String accessToken, Message message){
	    SendGiftRequest giftRequest = new SendGiftRequest();
		giftRequest.setCsid(message.getCsId());
		
		// The trimmed message text is the gift image token, so leading or trailing spaces do not
		// change the key that DBRequestHandler turns into the gift id sent to the server.
		String giftImageToken = message.getMessage().trim();
		
		giftRequest.setGid(DBRequestHandler.getGiftImageId(giftImageToken));
		
		FcsApi api = new FcsApi();		
		api.setUrl(FcsEnvironment.getAppEnvironment().getAppServerUrl());
		api.setaToken(accessToken);
		SendGiftResponse rsp = api.performSendGift(giftRequest);
		
		try {
			Log.d(TAG, "sendGift: giftImageToken= "+giftImageToken+", message.getCsId = "+message.getCsId()
					+", rsp.getResult()= "+rsp.getResult()+", rsp.getMsgid()"+rsp.getMsgid());
			return new JSONObject(rsp.getJSON());			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    }

	/**
	 * Requests one message by session id and message id. Returns the parsed JSON, or null if it
	 * does not parse.
	 */
	public static JSONObject getMessage(String accessToken, int Csid, long Mid){
		GetMessageRequest getMessage_request = new GetMessageRequest(); 

		getMessage_request.setMid(Mid);
		getMessage_request.setCsid(Csid);
		
		FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());		
		GetMessageResponse rsp = api.performGetMessage(getMessage_request);

		try {
			Log.d(TAG, "getMessage response "+ rsp.getJSON());
			return new JSONObject(rsp.getJSON());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    }
		
    /**
     * Asks for unread messages keyed only by a message id, with no session id, and returns the
     * typed response as it is.
     */
    public static GetUnreadMessageResponse getUnreadMessage(String accessToken, long Mid) {			
	     	GetUnreadMessageRequest getUnreadMessages_request = new GetUnreadMessageRequest();
	     
	     	getUnreadMessages_request.setMid(Mid);
	     	
	     	FcsChatApi api = new FcsChatApi();
	 		api.setaToken(accessToken);
	 		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
	 		
	 		GetUnreadMessageResponse rsp = api.performGetUnreadMessage(getUnreadMessages_request);
	 		
			return rsp;
    }
    
    /**
     * Sets the status of a message in a session. msgStatus is passed through as the raw integer,
     * with no range check here.
     */
    public static UpdateLastMessageStatusResponse updateMessageStatus(String accessToken, long Mid, int Csid, int msgStatus){
    	UpdateLastMessageStatusRequest updateLastMessageStatus_request = new UpdateLastMessageStatusRequest();
    	
     	updateLastMessageStatus_request.setMid(Mid);
     	updateLastMessageStatus_request.setCsid(Csid);
     	updateLastMessageStatus_request.setStatus(msgStatus);
     	
     	UpdateLastMessageStatusResponse rsp = getFcsChatApi(accessToken).performUpdateLastMessageStatus(updateLastMessageStatus_request);
     	return rsp;	
    }
    
    /**
     * Deletes one session by id. Returns the parsed JSON, or null if it does not parse.
     */
    public static JSONObject deleteChatSession(String accessToken, int Csid){
    	DeleteChatSessionRequest request = new DeleteChatSessionRequest();
    
    	request.setCsid(Csid);
    	
    	FcsChatApi api = new FcsChatApi();
    	api.setaToken(accessToken);
    	api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
    	DeleteChatSessionResponse rsp = api.performDeleteChatSession(request);
    	try {
			return new JSONObject(rsp.getJSON());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
    }

    /**
     * Uses the same request type as deleteChatSession but fills its id list instead of the single
     * id, and goes through the multiple-delete call.
     */
    public static JSONObject deleteMultipleChatSession(String accessToken, int[] Csidlist) {
    	DeleteChatSessionRequest request = new DeleteChatSessionRequest();

    	request.setCsidlist(Csidlist);

    	DeleteChatSessionResponse rsp = getFcsChatApi(accessToken).performMultipleDeleteChatSession(request);
    	try {
    		return new JSONObject(rsp.getJSON());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    /**
     * Posts a comment with the given response type against a shout or response id.
     */
    public static InsertCommentResponse insertCommentLikeHug(String accessToken, String shoutId_rid, String content, ResponseType responseType){
    	InsertCommentRequest insertCommentLike_request = new InsertCommentRequest();
    	
    	Log.d("ChatRequest", "InsertCommentResponse shoutIdRid="+ shoutId_rid + ", responseType="+responseType.name());
    	
    	insertCommentLike_request.setContent(content);
    	// The id arrives as a string and is parsed with Long.valueOf. A null or non-numeric value
    	// throws NumberFormatException before any request is built.
    	insertCommentLike_request.setSid_rid(Long.valueOf(shoutId_rid));
    	// The server receives the numeric responseType.getValue(), not the enum name that was
    	// logged above.
    	insertCommentLike_request.setResp_type(responseType.getValue());
    	
    	InsertCommentResponse rsp = getFcsChatApi(accessToken).performInsertComment(insertCommentLike_request);
    	return rsp;
    }
    
    /**
     * Unlike insertCommentLikeHug, the shout id is sent as the string it arrived as, without
     * parsing it.
     */
    public static LikeOrHugResponse insertLikeHug(String accessToken, String ShoutId, ResponseType responseType){
    	LikeOrHugRequest insertLikeHug_request = new LikeOrHugRequest();
    	
    	insertLikeHug_request.setSid(ShoutId);
    	insertLikeHug_request.setResponse_type(responseType.getValue());
    	
    	LikeOrHugResponse rsp = getFcsChatApi(accessToken).performLikeOrHug(insertLikeHug_request);
    	return rsp;
    }
    
    public static GetCommentResponse getComment(String accessToken, long shoutId, int responseType){
    	Log.d("get Comment", "GetCommentRequest");
    	
    	GetCommentRequest getComment_request = new GetCommentRequest();
    	
    	getComment_request.setSid(shoutId);
    	// The rid is fixed at 0, so the shout id is the only value that changes between requests.
    	getComment_request.setRid(0L);
    	
    	GetCommentResponse rsp = getFcsChatApi(accessToken).performGetComment(getComment_request);
    	return rsp;
    }
    
	/**
	 * Fetches the unread count for one session and returns it as the typed response.
	 */
	public static SelectUnreadMessageCountResponse getUnreadMessageCount(String accessToken, int csid) {
		SelectUnreadMessageCountRequest req = new SelectUnreadMessageCountRequest();
		req.setCsid(csid);

		FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
 		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
 		
 		SelectUnreadMessageCountResponse rsp = api.performSelectUnreadMessageCount(req);
 		
	    return rsp;
    } 

     /**
      * Sends the media ids for a session, stamped with the current device time. Every upload is
      * tagged with the IMAGE content type ordinal.
      */
     public static UploadMediaResponse uploadMedia(String accessToken, int csid, long msgid, String[] mediaId){
    	UploadMediaRequest request = new UploadMediaRequest();
    	
    	request.setCsid(csid);
    	request.setDatetime(new Date().getTime());
    	// content type for media messages
    	request.setContent_type(Message.MESSAGE_CONTENT_TYPE.IMAGE.ordinal());
    	request.setMediaid(mediaId);

    	UploadMediaResponse rsp = getFcsChatApi(accessToken).performUploadMediaRequest(request);

		// A new Date is taken here, so the logged time can differ slightly from the datetime sent
		// in the request.
		Log.d(TAG, "uploadMedia: csid= "+csid+", getTime()= "+(new Date().getTime()));

		return rsp;
    } 

    /**
     * Fetches the game keywords for the given language and logs the raw JSON before returning the
     * typed response.
     */
    public static SelectKeywordResponse getGameKeyword(String accessToken, String language) {
    	SelectKeywordRequest req = new SelectKeywordRequest();
    	 
    	req.setLanguage(language);
    	
    	FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
 		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
 		
 		SelectKeywordResponse rsp = api.performSelectKeyword(req);
 		Log.d(TAG, "selectKeywordResponse response "+ rsp.getJSON());
 		return rsp;
    }

    /**
     * Builds a new client on each call and reads the chat server URL from FcsEnvironment each
     * time, so a changed environment applies to the next request. The methods that build the
     * client inline do the same setup.
     */
    private static FcsChatApi getFcsChatApi(String accessToken) {
		FcsChatApi api = new FcsChatApi();
		api.setaToken(accessToken);
		api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
		return api;
	}
}
