/*
 * Binds each server call to a fixed call name and a fresh response subclass, then hands both to
 * the inherited post. A caller fills a request, sets url and token once on this client, and gets
 * back the filled response. Every method blocks until post finishes. Each call builds a new
 * response, so answers are never shared between calls, while url and token stay shared by all of
 * them. The call name must match the server's spelling exactly, including case.
 */
package com.cylerex.json;

/**
 * Client of the app server: each call POSTs its request to <url><call name>.
 */
public class FcsApi extends FcsClient {
    /**
     * The answer's "atoken", read by SignInResponse.getAtoken, uses the same key that post
     * attaches whenever setaToken holds a value. If a token is already set, this call carries it
     * as well.
     */
    public SignInResponse performSignIn(SignInRequest request) {
        return post("SignIn", request, new SignInResponse());
    }

    public SignUpResponse performSignUp(SignUpRequest request) {
        return post("SignUp", request, new SignUpResponse());
    }

    public ResetUserPasswordResponse performResetUserPassword(ResetUserPasswordRequest request) {
        return post("ResetUserPassword", request, new ResetUserPasswordResponse());
    }

    /**
     * Answers to "GetIaId" are read through InstallAppResponse, whose getIaid reads an int under
     * "iaid". LastSyncUpdateRequest.setIaid sends an int under that same key.
     */
    public InstallAppResponse performGetIaId(GetIaIdRequest request) {
        return post("GetIaId", request, new InstallAppResponse());
    }

    public LastSyncUpdateResponse performLastSyncUpdate(LastSyncUpdateRequest request) {
        return post("LastSyncUpdate", request, new LastSyncUpdateResponse());
    }

    public GetUserProfileResponse performGetUserProfile(GetUserProfileRequest request) {
        return post("GetUserProfile", request, new GetUserProfileResponse());
    }

    public GetFriendUserProfileResponse performGetFriendUserProfile(GetFriendUserProfileRequest request) {
        return post("GetFriendUserProfile", request, new GetFriendUserProfileResponse());
    }

    public FriendDetailsResponse performFriendDetails(FriendDetailsRequest request) {
        return post("FriendDetails", request, new FriendDetailsResponse());
    }

    public GetFriendInterestResponse performGetFriendInterest(GetFriendInterestRequest request) {
        return post("GetFriendInterest", request, new GetFriendInterestResponse());
    }

    /**
     * The response type adds no getters, so whether the block took effect is known only from
     * getResult, which is -1 when post failed.
     */
    public BlockUserResponse performBlockUser(BlockUserRequest request) {
        return post("BlockUser", request, new BlockUserResponse());
    }

    public ReportAbuseResponse performReportAbuse(ReportAbuseRequest request) {
        return post("ReportAbuse", request, new ReportAbuseResponse());
    }

    public IntroResponse performIntro(IntroRequest request) {
        return post("Intro", request, new IntroResponse());
    }

    public TopicResponse performTopic(TopicRequest request) {
        return post("Topic", request, new TopicResponse());
    }

    public FindFriendsResponse performFindFriends(FindFriendsRequest request) {
        return post("FindFriends", request, new FindFriendsResponse());
    }

    public FindNewUsersResponse performFindNewUsers(FindNewUsersRequest request) {
        return post("FindNewUsers", request, new FindNewUsersResponse());
    }

    /**
     * The "shoutlist" array comes back empty rather than null when absent, so callers can loop
     * over it without a check.
     */
    public GetShoutListResponse performGetShoutList(GetShoutListRequest request) {
        return post("GetShoutList", request, new GetShoutListResponse());
    }

    public GetShoutDetailsResponse performGetShoutDetails(GetShoutDetailsRequest request) {
        return post("GetShoutDetails", request, new GetShoutDetailsResponse());
    }

    public DeleteShoutResponse performDeleteShout(DeleteShoutRequest request) {
        return post("DeleteShout", request, new DeleteShoutResponse());
    }

    public PostShoutResponse performPostShout(PostShoutRequest request) {
        return post("PostShout", request, new PostShoutResponse());
    }

    /**
     * Uses the same "content" key as performPostShout and adds "sid" beside it.
     */
    public EditShoutResponse performEditShout(EditShoutRequest request) {
        return post("EditShout", request, new EditShoutResponse());
    }

    /**
     * The request carries no fields, so the body holds only the token, when set.
     */
    public GetAllGiftDetailsResponse performGetAllGiftDetails(GetAllGiftDetailsRequest request) {
        return post("GetAllGiftDetails", request, new GetAllGiftDetailsResponse());
    }

    public GetVerifiedPointRedemptionResponse performGetVerifiedPointRedemption(GetVerifiedPointRedemptionRequest request) {
        return post("GetVerifiedPointRedemption", request, new GetVerifiedPointRedemptionResponse());
    }

    public GetVerificationCodeResponse performGetVerificationCode(GetVerificationCodeRequest request) {
        return post("GetVerificationCode", request, new GetVerificationCodeResponse());
    }

    /**
     * The "paymentid" this answer yields is read under the same key that
     * SetPaymentDoneRequest.setPaymentid sends.
     */
    public GetPaymentIdResponse performGetPaymentId(GetPaymentIdRequest request) {
        return post("GetPaymentId", request, new GetPaymentIdResponse());
    }

    public SetPaymentDoneResponse performSetPaymentDone(SetPaymentDoneRequest request) {
        return post("SetPaymentDone", request, new SetPaymentDoneResponse());
    }

    public GetTotalPointBalanceResponse performGetTotalPointBalance(GetTotalPointBalanceRequest request) {
        return post("GetTotalPointBalance", request, new GetTotalPointBalanceResponse());
    }

    public GetPointHistoryResponse performGetPointHistory(GetPointHistoryRequest request) {
        return post("GetPointHistory", request, new GetPointHistoryResponse());
    }

    /**
     * The answer class is getImageResponse, whose getiToken reads "itoken" and gives "" when it is
     * absent.
     */
    public getImageResponse performGetImage(GetImageRequest request) {
        return post("GetImage", request, new getImageResponse());
    }

    /**
     * AdsSwitchingResponse.printJSONArray renders "adslist" as text, giving "[]" when the answer
     * lacks it.
     */
    public AdsSwitchingResponse performAdsSwitching(AdsSwitchingRequest request) {
        return post("AdsSwitching", request, new AdsSwitchingResponse());
    }

    /**
     * csid and gid travel as JSON numbers, and the answer's "msgid" is read as a long that is 0
     * when absent.
     */
    public SendGiftResponse performSendGift(SendGiftRequest request) {
        return post("SendGift", request, new SendGiftResponse());
    }

    public UpdateUserProfileResponse performUpdateUserProfile(UpdateUserProfileRequest request) {
        return post("UpdateUserProfile", request, new UpdateUserProfileResponse());
    }
}
