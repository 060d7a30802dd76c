/*
 * Static helpers used across the app, grouped by concern. Most of the logged-in user's data comes
 * from UserPreferences and LoggedInUser, while chat messages are never sent from here:
 * sendMessage, sendGift, sendMediaContent and sendMessageFromLoveGuru all go through queueMessage,
 * which writes a pending row to the local database and hands out strictly increasing send times
 * through the shared lastSendTime. The subscription helpers read the BillingProcessor held by
 * FcsApplication, and the ad helpers check the stored server ad switches before loading a banner
 * or interstitial.
 */
package com.lanronia.cinta.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.cylerex.json.FriendDetailsResponse;
import com.cylerex.json.GetFriendUserProfileResponse;
import com.cylerex.json.GetShoutDetailsResponse;
import com.cylerex.json.GetUserProfileResponse;
import com.cylerex.json2.GetChatSessionDetailResponse;
import com.cylerex.model.NormalDetail;
import com.cylerex.model.PurchaseResultDetail;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lanronia.cinta.FcsApplication;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.chat.conversation.SendMessageElementsModelClass;
import com.lanronia.cinta.common.FcsTestingDevices;
import com.lanronia.cinta.common.LastSyncUpdateAsyncTask;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.extras.FcsKeys;
import com.lanronia.cinta.inappbillingv3.InAppBillingConfig;
import com.lanronia.cinta.services.CreateChatSessionService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers shared by the whole app: text and date helpers, the logged-in user, permissions,
 * the local message queue that MessageSenderService empties, the subscription and quota gates,
 * and the ads.
 */
public class TaskUtils {
	private static final String TAG = "TaskUtils";

	/**
	 * Read once when the class loads, so a later change of the device's time zone is not seen by
	 * the formatters that use it.
	 */
	public static final TimeZone LOCAL_TIME_ZONE = TimeZone.getDefault();

	/** sendStatus of a message queued here and not yet accepted by the server. */
	public static final int SEND_STATUS_PENDING = Message.MESSAGE_STATUS.NOT_DELIVERED.ordinal();

	/**
	 * Preference key in the SP_AUTOBOOT file where the generated install id is kept.
	 */
	private static final String RANDOM_DEVICE_ID = "randomDeviceId";
	/**
	 * Preference key in the SP_AUTOBOOT file holding the last selected drawer item as an enum
	 * ordinal.
	 */
	private static final String SELECTED_DRAWER_ITEM = "selectedDrawerItem";
	private static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
	private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

	/**
	 * The last send time handed out by queueMessage; read and written only under the class lock.
	 */
	private static long lastSendTime = 0;

	// ------------------------------------------------------------------ text

	/**
	 * Null, blank and the JSON literal "null" count as empty.
	 */
	public static boolean isEmpty(String text) {
		// The text is trimmed before both checks, so "  NULL " counts as empty too.
		return text == null || text.trim().length() == 0 || text.trim().equalsIgnoreCase("null");
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * A null object or one with no keys counts as empty.
	 */
	public static boolean isEmpty(JSONObject jsonObject) {
		return jsonObject == null || jsonObject.length() == 0;
	}

	/**
	 * Two nulls are equal; one null and one value are not.
	 */
	public static boolean isEqual(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * Trims the ends and collapses each whitespace run to one space, e.g. "  a \n  b " becomes "a
	 * b".
	 */
	public static String customTrim(String text) {
		return text == null ? null : text.trim().replaceAll("\\s+", " ");
	}

	public static String removeBackslashFromString(String text) {
		// Every backslash is removed, not only those before quotes.
		return text == null ? null : text.replace("\\", "");
	}

	public static String getNameFromEmail(String email) {
		if (email == null)
			return "";
		int at = email.indexOf('@');
		// at > 0 keeps everything before the first '@'; without an '@', or with '@' first, the
		// whole string is returned, e.g. "@x" stays "@x".
		return at > 0 ? email.substring(0, at) : email;
	}

	public static boolean isValidEmail(String email) {
		// Matched after trimming, so surrounding spaces do not fail the check.
		return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Gives 32 lowercase hex digits; b & 0xff stops negative bytes from being sign-extended in the
	 * format. Any failure, including a null text, is caught and returns "".
	 */
	public static String toMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void showBundle(String title, Bundle bundle) {
		if (bundle == null) {
			Log.d(TAG, title + " bundle is null");
			return;
		}
		for (String key : bundle.keySet()) {
			Log.d(TAG, title + " " + key + " = " + bundle.get(key));
		}
	}

	/**
	 * Only checks that a regular file exists at the trimmed path; the file's content is not looked
	 * at.
	 */
	public static boolean isAnImage(String content) {
		return isNotEmpty(content) && new File(content.trim()).isFile();
	}

	public static boolean is_valid_uid(String uid) {
		return isNotEmpty(uid);
	}

	/**
	 * Unboxes each element, so a null in the list throws NullPointerException.
	 */
	public static int[] convertListToIntegerArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	// ------------------------------------------------------------------ dates

	public static long getCurrentSystemTime() {
		return System.currentTimeMillis();
	}

	public static String getDateInFormat(long timeInMillis, String format, TimeZone timeZone) {
		// A new formatter for each call, so no formatter instance is shared between threads;
		// Locale.US keeps digits and month names the same on every device.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(new Date(timeInMillis));
	}

	/**
	 * The date format of the event reports, e.g. "201804041046".
	 */
	public static String getDateInFormatforLastSync(Date date) {
		// Minute precision in the local zone; seconds are dropped.
		return getDateInFormat(date.getTime(), "yyyyMMddHHmm", LOCAL_TIME_ZONE);
	}

	/**
	 * Message times are milliseconds; shout post times are seconds (the shout id without its last
	 * four digits), so a value too small for milliseconds is read as seconds.
	 */
	public static String getTimeDifferenceFromNow(Context context, long time) {
		// 100,000,000,000 is the cutoff: e.g. 1,500,000,000 is taken as seconds and becomes
		// 1,500,000,000,000 ms, while millisecond times are already far above it.
		long timeInMillis = time < 100000000000L ? time * 1000 : time;
		// Whole minutes, truncated; a time in the future gives zero or a negative count and so
		// reads as "just now".
		long minutes = (getCurrentSystemTime() - timeInMillis) / 60000;
		if (minutes < 1)
			return context.getString(R.string.time_just_now);
		// Bands: 59 minutes reads as minutes, 60 as 1 hour, 1439 as 23 hours, 1440 as 1 day, and
		// from 10080 (a week) on the date is shown.
		if (minutes < 60)
			return context.getString(R.string.time_minutes_ago, minutes);
		if (minutes < 24 * 60)
			return context.getString(R.string.time_hours_ago, minutes / 60);
		if (minutes < 7 * 24 * 60)
			return context.getString(R.string.time_days_ago, minutes / (24 * 60));
		return getDateInFormat(timeInMillis, "dd MMM yyyy", LOCAL_TIME_ZONE);
	}

	// ------------------------------------------------------------------ device

	public static int dpToPx(float dp, Context context) {
		// The cast truncates, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 0 stands for an unknown version when the package cannot be found.
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both mean unavailable.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isInternetAvailable(Context context) {
		// Same check as isNetworkAvailable: a connected network, with no test that the server can
		// be reached.
		return isNetworkAvailable(context);
	}

	/**
	 * The install's id for the server; it needs no permission, since it is asked for at app start.
	 */
	public static String getDeviceId(Context context) {
		return randomDeviceId(context);
	}

	/**
	 * A random id made once and kept with the preferences that survive a log-out.
	 */
	public static String randomDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(UserPreferences.SP_AUTOBOOT, Context.MODE_PRIVATE);
		String deviceId = sp.getString(RANDOM_DEVICE_ID, null);
		if (deviceId == null) {
			// A type-4 UUID without its hyphens, so 32 hex characters.
			deviceId = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is on disk before it is returned and later
			// calls read the same value.
			sp.edit().putString(RANDOM_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	public static boolean isInstallAppIDNotExist(Context context) {
		// An id of 0 means the server has not given this install an id yet.
		return UserPreferences.getIaId(context) == 0;
	}

	public static List<String> getUserEmails(Context context) {
		List<String> emails = new ArrayList<>();
		// Keeps only account names that are valid email addresses, each one once, in the order the
		// accounts come.
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (isValidEmail(account.name) && !emails.contains(account.name))
				emails.add(account.name);
		}
		return emails;
	}

	/**
	 * brand: 1 = Xiaomi, 2 = LeTV, 3 = Huawei.
	 */
	public static void start_autostart_activity(Context context, int brand) {
		Intent intent = new Intent();
		// Each brand code picks that vendor's auto-start settings screen; any other code returns
		// without starting anything.
		if (brand == 1) {
			intent.setComponent(new ComponentName("com.miui.securitycenter",
					"com.miui.permcenter.autostart.AutoStartManagementActivity"));
		} else if (brand == 2) {
			intent.setComponent(new ComponentName("com.letv.android.letvsafe",
					"com.letv.android.letvsafe.AutobootManageActivity"));
		} else if (brand == 3) {
			intent.setComponent(new ComponentName("com.huawei.systemmanager",
					"com.huawei.systemmanager.optimize.process.ProtectActivity"));
		} else {
			return;
		}
		// NEW_TASK lets a non-Activity context start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ files

	private static File getPictureFolder() {
		// A folder named after the app inside the public Pictures directory; mkdirs returns false
		// when it already exists, which is ignored.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				AppConstant.APP_NAME);
		folder.mkdirs();
		return folder;
	}

	public static File getNewImageFileForCamera() {
		// Named by the current millisecond, so two calls in the same millisecond give the same
		// file.
		return new File(getPictureFolder(), "IMG_" + getCurrentSystemTime() + ".jpg");
	}

	public static String getFileName(String prefix) {
		// Same folder and millisecond naming as the camera file, with the caller's prefix in
		// front, e.g. "prefix_<millis>.jpg".
		return new File(getPictureFolder(), prefix + "_" + getCurrentSystemTime() + ".jpg").getAbsolutePath();
	}

	// ------------------------------------------------------------------ permissions

	/**
	 * Request codes as AppConstant names them: 1 storage, 2 camera, 3 contacts, 4 camera and
	 * storage.
	 */
	private static String[] getPermissions(int requestCode) {
		switch (requestCode) {
			case AppConstant.PERMISSION_CODE_STORAGE:
				return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
			case AppConstant.PERMISSION_CODE_CAMERA:
				return new String[]{Manifest.permission.CAMERA};
			case AppConstant.PERMISSION_CODE_CONTACT:
				return new String[]{Manifest.permission.READ_CONTACTS};
			case AppConstant.PERMISSION_CODE_CAMERA_AND_STORAGE:
				return new String[]{Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
			default:
				// Unknown codes map to no permissions.
				return new String[0];
		}
	}

	public static boolean isPermissionAllowed(Context context, int requestCode) {
		// Any one missing permission fails the check; an unknown code has none to check and so
		// counts as allowed.
		for (String permission : getPermissions(requestCode)) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public static void checkAndApplyPermission(Activity activity, int requestCode) {
		if (!isPermissionAllowed(activity, requestCode)) {
			// Asks only when something is missing; the answer comes to the activity's permission
			// callback with the same request code.
			ActivityCompat.requestPermissions(activity, getPermissions(requestCode), requestCode);
		}
	}

	// ------------------------------------------------------------------ countries

	public static ArrayList<String> getAllCountries() {
		// English display names of all ISO country codes, with empty names and duplicates dropped,
		// then sorted alphabetically.
		ArrayList<String> countries = new ArrayList<>();
		for (String code : Locale.getISOCountries()) {
			String name = getCountryNameByCode(code);
			if (isNotEmpty(name) && !countries.contains(name))
				countries.add(name);
		}
		Collections.sort(countries);
		return countries;
	}

	public static String getCountryCode(String countryName) {
		for (String code : Locale.getISOCountries()) {
			// A linear scan that ignores case; a null or unknown name matches nothing and returns
			// "".
			if (getCountryNameByCode(code).equalsIgnoreCase(countryName))
				return code;
		}
		return "";
	}

	public static String getCountryNameByCode(String countryCode) {
		if (isEmpty(countryCode))
			return "";
		// The code is trimmed and uppercased first, so " my " and "MY" give the same name.
		return new Locale("", countryCode.trim().toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
	}

	/**
	 * The drawing game's languages as ConversationFragment lists them, to the keys the server's
	 * word lists use.
	 */
	public static String getKeyFromLanguage(String language) {
		if ("Bahasa Melayu".equalsIgnoreCase(language))
			return "ms";
		if ("Indonesia".equalsIgnoreCase(language))
			return "id";
		// Any other value, null included, falls back to "en".
		return "en";
	}

	// ------------------------------------------------------------------ the logged-in user

	public static String getLoggedInUserQrc(Context context) {
		return UserPreferences.getQrCode(context);
	}

	/**
	 * True when the id is the logged-in user's email or QR code.
	 */
	public static boolean isLoggedInUserEmail(String email) {
		// Matches ignoring case against both the stored email and the QR code.
		if (isEmpty(email))
			return false;
		try {
			LoggedInUser loggedInUser = LoggedInUser.getInstance();
			return email.equalsIgnoreCase(loggedInUser.getEmail())
					|| email.equalsIgnoreCase(loggedInUser.getUserQRCode());
		} catch (Exception e) {
			// LoggedInUser has no context before the profile is loaded
			return false;
		}
	}

	private static String getLoggedInUserGender(Context context) {
		GetUserProfileResponse profile = UserPreferences.LoggedInUserInfo.getUserProfile(context);
		// No stored profile gives "", which the callers below read as not male and as unknown.
		return profile == null ? "" : profile.getGender();
	}

	public static boolean isLoggedInUserMale(Context context) {
		// Only "M", in either case, counts as male; empty or any other value gives false.
		return "M".equalsIgnoreCase(getLoggedInUserGender(context));
	}

	/**
	 * 1 = male, 2 = female, -1 = not known yet (no profile loaded).
	 */
	public static int get_logegdIn_user_gender(Context context) {
		String gender = getLoggedInUserGender(context);
		if (isEmpty(gender))
			return -1;
		// Any non-empty value other than "M" counts as female.
		return "M".equalsIgnoreCase(gender) ? 1 : 2;
	}

	public static ArrayList<String> loadInterest(Context context, JSONArray interestList) {
		ArrayList<String> interests = new ArrayList<>();
		// A null array gives an empty list; missing items come back from optString as "" and are
		// dropped, as are "null" strings.
		for (int i = 0; interestList != null && i < interestList.length(); i++) {
			String interest = interestList.optString(i);
			if (isNotEmpty(interest))
				interests.add(interest);
		}
		return interests;
	}

	public static void setUserJustLoginFlag(Context context, boolean loggedIn) {
		UserPreferences.setUserJustLoginFlag(context, loggedIn);
	}

	/**
	 * Removes what belongs to the previous user: preferences and the local database.
	 */
	public static void clearUserInfo(Context context) {
		// Preferences are cleared first, then the local database.
		UserPreferences.clearUserInfo(context);
		DBRequestHandler.clearDatabase();
	}

	public static boolean clearPreviousSavedSearchResults(Context context) {
		// Saving an empty result replaces the stored search; the return value is whatever the save
		// reports.
		return UserPreferences.saveSearchResult(context, "");
	}

	public static void saveNavigationDrawerSelectedItem(Context context, FcsKeys.DRAWER_ITEMS item) {
		// The enum's ordinal is stored, so reordering FcsKeys.DRAWER_ITEMS changes which item a
		// saved value means.
		context.getSharedPreferences(UserPreferences.SP_AUTOBOOT, Context.MODE_PRIVATE).edit()
				.putInt(SELECTED_DRAWER_ITEM, item.ordinal()).apply();
	}

	public static void lastSyncUpdateForNormalDetails(Context context, String eventName) {
		// The event report is sent asynchronously; this returns at once.
		new LastSyncUpdateAsyncTask(context, new NormalDetail(eventName)).execute();
	}

	// ------------------------------------------------------------------ users from server data

	/**
	 * A search row ("qrC") or a match row ("friendid") handed to the conversation page.
	 */
	public static User getUserFromJson(String json) {
		User user = new User();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// "qrC" wins when present; otherwise "friendid" is used, or "" if that is missing too.
			// A parse failure returns the user with no fields set apart from the empty defaults.
			user.setEmail(jsonObject.has("qrC") ? jsonObject.getString("qrC") : jsonObject.optString("friendid"));
			user.setNickName(jsonObject.optString("nn"));
			user.setPhotoToken(jsonObject.optString("iToken"));
			user.setAge(jsonObject.optInt("age"));
			user.setGender(jsonObject.optString("sex"));
			user.setUserJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static User getUserFromFriendDetailResponse(FriendDetailsResponse response) {
		User user = new User();
		user.setNickName(response.getNickname());
		user.setPhotoToken(response.getPicture());
		// The raw JSON is kept even when parsing it fails below, in which case email, gender and
		// age stay unset.
		user.setUserJson(response.getJSON());
		try {
			JSONObject jsonObject = new JSONObject(response.getJSON());
			user.setEmail(jsonObject.optString("qrcode"));
			user.setGender(jsonObject.optString("gender"));
			user.setAge(jsonObject.optInt("age"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static User getUserFromFriendUserProfileResponse(GetFriendUserProfileResponse response) {
		User user = new User();
		user.setEmail(response.getQrcode());
		user.setNickName(response.getNickname());
		user.setPhotoToken(response.getPhotosection());
		user.setGender(response.getGender());
		user.setAge(response.getAge());
		user.setAboutMe(response.getAboutme());
		user.setUserJson(response.getJSON());
		return user;
	}

	public static boolean isValidShoutDetailsResponse(GetShoutDetailsResponse response) {
		// A null response or one with empty JSON is invalid.
		return response != null && isNotEmpty(response.getJSON());
	}

	// ------------------------------------------------------------------ chat

	public static boolean chatSessionHasDetails(ChatSession chatSession) {
		// A session needs both a name and a member id before it counts as having details.
		return chatSession != null && isNotEmpty(chatSession.getName()) && isNotEmpty(chatSession.getMemberId());
	}

	/**
	 * The session as the chat session list gives it, read from the detail answer.
	 */
	public static ChatSession getChatSessionFromResponse(GetChatSessionDetailResponse response) {
		ChatSession chatSession = new ChatSession();
		try {
			JSONObject jsonObject = new JSONObject(response.getJSON());
			// csid is required and read first, so a missing csid throws before any field is set
			// and an empty session is returned; the other fields are optional.
			chatSession.setId(jsonObject.getInt("csid"));
			chatSession.setLastMsgId(jsonObject.optLong("lastmsgid"));
			chatSession.setLastUnreadMsg(jsonObject.optString("lastunreadmesssage"));
			chatSession.setTime(jsonObject.optString("datecreated"));
			chatSession.setName(jsonObject.optString("name"));
			// Commas are stripped from the member id and the token, e.g. "abc," becomes "abc".
			chatSession.setMemberId(jsonObject.optString("friendid").replaceAll(",", ""));
			chatSession.setCsToken(jsonObject.optString("chatsessiontoken").replaceAll(",", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return chatSession;
	}

	/**
	 * An item of the unread message list.
	 */
	public static Message getMessageFromJson(Context context, JSONObject json) throws JSONException {
		Message message = new Message();
		// mid, userid, csid, datetime and message are required and throw JSONException to the
		// caller; datetime is a string that must parse as a long.
		message.setMsgId(json.getLong("mid"));
		// The temp id equals the server id for received messages, matching how queued messages set
		// it.
		message.setTempMessageId(message.getMsgId());
		message.setUid(json.getString("userid"));
		message.setCsId(json.getInt("csid"));
		message.setTime(Long.parseLong(json.getString("datetime")));
		message.setMessage(json.getString("message"));
		int contentType = json.optInt("content_type");
		// An unknown content type, e.g. 99 or -1, falls back to the first content type.
		if (contentType < 0 || contentType >= Message.MESSAGE_CONTENT_TYPE.values().length)
			contentType = 0;
		message.setContentType(Message.MESSAGE_CONTENT_TYPE.values()[contentType]);
		message.setDrawKeyword(json.optString("keyword"));
		message.setDrawLanguage(json.optString("language"));
		message.setMessageData(json.toString());
		return message;
	}

	public static long getLastMessageID(Context context) {
		return UserPreferences.getLastMsgId(context);
	}

	public static void sendMessageUpdatedBroadcast(Context context) {
		// Sent as "data_changed" with this extra key set, so receivers can tell a message update
		// from other data changes.
		Intent intent = new Intent("data_changed");
		intent.putExtra("chat session message udpated", true);
		context.sendBroadcast(intent);
	}

	/**
	 * Puts the message in the local database as pending; MessageSenderService, which
	 * MainPageActivity keeps running, sends it. Until the server gives its id, the message id is
	 * the send time, so a pending message can be found by its session and time.
	 */
	private static void queueMessage(Context context, int csid, String content,
			Message.MESSAGE_CONTENT_TYPE contentType, String drawKeyword, String drawLanguage) {
		long sendTime;
		// The lock makes send times strictly increasing across threads: two sends in the same
		// millisecond 5000 get 5000 and 5001, so each pending message gets its own id.
		synchronized (TaskUtils.class) {
			sendTime = Math.max(getCurrentSystemTime(), lastSendTime + 1);
			lastSendTime = sendTime;
		}
		// The send time serves as both the message id and its time; the sender is the logged-in
		// user's QR code.
		Message message = new Message(content, sendTime, getLoggedInUserQrc(context), csid, "", sendTime,
				0, SEND_STATUS_PENDING, contentType, drawKeyword, drawLanguage);
		message.setTempMessageId(sendTime);
		DBRequestHandler.insertMessage(message);
	}

	public static void sendMessage(Context context, int csid, String text) {
		queueMessage(context, csid, text, Message.MESSAGE_CONTENT_TYPE.NORMAL, "", "");
	}

	public static void sendMessageFromLoveGuru(Context context, int csid, String text, boolean isFromMaleLoveGuru) {
		// The flag chooses between the two love-guru content types.
		queueMessage(context, csid, text, isFromMaleLoveGuru ? Message.MESSAGE_CONTENT_TYPE.MALE_LOVE_GURU
				: Message.MESSAGE_CONTENT_TYPE.FEMALE_LOVE_GURU, "", "");
	}

	/**
	 * content is the local path of the picture; MessageSenderService uploads it first.
	 */
	public static void sendMediaContent(Context context, int csid, String content, String drawKeyword,
			String drawLanguage, Message.MESSAGE_CONTENT_TYPE contentType) {
		queueMessage(context, csid, content, contentType, drawKeyword, drawLanguage);
	}

	public static void sendGift(Context context, int csid, String giftImageToken) {
		queueMessage(context, csid, giftImageToken, Message.MESSAGE_CONTENT_TYPE.GIFT, "", "");
	}

	/**
	 * Sends the text to every newly registered user kept locally: in the existing chat with that
	 * user, or in a new chat that CreateChatSessionService opens. Each message passes the send
	 * check.
	 */
	public static void sendMessageToAllNewUser(Context context, String text) {
		// Runs over each stored new-user JSON row; a row that fails to parse is logged and
		// skipped.
		for (String json : DBRequestHandler.GetAllNewRegUser()) {
			try {
				JSONObject newUser = new JSONObject(json);
				String uid = newUser.getString("qrC");
				// context must be an Activity for this cast. When the check fails, return ends the
				// whole loop, so the offer shows once and no later user gets the text.
				if (!canSendMessage((Activity) context, newUser.optString("sex")))
					return;
				// With an existing chat the text is queued straight into that session.
				if (DBRequestHandler.isUserExistInChatTable(uid)) {
					sendMessage(context, DBRequestHandler.getChatSessionBy(uid).getId(), text);
					continue;
				}
				SendMessageElementsModelClass messageElements = new SendMessageElementsModelClass();
				messageElements.setMessageType(FcsKeys.MESSAGE_TYPE.NORMAL_MESSAGE);
				messageElements.setChatText(text);
				Intent intent = new Intent(context, CreateChatSessionService.class);
				intent.putExtra("subject", newUser.optString("nn"));
				intent.putExtra("uids", uid);
				intent.putExtra("chatSessionType", 3);
				intent.putExtra("imageToken", newUser.optString("iToken"));
				intent.putExtra("messageElements", messageElements);
				// Without a chat, the service gets the user's nickname, uid, image token and the
				// message elements to open the chat and send the text.
				context.startService(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// ------------------------------------------------------------------ subscription and quotas

	/**
	 * The send check: a message goes out while the subscription or the free quota allows it;
	 * otherwise the subscription offer is shown and nothing is sent.
	 */
	public static boolean canSendMessage(Activity activity, String gender) {
		// The gender is only logged; the decision below does not use it.
		Log.d(TAG, "canSendMessage to gender " + gender);
		// A free message or an active allowance passes; FreeMessageAndPostChecker decides which.
		if (FreeMessageAndPostChecker.canSendFreeMessage(activity))
			return true;
		ViewUtils.showSubscriptionToChatAlertDialog(activity);
		return false;
	}

	public static boolean canSendShoutComment(AppCompatActivity activity) {
		// Same gate as canSendMessage, for shout comments, and it shows the same offer when
		// refused.
		if (FreeMessageAndPostChecker.canSendFreeShoutComment(activity))
			return true;
		ViewUtils.showSubscriptionToChatAlertDialog(activity);
		return false;
	}

	/**
	 * The first subscription of InAppBillingConfig.subcribedItems that billing reports as bought,
	 * or null.
	 */
	public static String getSubscribedItemCode(BillingProcessor billingProcessor) {
		// The array order decides which code wins when several are subscribed.
		for (String itemCode : InAppBillingConfig.subcribedItems) {
			if (billingProcessor.isSubscribed(itemCode))
				return itemCode;
		}
		return null;
	}

	/**
	 * 0 = no subscription, 1 = the first plan, 2 = the second plan.
	 */
	public static int subscribedItemPlan(Activity activity) {
		String itemCode = getSubscribedItemCode(FcsApplication.getBillingProcessor(activity));
		// The plan number is the position plus one, e.g. the second entry gives 2; a null code
		// matches nothing and gives 0.
		for (int i = 0; i < InAppBillingConfig.subcribedItems.length; i++) {
			if (InAppBillingConfig.subcribedItems[i].equals(itemCode))
				return i + 1;
		}
		return 0;
	}

	public static SkuDetails getSubscriptionAmount(Activity activity, String itemCode) {
		// Store listing details for one subscription item, as the billing processor returns them.
		return FcsApplication.getBillingProcessor(activity).getSubscriptionListingDetails(itemCode);
	}

	/**
	 * Starts the store's subscription flow. When billing refuses to start it, the purchase is
	 * reported as failed.
	 */
	public static void subscribeItem(Activity activity, String itemCode) {
		// Billing is set up first, since subscribe needs an initialized processor.
		ViewUtils.initializeBillingIfNotInitialized(activity);
		if (FcsApplication.getBillingProcessor(activity).subscribe(activity, itemCode))
			return;
		// A refused start is reported like any failed purchase: result "fail", the item code, the
		// current time, and empty order id and token.
		PurchaseResultDetail resDetail = new PurchaseResultDetail();
		resDetail.setResult("fail");
		resDetail.setPackageId(itemCode);
		resDetail.setPurchaseDate(getDateInFormatforLastSync(new Date()));
		resDetail.setgOrderId("");
		resDetail.setGoogleToken("");
		new LastSyncUpdateAsyncTask(activity, resDetail).execute();
	}

	// ------------------------------------------------------------------ ads

	public static AdRequest getAdRequestBuilder() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// Each testing device is added on every build, so ads requested with this object on those
		// devices are test ads.
		for (String deviceId : FcsTestingDevices.getDevices()) {
			builder.addTestDevice(deviceId);
		}
		return builder.build();
	}

	/**
	 * Whether the server's ad switches (stored by MainPageActivity) turn AdMob ads of this type
	 * ("banner", "interstitial") on; never while the user has a subscription.
	 */
	private static boolean isAdmobOn(Context context, String adType) {
		// The static flag is checked first; when it is off, the stored switches are never read.
		if (!MainPageActivity.CAN_SHOW_ADS)
			return false;
		try {
			// The stored switches are parsed on every call; an empty or unparsable value lands in
			// the catch and gives false.
			JSONArray switches = new JSONArray(UserPreferences.getAdRelatedInfo(context));
			for (int i = 0; i < switches.length(); i++) {
				JSONObject adSwitch = switches.getJSONObject(i);
				// The first entry with this ad type and the admob provider decides, and only
				// status 1 turns ads on.
				if (adType.equals(adSwitch.optString("adtype")) && "admob".equals(adSwitch.optString("provider")))
					return adSwitch.optInt("status") == 1;
			}
		} catch (JSONException e) {
			Log.d(TAG, "no ad switches yet");
		}
		return false;
	}

	/**
	 * A banner in the container where banners are switched on; the container stays hidden until
	 * an ad has loaded.
	 */
	public static void showAdmobBannerAd(AppCompatActivity activity, final ViewGroup adContainer, int adPlace) {
		if (adContainer == null)
			return;
		// The container is cleared and hidden before the switch check, so a switched-off banner
		// leaves nothing showing.
		adContainer.removeAllViews();
		adContainer.setVisibility(View.GONE);
		Log.d(TAG, "showAdmobBannerAd place " + adPlace);
		if (!isAdmobOn(activity, "banner"))
			return;
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.SMART_BANNER);
		// Smart banner size with the fixed banner unit id.
		adView.setAdUnitId(BANNER_AD_UNIT_ID);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shown only on a successful load, so a failed load keeps the container hidden.
				adContainer.setVisibility(View.VISIBLE);
			}
		});
		adContainer.addView(adView);
		adView.loadAd(FcsApplication.getAdRequest());
	}

	public static void showAdmobInterstitialAd(Context context, int adPlace) {
		Log.d(TAG, "showAdmobInterstitialAd place " + adPlace);
		if (!isAdmobOn(context, "interstitial"))
			return;
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shown the moment it loads; if loading fails nothing is shown and no retry is
				// made.
				interstitialAd.show();
			}
		});
		interstitialAd.loadAd(FcsApplication.getAdRequest());
	}
}
