/*
 * Follows the same pattern as FcsApi for chat sessions, messages, comments, likes, keywords and
 * adverts. It holds its own url and token, so it needs its own setUrl and setaToken calls,
 * separate from any FcsApi instance. Every method blocks until post returns.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsClient;

/**
 * Client of the chat server: each call POSTs its request to <url><call name>.
 */
public class FcsChatApi extends FcsClient {
    /**
     * The "csid" in the answer is an int, the same type the other chat requests send under that
     * key.
     */
    public CreateChatSessionResponse performCreateChatSession(CreateChatSessionRequest request) {
        return post("CreateChatSession", request, new CreateChatSessionResponse());
    }

    public GetChatSessionListResponse performGetChatSessionList(GetChatSessionListRequest request) {
        return post("GetChatSessionList", request, new GetChatSessionListResponse());
    }

    public GetChatSessionDetailResponse performGetChatSessionDetail(GetChatSessionDetailRequest request) {
        return post("GetChatSessionDetail", request, new GetChatSessionDetailResponse());
    }

    public MessageSubmitResponse performMessageSubmit(MessageSubmitRequest request) {
        return post("MessageSubmit", request, new MessageSubmitResponse());
    }

    public GetMessageResponse performGetMessage(GetMessageRequest request) {
        return post("GetMessage", request, new GetMessageResponse());
    }

    public GetUnreadMessageResponse performGetUnreadMessage(GetUnreadMessageRequest request) {
        return post("GetUnreadMessage", request, new GetUnreadMessageResponse());
    }

    public UpdateLastMessageStatusResponse performUpdateLastMessageStatus(UpdateLastMessageStatusRequest request) {
        return post("UpdateLastMessageStatus", request, new UpdateLastMessageStatusResponse());
    }

    /**
     * Sends a single csid, while performMultipleDeleteChatSession posts the same request type
     * under another call name.
     */
    public DeleteChatSessionResponse performDeleteChatSession(DeleteChatSessionRequest request) {
        return post("DeleteChatSession", request, new DeleteChatSessionResponse());
    }

    /**
     * Shares both request and response types with performDeleteChatSession, and only the call name
     * differs. setCsidlist sends the ids as a JSON array of numbers.
     */
    public DeleteChatSessionResponse performMultipleDeleteChatSession(DeleteChatSessionRequest request) {
        return post("MultipleDeleteChatSession", request, new DeleteChatSessionResponse());
    }

    public InsertCommentResponse performInsertComment(InsertCommentRequest request) {
        return post("InsertComment", request, new InsertCommentResponse());
    }

    public LikeOrHugResponse performLikeOrHug(LikeOrHugRequest request) {
        return post("LikeOrHug", request, new LikeOrHugResponse());
    }

    /**
     * The "commentlists" array comes back empty rather than null when the answer lacks it.
     */
    public GetCommentResponse performGetComment(GetCommentRequest request) {
        return post("GetComment", request, new GetCommentResponse());
    }

    public SelectUnreadMessageCountResponse performSelectUnreadMessageCount(SelectUnreadMessageCountRequest request) {
        return post("SelectUnreadMessageCount", request, new SelectUnreadMessageCountResponse());
    }

    /**
     * The call name keeps its "Request" suffix, so the address ends in "UploadMediaRequest".
     */
    public UploadMediaResponse performUploadMediaRequest(UploadMediaRequest request) {
        return post("UploadMediaRequest", request, new UploadMediaResponse());
    }

    /**
     * SelectKeywordResponse.printJSONArray renders "keywordlist" as text, giving "[]" when it is
     * absent.
     */
    public SelectKeywordResponse performSelectKeyword(SelectKeywordRequest request) {
        return post("SelectKeyword", request, new SelectKeywordResponse());
    }

    /**
     * AdvertRequest has no fields, so only the token, when set, is sent.
     */
    public AdvertResponse performAdvert(AdvertRequest request) {
        return post("Advert", request, new AdvertResponse());
    }
}
