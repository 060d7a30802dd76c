/*
 * Stores and reads the app's per-user settings and cached server data in two private
 * SharedPreferences files: the main "aiaiuserInfo" file and the "autoboot" file. Every method
 * opens the file it needs on each call, so the class keeps no fields of its own beyond key names.
 * The nested LoggedInUserInfo groups profile fields and rebuilds profile objects from the JSON
 * cached under USER_INFO_JSON. clearUserInfo and clearUserPreferences empty only the main file, so
 * what lives in the autoboot file survives them. That covers the GCM registration id, the
 * auto-boot flag, the rating prompt, the server date, the free-use counts and IA_ID. Most writers
 * call commit, which writes synchronously, while some use apply, which writes in the background.
 */
package com.lanronia.cinta.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.cylerex.json.GetFriendUserProfileResponse;
import com.cylerex.json.GetUserProfileResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.UserStatus;
import com.lanronia.cinta.extras.FcsKeys;

import java.util.Map;

public class UserPreferences {

	static final String TAG = "UserPreferences";

	/**
	 * Key for the raw friends-profile JSON; it is written by saveFriendsInfoJSON and read back by
	 * getFriendsInfoJSON and getFriendsProfile.
	 */
	private static final String FRIENDS_INFO_JSON = "FRIENDS_INFO_JSON";
	/**
	 * Boolean kept in the main file, so clearing user info resets it to false even though the
	 * registration id itself stays in the autoboot file.
	 */
	private static final String IS_GCM_REGISTERED_KEY = "gcmRegistrationDone";
	private static final String POINTS_TOTAL = "points_total";

	/*-------User information related keys--------*/
	public static final String LOGGED_IN = "logged_in";
	public static final String A_TOKEN = "aToken";
	public static final String EMAIL = "email";
	public static final String IMAGE_PATH = "photosection";
	public static final String NICK_NAME = "nickname";
	public static final String QR_CODE = "userQrCode";
	/**
	 * Holds the logged-in user's profile as JSON text; LoggedInUserInfo.saveUserProfile writes it
	 * and getUserProfile, getQrCode and getLoggedInUserNickName parse it.
	 */
	public static final String USER_INFO_JSON = "USER_INFO_JSON";
	public static final String COUNTRY_CODE = "countrycode";
	public static final String PROFILE_PIC_TOKEN = "profilePictureToken";
	public static final String COVER_PIC_TOKEN = "coverPictureToken";


	public static final String MSISDN = "msisdn";
	public static final String AUTO_BOOT = "auto_boot";
	public static final String GOOGLE_PLAY_RATE_PROMPT = "google_play_rate";
	public static final String LOVEGURU_ENABLED = "LOVEGURU_ENABLED";
	public static final String ACTIVE_CHAT_SESSION = "activeChatSession";
	/**
	 * Stored as the int ordinal of UserStatus, not as the enum name.
	 */
	private static final String USER_STATUS = "userStatus";
	/**
	 * Used by setAppVersion as the stored value, not as a key; the version string itself becomes
	 * the key.
	 */
	public static final String APP_VERSION = "AppVersion";

	public static final String lASTPURCHASE_ITEM_ID = "pointid";

	/*-------Search criteria Related keys----------*/
	public static final String SEARCH_GENDER = "SEARCH_GENDER";
	public static final String SEARCH_DISTANCE = "SEARCH_DISTANCE";
	public static final String SEARCH_AGE_MIN = "SEARCH_AGE_MIN";
	public static final String SEARCH_AGE_MAX = "SEARCH_AGE_Max";
	private static final String SEARCH_RESULTS = "SearchResults";

	/**
	 * This key and the next one live in the autoboot file, not the main one.
	 */
	private static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
	private static final String APP_VERSION_ON_GCM_REGISTER = "appVersion";
	private static final String QUESTION_SHOWED_DATE = "questionShowedDate";
	private static final String PUSH_NOTIFICATION_ENABLED = "PUSH_NOTIFICATION_ENABLED";

	public static final String OPEN_GAME_PAGE = "OPEN_GAME_PAGE";
	private static final String DRAWN_IMAGE_PATH = "DRAWN_IMAGE_PATH";
	private static final String DRAWN_LANGUAGE = "DRAWN_LANGUAGE";
	private static final String DRAWN_IMAGE_KEYWORD = "DRAWN_IMAGE_KEYWORD";
	private static final String DRAWN_IMAGE_FRIENDUID = "DRAWN_IMAGE_FRIENDUID";
	/**
	 * Name of the second preferences file; AUTO_BOOT, the key with a similar name, is a boolean
	 * stored inside that file.
	 */
	public static final String SP_AUTOBOOT = "autoboot";
	private static final String NEW_REG_LAST_QUERY_TIME = "NEW_REG_LAST_QUERY_TIME";
	public static final String LASTSHOUTIDFROMLIST = "lastshoutidfromlist";
	public static final String LASTSHOUTUNIQUEID="lastshoutid";
	public static final String IA_ID="iaid";
	public static final String LASTMSGUNIQUEID="lastmsgiduserpref";
	public static final String LASTMSGUNIQUEIDFROMPERI="lastmsgid";
	public static final String NOTIFICATION_COUNTER="notificationcounter";
	public static final String AD_RELATED_INFO="adrelatedinfo";
	public static final String CURRENT_DATE_FROM_SERVER = "CurrentDateFromServer";
	public static final String FREE_MESSAGE_NO = "FREE_MESSAGE_NO";
	public static final String FREE_SHOUT_NO = "FREE_SHOUT_NO";
	public static final String FREE_SHOUT_COMMENT_NO = "FREE_SHOUT_COMMENT_NO";




	/**
	 * Writes synchronously with commit so a read right after sees the token; with Android's
	 * editor, saving a null token removes the key, which makes isTokenSet return false.
	 */
	public static void saveToken(Context context, String aToken) {
		Log.d(TAG, "Token saved");

		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();

		editor.putString(A_TOKEN, aToken);
		editor.commit();
	}

	public static String getToken(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		String token = sp.getString(A_TOKEN, null);
		return token;
	}

	/**
	 * Checks only whether the key exists, not whether the token is non-empty; an empty string
	 * still counts as set.
	 */
	public static Boolean isTokenSet(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.contains(A_TOKEN);
	}

	public static void saveUserStatus(Context context, UserStatus userStatus) {
		Log.d(TAG, "saveUserStatus userstatus= " + userStatus);
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();

		// The ordinal is stored, so the mapping in getUserStatus(int) must match the enum order: 0
		// reads back as INCOMPLETE and 1 as COMPLETE.
		editor.putInt(USER_STATUS, userStatus.ordinal());
		editor.commit();
	}

	public static UserStatus getUserStatus(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		int status = sp.getInt(USER_STATUS, 0); // failing safe to incomplete.
		return getUserStatus(status);
	}

	/**
	 * Turns a stored number back into a status; any number other than 0 or 1, for example a stored
	 * 5, falls through to INCOMPLETE.
	 */
	private static UserStatus getUserStatus(int status) {
		switch (status) {
		case 0:
			return UserStatus.INCOMPLETE;
		case 1:
			return UserStatus.COMPLETE;
		}

		return UserStatus.INCOMPLETE; // failing safe to incomplete.
	}

	/**
	 * Same read as getUserStatus(Context), but it answers only whether the result is COMPLETE; a
	 * missing key gives 0 and so returns false.
	 */
	public static Boolean isUserStatusComplete(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		int status = sp.getInt(USER_STATUS, 0); // failing safe to incomplete.
		return (UserStatus.COMPLETE == getUserStatus(status));
	}

	public static void saveCurrentLocation(Context context, double lat, double lon) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();
		// Coordinates are stored as decimal strings built by concatenation, so lat 51.5 is saved
		// as "51.5".
		e.putString(FcsKeys.LATITIUD_KEY, lat + "");
		e.putString(FcsKeys.LONGITUDE_KEY, lon + "");
		e.commit();
	}

	public static Double[] getCurrentLatLon(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// When no location was saved, the default "0" parses to 0.0, so the caller gets {0.0, 0.0}
		// rather than null.
		double lat = Double.parseDouble(sp.getString(FcsKeys.LATITIUD_KEY, "0"));
		double lon = Double.parseDouble(sp.getString(FcsKeys.LONGITUDE_KEY, "0"));
		Double[] d = { lat, lon };
		return d;
	}

	public static void saveEmail(Context context, String email) {
		Log.d(TAG, "saveEmail: " + email);
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();

		editor.putString(EMAIL, email);
		editor.commit();
	}

	/**
	 * Uses the literal key "passcode" rather than a constant; getPasscode, removePasscode and
	 * isPasscodeSet must keep the same spelling.
	 */
	public static void savePasscode(Context context, String passcode) {
		Log.d(TAG, "savePasscode");
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();

		editor.putString("passcode", passcode);
		editor.commit();
	}

	public static String getPasscode(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString("passcode", null);
	}
	
	public static void removePasscode(Context context){
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();
		editor.remove("passcode");		
		editor.commit();
	}

	public static boolean isPasscodeSet(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.contains("passcode");
	}

	/**
	 * Returns null when no email was saved, unlike LoggedInUserInfo.getEmail, which reads the same
	 * key but defaults to "".
	 */
	public static String getEmail(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(EMAIL, null);
	}

	public static void saveTotalPoint(Context context, int points) {
		Log.d(TAG, "save point " + points);
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();

		editor.putInt(POINTS_TOTAL, points);
		editor.commit();
	}

	public static int getTotalPoint(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(POINTS_TOTAL, 0);
	}

	/**
	 * The three criteria are stored as given, without parsing or range checks; the caller supplies
	 * the distance and age bounds as text.
	 */
	public static void saveSearchCriteria(Context context, String dist, String min, String max) {
		SharedPreferences sp = getSharedPreferences(context);
		// The gender stored is the opposite of the logged-in user's, so a male user searches for
		// "F" and anyone else searches for "M".
		String gender =TaskUtils.isLoggedInUserMale(context)?"F":"M";
		Editor editor = sp.edit();

		editor.putString(SEARCH_GENDER, gender); // m/f
		editor.putString(SEARCH_DISTANCE, dist);
		editor.putString(SEARCH_AGE_MIN, min);
		editor.putString(SEARCH_AGE_MAX, max);
		editor.commit();
	}

	/**
	 * Reads from the autoboot file and returns "" rather than null when no id has been saved.
	 */
	public static String getGcmRegistrationId(Context context) {
		String savedRegId = getAutoBootSharedPreferences(context).getString(GCM_REGISTRATION_ID, "");
		return savedRegId;
	}

	public static void saveGcmRegistrationId(Context context, String registrationId) {
		SharedPreferences sp = getAutoBootSharedPreferences(context);
		int appVersion = TaskUtils.getAppVersion(context);
		Log.i(TAG, "Saving gcmRegistrationId on app version " + appVersion);
		Editor editor = sp.edit();
		editor.putString(GCM_REGISTRATION_ID, registrationId);
		// Records the app version the id was obtained under, next to the id itself, in the same
		// commit.
		editor.putInt(APP_VERSION_ON_GCM_REGISTER, appVersion);
		editor.commit();
	}

	public static void setIsGcmRegisteredToFcServer(Context context, Boolean registrationDone) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(IS_GCM_REGISTERED_KEY, registrationDone);
		editor.commit();
	}

	public static boolean isGcmRegisteredToFcServer(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(IS_GCM_REGISTERED_KEY, false);
	}

	public static void setPushNotification(Context context, Boolean enabled) {
		SharedPreferences sp = getSharedPreferences(context);
		Log.i(TAG, "push notification on.");
		Editor editor = sp.edit();
		editor.putBoolean(PUSH_NOTIFICATION_ENABLED, enabled);
		editor.commit();
	}

	/**
	 * Defaults to false, so push notifications count as off until setPushNotification has stored a
	 * value.
	 */
	public static Boolean isPushNotificationOn(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(PUSH_NOTIFICATION_ENABLED, false);
	}

	/**
	 * Returns every entry in the main file, not only the SEARCH_ keys, so callers must pick the
	 * search values out of the map themselves.
	 */
	public static Map<String, ?> getSearchCriteria(Context context) {

		SharedPreferences sp = getSharedPreferences(context);

		return sp.getAll();

	}

	/**
	 * Reads the "photosection" key; nothing in this class writes it, and it returns null when
	 * absent.
	 */
	public static String getProfilePic(Context context) {
		SharedPreferences sp = getSharedPreferences(context);

		return sp.getString(IMAGE_PATH, null);
	}

	/**
	 * Always returns a response object: when nothing is cached, setJSON receives "", unlike
	 * LoggedInUserInfo.getUserProfile, which returns null for empty JSON.
	 */
	public static GetFriendUserProfileResponse getFriendsProfile(Context context) {
		String json = getFriendsInfoJSON(context);
		GetFriendUserProfileResponse profileResponse = new GetFriendUserProfileResponse();
		profileResponse.setJSON(json);
		return (profileResponse);
	}

	public static String getUserInfoJSON(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(USER_INFO_JSON, null);
	}

	/**
	 * Defaults to "" rather than null, which is the value getFriendsProfile passes on when nothing
	 * is cached.
	 */
	public static String getFriendsInfoJSON(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(FRIENDS_INFO_JSON, "");
	}

	public static void saveFriendsInfoJSON(Context context, String friendsInfoJSON) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();
		e.putString(FRIENDS_INFO_JSON, friendsInfoJSON);
		e.commit();
	}

	/**
	 * Wipes every key in the main file, including the token, passcode, status and profile JSON,
	 * while the autoboot file is left untouched.
	 */
	public static void clearUserInfo(Context context) {
		Log.d(TAG, "clearUserInfo ok");
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		
		// Writes the current version marker back after the clear, so isVersionUpdated still
		// returns false for this version after logout.
		setAppVersion(context, context.getResources().getString(R.string.app_version));
	}

	/**
	 * Same clear as clearUserInfo but without restoring the version marker, so the next
	 * isVersionUpdated call for the current version returns true.
	 */
	public static void clearUserPreferences(Context context) {
		Log.d(TAG, "clearUserInfo ok");
		SharedPreferences sp = getSharedPreferences(context);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns true when no key named after the given version exists; for example, after
	 * setAppVersion(ctx, "2.3"), this returns false for "2.3" and true for "2.4".
	 */
	public static boolean isVersionUpdated(Context context, String version) {
		Log.d(TAG, "Fresh installation " + version);
		SharedPreferences sp = getSharedPreferences(context);
		return !sp.contains(version);

	}

	public static void setAppVersion(Context context, String version) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();

		// The version string is the key and the constant "AppVersion" is the value;
		// isVersionUpdated checks only that the key exists.
		e.putString(version, APP_VERSION);
		e.commit();

	}

	/**
	 * Main file for nearly all keys; MODE_PRIVATE keeps it readable only by this app's uid.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("aiaiuserInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Separate file that clearUserInfo and clearUserPreferences do not touch, so values stored
	 * here outlive a logout.
	 */
	private static SharedPreferences getAutoBootSharedPreferences(Context context) {
		return context.getSharedPreferences(SP_AUTOBOOT, Context.MODE_PRIVATE);
	}

	public static void setActiveChatSessionId(Context context, int sessionId) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();

		e.putInt(ACTIVE_CHAT_SESSION, sessionId);
		e.commit();
	}

	/**
	 * Returns -1 when no session id has been stored.
	 */
	public static int getActiveChatSessionId(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getInt(ACTIVE_CHAT_SESSION, -1);
	}

	/**
	 * Getters here default to "" rather than null; the setters each commit a single key to the
	 * main file.
	 */
	public static class LoggedInUserInfo {

		public static void setEmail(Context context, String email) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(EMAIL, email);
			e.commit();
		}

		/**
		 * Reads the same EMAIL key as UserPreferences.getEmail but returns "" instead of null when
		 * it is missing.
		 */
		public static String getEmail(Context context) {
			SharedPreferences sp = getSharedPreferences(context);
			return sp.getString(EMAIL, "");
		}

		public static void setCountryCode(Context context, String countryCode) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(COUNTRY_CODE, countryCode);
			e.commit();
		}

		public static String getCountryCode(Context context) {
			SharedPreferences sp = getSharedPreferences(context);
			return sp.getString(COUNTRY_CODE, "");
		}

		public static void setQRCode(Context context, String qrcode) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(QR_CODE, qrcode);
			e.commit();
		}

		public static String getQRCode(Context context) {
			SharedPreferences sp = getSharedPreferences(context);
			return sp.getString(QR_CODE, "");
		}

		public static void setName(Context context, String nickName) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(NICK_NAME, nickName);
			e.commit();
		}

		public static String getName(Context context) {
			SharedPreferences sp = getSharedPreferences(context);
			return sp.getString(NICK_NAME, "");
		}

		public static void setProfilePictureToken(Context context, String token) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(PROFILE_PIC_TOKEN, token);
			e.commit();
		}

		public static String getProfilePictureToken(Context context) {
			SharedPreferences sp = getSharedPreferences(context);
			return sp.getString(PROFILE_PIC_TOKEN, "");
		}

		public static void setCoverPictureToken(Context context, String token) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(COVER_PIC_TOKEN, token);
			e.commit();
		}

		public static String getCoverPictureToken(Context context) {
			SharedPreferences sp = getSharedPreferences(context);
			return sp.getString(COVER_PIC_TOKEN, "");
		}

		/**
		 * Stores the response's JSON text, replacing any earlier profile; getUserProfile rebuilds
		 * a response from this text.
		 */
		public static void saveUserProfile(Context context, GetUserProfileResponse userProfileResponse) {
			SharedPreferences sp = getSharedPreferences(context);
			Editor e = sp.edit();
			e.putString(UserPreferences.USER_INFO_JSON, userProfileResponse.getJSON());
			e.commit();
		}

		public static GetUserProfileResponse getUserProfile(Context context) {
			String json = getUserInfoJSON(context);
			Log.d(TAG, "profile response in sting: " + json);
			// An empty or missing cache gives null here, so callers such as getUser, getQrCode and
			// getLoggedInUserNickName check for null before use.
			if (TaskUtils.isEmpty(json)) {
				return null;
			} else {
				GetUserProfileResponse profileResponse = new GetUserProfileResponse();
				profileResponse.setJSON(json);
				return (profileResponse);
			}

		}

		/**
		 * Builds a User from the cached profile and returns null when no profile is cached.
		 */
		public static User getUser(Context context) {
			GetUserProfileResponse userProfileResponse = LoggedInUserInfo.getUserProfile(context);

			if (userProfileResponse == null) {
				return (null);
			}

			User user = new User();
			user.setEmail(userProfileResponse.getEmail());
			user.setNickName(userProfileResponse.getNickname());
			user.setPhotoToken(userProfileResponse.getPhotosection());

			// The fields set from here on sit inside the try; if any getter or interest loading
			// throws, the stack trace is printed and the partly filled user is still returned.
			try {
				user.setAboutMe(userProfileResponse.getAboutme());
				user.setGender(userProfileResponse.getGender());
				user.setInterestList(TaskUtils.loadInterest(context, userProfileResponse.getInterestlist()));
				user.setIntestIn(userProfileResponse.getInterestin());
				// The photosection value is used twice, once as the photo token above and again as
				// the image path here.
				user.setmImagePath(userProfileResponse.getPhotosection());

			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return user;
		}

		public static void setUserStatus(Context context, int status) {
			// The int is used as an index into UserStatus.values(), so a value outside the enum's
			// range throws ArrayIndexOutOfBoundsException before anything is saved.
			saveUserStatus(context, UserStatus.values()[status]);
		}
	}

	public static void setMsisdn(Context context, String msisdn) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();

		e.putString(MSISDN, msisdn);
		e.commit();
	}

	public static String getMsisdn(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(MSISDN, "");
	}

	/**
	 * Checks key presence only, so an empty MSISDN stored earlier still counts as set, while
	 * getMsisdn returns "" both when it is empty and when it is absent.
	 */
	public static boolean isMsidnSet(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.contains(MSISDN);
	}

	/**
	 * Chains edit, putString and commit in one statement; getLasPurchasedItem returns null until
	 * this has run.
	 */
	public static void saveLasPurchasedItem(Context context, String pointid) {
		getSharedPreferences(context).edit().putString(lASTPURCHASE_ITEM_ID, pointid).commit();
	}

	public static String getLasPurchasedItem(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(lASTPURCHASE_ITEM_ID, null);
	}

	public static void setQuestionShowedForDate(Context context, long dateInMillis) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();

		e.putLong(QUESTION_SHOWED_DATE, dateInMillis);
		e.commit();
	}

	/**
	 * Returns 0 when no date was stored; the value is whatever millisecond count the caller passed
	 * in.
	 */
	public static Long getQuestionShowedForDate(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(QUESTION_SHOWED_DATE, 0L);
	}

	public static void setUserJustLoginFlag(Context context, boolean loggedIn) {
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(LOGGED_IN, loggedIn);
		e.commit();
	}

	/**
	 * The contains check and the false default give the same result as getBoolean alone: false
	 * when the flag was never set.
	 */
	public static boolean isUserJustLoginFlag(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		if (sp.contains(LOGGED_IN)) {
			return sp.getBoolean(LOGGED_IN, false);
		}
		return false;
	}

	/**
	 * Returns the result of commit, which is true when the write reached storage and false when it
	 * did not.
	 */
	public static boolean saveSearchResult(Context context, String results) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		Log.d(TAG, "NewSearchFragment saveSearchResult=" + results);
		return sharedPreferences.edit().putString(SEARCH_RESULTS, results).commit();
	}

	public static String getSearchResult(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		// Reads the stored results once for the log and again for the return value, both with ""
		// as the default.
		Log.d(TAG, "NewSearchFragment getSearchResult=" + sharedPreferences.getString(SEARCH_RESULTS, ""));
		return sharedPreferences.getString(SEARCH_RESULTS, "");
	}

	public static void setOpenGamePage(Context context, boolean open) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putBoolean(OPEN_GAME_PAGE, open).commit();
	}

	public static Boolean getIsOpenGamePage(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(OPEN_GAME_PAGE, false);
	}

	public static void setNewRegLastTime(Context context, long time) {
		SharedPreferences sp = getSharedPreferences(context);

		// Written with apply, so the value is visible to reads in this process right away while
		// the disk write happens in the background.
		sp.edit().putLong(NEW_REG_LAST_QUERY_TIME, time).apply();
	}

	public static long getNewRegLastTime(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(NEW_REG_LAST_QUERY_TIME, 0);
	}

	/**
	 * The parameters arrive as keyword, path, language and friend uid, but they are stored under
	 * path, language, keyword and friend uid in turn; each put uses its own editor and apply.
	 */
	public static void setDrawnImageKeywordPath(Context context, String keyword, String drawnImagePath,
			String languagekey, String friendUid) {
		SharedPreferences sp = getSharedPreferences(context);
		sp.edit().putString(DRAWN_IMAGE_PATH, drawnImagePath).apply();
		sp.edit().putString(DRAWN_LANGUAGE, languagekey).apply();
		sp.edit().putString(DRAWN_IMAGE_KEYWORD, keyword).apply();
		sp.edit().putString(DRAWN_IMAGE_FRIENDUID, friendUid).apply();
	}

	/**
	 * This getter and the three after it return "" for any drawn-image value that
	 * setDrawnImageKeywordPath has not stored.
	 */
	public static String getDrawablePath(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(DRAWN_IMAGE_PATH, "");
	}

	public static String getDrawKeyword(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(DRAWN_IMAGE_KEYWORD, "");
	}

	public static String getDrawLanguageKey(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(DRAWN_LANGUAGE, "");
	}

	public static String getDrawFriendUid(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(DRAWN_IMAGE_FRIENDUID, "");
	}

	/**
	 * Reads the QR code from the cached profile JSON, not from the QR_CODE key that
	 * LoggedInUserInfo.setQRCode writes; it returns "" when no profile is cached.
	 */
	public static String getQrCode(Context context) {
		GetUserProfileResponse userProfile = UserPreferences.LoggedInUserInfo.getUserProfile(context);
		if (userProfile != null) {
			Log.d(TAG, "QR code=" + userProfile.getQrcode());
			return userProfile.getQrcode();
		}
		return "";
	}

	/**
	 * Takes the nickname from the cached profile JSON rather than the NICK_NAME key, and returns
	 * "" when no profile is cached.
	 */
	public static String getLoggedInUserNickName(Context context) {

		GetUserProfileResponse userProfile = UserPreferences.LoggedInUserInfo.getUserProfile(context);
		if (userProfile != null) {
			return userProfile.getNickname();
		}
		return "";
	}
	
	/**
	 * The last-id getters here all default to 0 when nothing is stored, and their setters write
	 * with apply.
	 */
	public static long getLastShoutId(Context context){
		return getSharedPreferences(context).getLong(LASTSHOUTUNIQUEID, 0);
	}
	
	public static void setLastShoutId(Context context, long lastShoutId){
		getSharedPreferences(context).edit().putLong(LASTSHOUTUNIQUEID, lastShoutId).apply();
	}
	
	/**
	 * Stored under LASTMSGUNIQUEIDFROMPERI ("lastmsgid"), a key separate from the one getLastMsgId
	 * reads.
	 */
	public static long getBlockedUserLastMsgId(Context context){
		return getSharedPreferences(context).getLong(LASTMSGUNIQUEIDFROMPERI, 0);
	}
	
	public static void setBlockedUserLastMsgId(Context context, long lastMsgId){
		getSharedPreferences(context).edit().putLong(LASTMSGUNIQUEIDFROMPERI, lastMsgId).apply();
	}
	
	public static long getLastMsgId(Context context){
		return getSharedPreferences(context).getLong(LASTMSGUNIQUEID, 0);
	}
	
	public static void setLastMsgId(Context context, long lastMsgId){
		getSharedPreferences(context).edit().putLong(LASTMSGUNIQUEID, lastMsgId).apply();
	}

	public static void setAdRelatedInfo(Context context, String adRelatedInfo){
		getSharedPreferences(context).edit().putString(AD_RELATED_INFO, adRelatedInfo).commit();
	}

	public static String getAdRelatedInfo(Context context){
		return getSharedPreferences(context).getString(AD_RELATED_INFO, "");
	}

	public static void setLastShoutIdFromList(Context context, String lastShoutId){
		getSharedPreferences(context).edit().putString(LASTSHOUTIDFROMLIST, lastShoutId).commit();
	}
	
	public static String getLastShoutIdFromList(Context context){
		return getSharedPreferences(context).getString(LASTSHOUTIDFROMLIST, null);
	} 
	
	/**
	 * Stores the counter as given; this class never adds to it, so any counting is done by the
	 * caller.
	 */
	public static void setNotificationCounter(Context context, long counter){
		getSharedPreferences(context).edit().putLong(NOTIFICATION_COUNTER, counter).commit();
	}

	public static long getNotificationCounter(Context context){
		return getSharedPreferences(context).getLong(NOTIFICATION_COUNTER, 0);
	}


	/**
	 * Can only set the flag to true; nothing here resets it, and since it lives in the autoboot
	 * file it stays set after user info is cleared.
	 */
	public static void setautobootpref(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		sharedPreferences.edit().putBoolean(AUTO_BOOT, true).apply();
	}

	public static boolean getautobootpref(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		return sharedPreferences.getBoolean(AUTO_BOOT, false);
	}

	/**
	 * Stores the caller's int in the autoboot file; the getter returns 0 when nothing is stored.
	 */
	public static void setgooglePlayRatePrompt(Context context, int rating)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		sharedPreferences.edit().putInt(GOOGLE_PLAY_RATE_PROMPT, rating).apply();
	}

	public static int getgooglePlayRatePrompt(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		return sharedPreferences.getInt(GOOGLE_PLAY_RATE_PROMPT, 0);
	}

	/**
	 * Unlike the other boolean flags here, this one defaults to true when the key is missing.
	 */
	public static Boolean isLoveGuruEnabled(Context context){
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(LOVEGURU_ENABLED, true); // enabled by default.
	}
	
	public static void setLoveGuruEnable(Context context, Boolean enable){
		SharedPreferences sp = getSharedPreferences(context);
		Editor e = sp.edit();
		e.putBoolean(LOVEGURU_ENABLED, enable);
		e.apply();
	}


	/**
	 * Kept in the autoboot file, so the last server date survives clearUserInfo; the getter
	 * returns 0 before the first store.
	 */
	public static void setCurrentDateFromServer(Context context, long date)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		sharedPreferences.edit().putLong(CURRENT_DATE_FROM_SERVER, date).apply();
	}

	public static long getCurrentDateFromServer(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		return sharedPreferences.getLong(CURRENT_DATE_FROM_SERVER, 0);
	}

	/**
	 * The free-message, free-shout and free-shout-comment counts are each a separate int in the
	 * autoboot file, written with apply and read back as 0 when absent.
	 */
	public static void setFreeMsgNo(Context context, int data)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		sharedPreferences.edit().putInt(FREE_MESSAGE_NO, data).apply();
	}

	public static int getFreeMsgNo(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		return sharedPreferences.getInt(FREE_MESSAGE_NO, 0);
	}


	public static void setFreeShoutNo(Context context, int data)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		sharedPreferences.edit().putInt(FREE_SHOUT_NO, data).apply();
	}


	public static int getFreeShoutNo(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		return sharedPreferences.getInt(FREE_SHOUT_NO, 0);
	}

	public static void setFreeShoutCommentNo(Context context, int data)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		sharedPreferences.edit().putInt(FREE_SHOUT_COMMENT_NO, data).apply();
	}

	public static int getFreeShoutCommentNo(Context context)
	{
		SharedPreferences sharedPreferences = getAutoBootSharedPreferences(context);
		return sharedPreferences.getInt(FREE_SHOUT_COMMENT_NO, 0);
	}

	/**
	 * Also kept in the autoboot file, so logout and clearUserPreferences leave it in place;
	 * getIaId returns 0 when it is unset.
	 */
	public static void setIaId(Context context, int iaid)
	{
		SharedPreferences sp = getAutoBootSharedPreferences(context);
		Editor e = sp.edit();

		e.putInt(IA_ID, iaid);
		e.apply();
	}

	public static int getIaId(Context context)
	{
		SharedPreferences sp = getAutoBootSharedPreferences(context);
		return sp.getInt(IA_ID, 0);
	}

}
