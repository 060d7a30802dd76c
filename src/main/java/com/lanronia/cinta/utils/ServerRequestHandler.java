/*
 * Each server call is a static method that copies its arguments into a request object, gets a
 * fresh FcsApi aimed at the app server's URL with the given access token, and returns that call's
 * typed response. Four calls (sign-in, sign-up, password reset and image update) pass a null
 * token. signUp, blockUser and deleteShout turn their response into a JSONObject through
 * toJSONObject, and the advert list alone goes to the chat server through FcsChatApi.
 */
package com.lanronia.cinta.utils;

import android.content.Context;
import android.util.Log;

import com.cylerex.json.AdsSwitchingRequest;
import com.cylerex.json.AdsSwitchingResponse;
import com.cylerex.json.BlockUserRequest;
import com.cylerex.json.DeleteShoutRequest;
import com.cylerex.json.EditShoutRequest;
import com.cylerex.json.EditShoutResponse;
import com.cylerex.json.FcsApi;
import com.cylerex.json.FcsResponse;
import com.cylerex.json.FindFriendsRequest;
import com.cylerex.json.FindFriendsResponse;
import com.cylerex.json.FindNewUsersRequest;
import com.cylerex.json.FindNewUsersResponse;
import com.cylerex.json.FriendDetailsRequest;
import com.cylerex.json.FriendDetailsResponse;
import com.cylerex.json.GetAllGiftDetailsRequest;
import com.cylerex.json.GetAllGiftDetailsResponse;
import com.cylerex.json.GetFriendInterestRequest;
import com.cylerex.json.GetFriendInterestResponse;
import com.cylerex.json.GetFriendUserProfileRequest;
import com.cylerex.json.GetFriendUserProfileResponse;
import com.cylerex.json.GetIaIdRequest;
import com.cylerex.json.GetImageRequest;
import com.cylerex.json.GetPaymentIdRequest;
import com.cylerex.json.GetPaymentIdResponse;
import com.cylerex.json.GetPointHistoryRequest;
import com.cylerex.json.GetPointHistoryResponse;
import com.cylerex.json.GetShoutDetailsRequest;
import com.cylerex.json.GetShoutDetailsResponse;
import com.cylerex.json.GetShoutListRequest;
import com.cylerex.json.GetShoutListResponse;
import com.cylerex.json.GetTotalPointBalanceRequest;
import com.cylerex.json.GetTotalPointBalanceResponse;
import com.cylerex.json.GetUserProfileRequest;
import com.cylerex.json.GetUserProfileResponse;
import com.cylerex.json.GetVerificationCodeRequest;
import com.cylerex.json.GetVerificationCodeResponse;
import com.cylerex.json.GetVerifiedPointRedemptionRequest;
import com.cylerex.json.GetVerifiedPointRedemptionResponse;
import com.cylerex.json.InstallAppResponse;
import com.cylerex.json.IntroRequest;
import com.cylerex.json.IntroResponse;
import com.cylerex.json.LastSyncUpdateRequest;
import com.cylerex.json.LastSyncUpdateResponse;
import com.cylerex.json.PostShoutRequest;
import com.cylerex.json.PostShoutResponse;
import com.cylerex.json.ReportAbuseRequest;
import com.cylerex.json.ReportAbuseResponse;
import com.cylerex.json.ResetUserPasswordRequest;
import com.cylerex.json.ResetUserPasswordResponse;
import com.cylerex.json.SetPaymentDoneRequest;
import com.cylerex.json.SetPaymentDoneResponse;
import com.cylerex.json.SignInRequest;
import com.cylerex.json.SignInResponse;
import com.cylerex.json.SignUpRequest;
import com.cylerex.json.TopicRequest;
import com.cylerex.json.TopicResponse;
import com.cylerex.json.UpdateUserProfileRequest;
import com.cylerex.json.UpdateUserProfileResponse;
import com.cylerex.json.getImageResponse;
import com.cylerex.json2.AdvertRequest;
import com.cylerex.json2.AdvertResponse;
import com.cylerex.json2.FcsChatApi;
import com.cylerex.model.SyncRequestDetail;
import com.lanronia.cinta.environment.FcsEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking calls to the app server, each building its request and handing it to FcsApi.
 */
public class ServerRequestHandler {
    /**
     * The fully qualified class name, so log lines name the package as well.
     */
    private static final String TAG = ServerRequestHandler.class.getName();

    /**
     * The password is sent exactly as given; nothing here hashes it. The stored GCM registration
     * id goes along so the server can tie this sign-in to the device's push id.
     */
    public static SignInResponse signIn(String email, String md5Password, Context context) {
        SignInRequest request = new SignInRequest();
        request.setEmail(email);
        request.setPassword(md5Password);
        request.setGcmid(UserPreferences.getGcmRegistrationId(context));
        SignInResponse rsp = getFcsApi(null).performSignIn(request);
        // Reads the result code off the response for the log, so this line assumes performSignIn
        // returned an object.
        Log.d(TAG, "signIn result=" + rsp.getResult());
        return rsp;
    }

    /**
     * Copies the user's fields one by one into the request, with the device id and the stored GCM
     * id added.
     */
    public static JSONObject signUp(User user, String md5Password, Context context, String deviceId) {
        SignUpRequest request = new SignUpRequest();
        request.setEmail(user.getEmail());
        request.setPassword(md5Password);
        request.setNickname(user.getNickName());
        request.setGender(user.getGender());
        request.setInterestin(user.getIntestIn());
        request.setBirthdate(user.getBirthDate());
        request.setCc(user.getUserCountryCode());
        request.setDeviceid(deviceId);
        request.setGcmid(UserPreferences.getGcmRegistrationId(context));
        // The typed response is kept only as JSON; a response whose JSON cannot be parsed yields
        // null here.
        return toJSONObject(getFcsApi(null).performSignUp(request));
    }

    public static ResetUserPasswordResponse resetUserPassword(String email) {
        ResetUserPasswordRequest request = new ResetUserPasswordRequest();
        request.setEmail(email);
        return getFcsApi(null).performResetUserPassword(request);
    }

    /**
     * Only the device id is sent; the token marks whose install it is.
     */
    public static InstallAppResponse getIaId(String accessToken, String deviceId) {
        GetIaIdRequest request = new GetIaIdRequest();
        request.setDeviceid(deviceId);
        return getFcsApi(accessToken).performGetIaId(request);
    }

    /**
     * The sync detail goes out as the JSON string its getJSON produces, next to the install id and
     * the app and OS versions.
     */
    public static LastSyncUpdateResponse lastSyncUpdate(String accessToken, String nickName, int iaid,
                                                        String appVersion, String osVersion, SyncRequestDetail detail) {
        LastSyncUpdateRequest request = new LastSyncUpdateRequest();
        request.setNickname(nickName);
        request.setIaid(iaid);
        request.setAppversion(appVersion);
        request.setOsversion(osVersion);
        request.setDetail(detail.getJSON());
        return getFcsApi(accessToken).performLastSyncUpdate(request);
    }

    /**
     * The request is empty: the access token alone tells the server whose profile to return.
     */
    public static GetUserProfileResponse getUserProfileResponse(String accessToken) {
        return getFcsApi(accessToken).performGetUserProfile(new GetUserProfileRequest());
    }

    public static UpdateUserProfileResponse updateUserProfile(String accessToken, String nickName, String aboutMe) {
        UpdateUserProfileRequest request = new UpdateUserProfileRequest();
        request.setNickname(nickName);
        request.setAboutme(aboutMe);
        return getFcsApi(accessToken).performUpdateUserProfile(request);
    }

    /**
     * Both friend calls send only the uid and differ in the endpoint and the response type.
     */
    public static GetFriendUserProfileResponse getFriendUserProfileResponse(String accessToken, String friendUid) {
        GetFriendUserProfileRequest request = new GetFriendUserProfileRequest();
        request.setUid(friendUid);
        return getFcsApi(accessToken).performGetFriendUserProfile(request);
    }

    public static FriendDetailsResponse getFriendDetails(String accessToken, String friendUid) {
        FriendDetailsRequest request = new FriendDetailsRequest();
        request.setUid(friendUid);
        return getFcsApi(accessToken).performFriendDetails(request);
    }

    /**
     * common is passed through unchanged as the request's common field.
     */
    public static GetFriendInterestResponse getFrenInterest(String accessToken, String friendUid, int common) {
        GetFriendInterestRequest request = new GetFriendInterestRequest();
        request.setUid(friendUid);
        request.setCommon(common);
        return getFcsApi(accessToken).performGetFriendInterest(request);
    }

    /**
     * The block result comes back as JSON, or null when it cannot be parsed.
     */
    public static JSONObject blockUser(String accessToken, String friendUid) {
        BlockUserRequest request = new BlockUserRequest();
        request.setUid(friendUid);
        return toJSONObject(getFcsApi(accessToken).performBlockUser(request));
    }

    /**
     * The time goes as the string the caller built; no formatting happens here.
     */
    public static ReportAbuseResponse getReportAbuseResponse(String accessToken, String qrCode, String accusedUid,
                                                             int csid, String complaint, String time) {
        ReportAbuseRequest request = new ReportAbuseRequest();
        request.setQrcode(qrCode);
        request.setAccuseduid(accusedUid);
        request.setCsid(csid);
        request.setComplaint(complaint);
        request.setDatetime(time);
        return getFcsApi(accessToken).performReportAbuse(request);
    }

    /**
     * The intro and topic calls both send the friend's uid and differ in the endpoint they hit.
     */
    public static IntroResponse getLoveguruInfoResponse(String accessToken, String friendUid) {
        IntroRequest request = new IntroRequest();
        request.setUid(friendUid);
        return getFcsApi(accessToken).performIntro(request);
    }

    public static TopicResponse getLoveguruTopicResponse(String accessToken, String friendUid) {
        TopicRequest request = new TopicRequest();
        request.setUid(friendUid);
        return getFcsApi(accessToken).performTopic(request);
    }

    /**
     * The coordinates, the paging offset and the filter with its key are copied into the request
     * unchanged.
     */
    public static FindFriendsResponse findAllFrenRequest(String accessToken, double latitude, double longitude,
                                                         int offset, String filter, String filterKey) {
        FindFriendsRequest request = new FindFriendsRequest();
        request.setLat(latitude);
        request.setLng(longitude);
        request.setOffset(offset);
        request.setFilter(filter);
        request.setFilterkey(filterKey);
        return getFcsApi(accessToken).performFindFriends(request);
    }

    /**
     * The last time saved in preferences goes out as lasttime, so the server is asked relative to
     * that stored value.
     */
    public static FindNewUsersResponse findAllNewUserRequest(Context context, String accessToken) {
        FindNewUsersRequest request = new FindNewUsersRequest();
        request.setLasttime(UserPreferences.getNewRegLastTime(context));
        return getFcsApi(accessToken).performFindNewUsers(request);
    }

    /**
     * lastShoutId, fetchType and genPref go out as given; paging and filtering are decided by the
     * caller and the server.
     */
    public static GetShoutListResponse getUserShoutList(String email, String lastShoutId, String accessToken,
                                                        int fetchType, int genPref) {
        GetShoutListRequest request = new GetShoutListRequest();
        request.setEmail(email);
        request.setLastshoutid(lastShoutId);
        request.setFetchtype(fetchType);
        request.setGenpref(genPref);
        return getFcsApi(accessToken).performGetShoutList(request);
    }

    /**
     * Only the shout id is sent to fetch its details.
     */
    public static GetShoutDetailsResponse getShoutDetails(String shoutId, String accessToken) {
        GetShoutDetailsRequest request = new GetShoutDetailsRequest();
        request.setSid(shoutId);
        return getFcsApi(accessToken).performGetShoutDetails(request);
    }

    /**
     * The delete result comes back as JSON, or null when it cannot be parsed.
     */
    public static JSONObject deleteShout(String shoutId, String accessToken) {
        DeleteShoutRequest request = new DeleteShoutRequest();
        request.setSid(shoutId);
        return toJSONObject(getFcsApi(accessToken).performDeleteShout(request));
    }

    public static PostShoutResponse postShout(String shoutText, String accessToken) {
        PostShoutRequest request = new PostShoutRequest();
        request.setContent(shoutText);
        return getFcsApi(accessToken).performPostShout(request);
    }

    /**
     * Unlike postShout, editing also sends the shout id alongside the new text.
     */
    public static EditShoutResponse editShout(String shoutId, String shoutText, String accessToken) {
        EditShoutRequest request = new EditShoutRequest();
        request.setSid(shoutId);
        request.setContent(shoutText);
        return getFcsApi(accessToken).performEditShout(request);
    }

    public static GetAllGiftDetailsResponse getAllGiftDetails(String accessToken) {
        return getFcsApi(accessToken).performGetAllGiftDetails(new GetAllGiftDetailsRequest());
    }

    /**
     * Sends the phone number with the code the user entered.
     */
    public static GetVerifiedPointRedemptionResponse getVerifiedPointRedemption(String accessToken, String msisdn, String code) {
        GetVerifiedPointRedemptionRequest request = new GetVerifiedPointRedemptionRequest();
        request.setMsisdn(msisdn);
        request.setCode(code);
        return getFcsApi(accessToken).performGetVerifiedPointRedemption(request);
    }

    /**
     * Sends only the phone number.
     */
    public static GetVerificationCodeResponse getVerificationCode(String accessToken, String msisdn) {
        GetVerificationCodeRequest request = new GetVerificationCodeRequest();
        request.setMsisdn(msisdn);
        return getFcsApi(accessToken).performGetVerificationCode(request);
    }

    /**
     * Asks for a payment id for one product id before a purchase is reported.
     */
    public static GetPaymentIdResponse getPaymentId(String accessToken, String productId) {
        GetPaymentIdRequest request = new GetPaymentIdRequest();
        request.setProductid(productId);
        return getFcsApi(accessToken).performGetPaymentId(request);
    }

    /**
     * Reports a purchase by the payment id with the store's order id and purchase token.
     */
    public static SetPaymentDoneResponse setPaymentDone(String accessToken, String paymentId, String orderId, String purchaseToken) {
        SetPaymentDoneRequest request = new SetPaymentDoneRequest();
        request.setPaymentid(paymentId);
        request.setOrderid(orderId);
        request.setPurchasetoken(purchaseToken);
        return getFcsApi(accessToken).performSetPaymentDone(request);
    }

    public static GetTotalPointBalanceResponse getTotalPointBalance(String accessToken) {
        return getFcsApi(accessToken).performGetTotalPointBalance(new GetTotalPointBalanceRequest());
    }

    public static GetPointHistoryResponse getPointHistory(String accessToken) {
        return getFcsApi(accessToken).performGetPointHistory(new GetPointHistoryRequest());
    }

    /**
     * Sent without a token; both uids travel in the request body.
     */
    public static getImageResponse getImageUpdate(String myUid, String friendUid) {
        GetImageRequest request = new GetImageRequest();
        request.setMyuid(myUid);
        request.setFrienduid(friendUid);
        return getFcsApi(null).performGetImage(request);
    }

    public static AdsSwitchingResponse getAdsSwitchingResponse(String accessToken) {
        return getFcsApi(accessToken).performAdsSwitching(new AdsSwitchingRequest());
    }

    /**
     * Builds its own FcsChatApi against the chat server URL instead of going through getFcsApi,
     * which always targets the app server.
     */
    public static AdvertResponse getAdverterListResponse(String accessToken) {
        FcsChatApi api = new FcsChatApi();
        api.setaToken(accessToken);
        api.setUrl(FcsEnvironment.getAppEnvironment().getChatServerUrl());
        return api.performAdvert(new AdvertRequest());
    }

    /**
     * The token is appended directly after "picture/" with no separator added, so the base URL
     * must already end with a slash.
     */
    public static String getPictureLink(String token) {
        return FcsEnvironment.getAppEnvironment().getAppServerUrl() + "picture/" + token;
    }

    /**
     * A new FcsApi for each call, so no api object or token is shared between calls made at the
     * same time.
     */
    private static FcsApi getFcsApi(String accessToken) {
        FcsApi api = new FcsApi();
        api.setaToken(accessToken);
        api.setUrl(FcsEnvironment.getAppEnvironment().getAppServerUrl());
        return api;
    }

    /**
     * Only JSONException is caught; a parse failure is logged and gives null, so callers of
     * signUp, blockUser and deleteShout must check for null.
     */
    private static JSONObject toJSONObject(FcsResponse rsp) {
        try {
            return new JSONObject(rsp.getJSON());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
