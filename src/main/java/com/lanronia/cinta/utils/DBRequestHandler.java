/*
 * Wraps the DBAdapter singleton in static methods that turn its Cursors into app objects (chat
 * sessions, messages, shouts, gifts, points, friend and visited profiles) or into booleans, counts
 * and id lists. A typical read asks DBAdapter.getInstance() for a cursor, guards it with
 * cursorHasRows or getCount, maps rows through a private helper such as getShoutFrom,
 * getMessageFromCursor or getGiftItem, and closes it in a finally block through closeIfNotNull.
 * Most writes forward object fields to the adapter and report true when it returns a positive row
 * id or count. Some reads also write: getShoutFrom may insert a friend profile row and
 * getChatSessionList deletes repeated sessions. Bulk updates and deletes pass the adapter one
 * string of ids such as "(3,7)".
 */
package com.lanronia.cinta.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylerex.json.GetFriendUserProfileResponse;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.chat.content.Message;
import com.lanronia.cinta.common.BuyPoint;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.common.Point;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.localdatabase.DBAdapter;
import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.visitedProfile.VisitedProfileItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DBRequestHandler {

	private static final String TAG = "DBRequestHandler";
	Context context;

	/**
	 * Hands back the adapter's cursor unclosed, so the caller owns it; getChatSessionList and
	 * deleteMessagesOlderThanThreeDays close it in their own finally blocks.
	 */
	public static Cursor getAllChatSession() {
		return DBAdapter.getInstance().getAllChatSessions();
	}

	public static Cursor getMessages(int chatSessionId) {
		return DBAdapter.getInstance().getMessagesByCsId(chatSessionId);
	}

	public static Cursor getAllMessages() {
		return DBAdapter.getInstance().getAllMessages();
	}

	/**
	 * Calls getCount on the cursor directly instead of going through cursorHasRows, so a null
	 * cursor raises an exception that the catch turns into false, the same answer as an empty
	 * result.
	 */
	public static boolean isChatSessionExist(int chatSessionId) {
		Cursor cursor = DBAdapter.getInstance().isChatSessionIdExist(
				"" + chatSessionId);
		try {
			if (cursor.getCount() <= 0)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeIfNotNull(cursor);
		}
		return true;
	}

	/**
	 * Reports true only when the session row exists and TaskUtils.chatSessionHasDetails accepts
	 * the ChatSession built from its first row; any exception while reading columns also yields
	 * false.
	 */
	public static boolean isChatSessionDetailExist(Context context,
			int chatSessionId) {
		Cursor cursor = DBAdapter.getInstance().getChatSession(chatSessionId);
		try {

			if (cursor.getCount() <= 0)
				return false;
			cursor.moveToFirst();
			// moveToFirst above is required because getChatSessionItem reads from the cursor's
			// current row and a fresh cursor sits before the first row.
			return TaskUtils.chatSessionHasDetails(getChatSessionItem(context,
					cursor));

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * Returns true both for a table with no rows and when counting fails, so callers treat an
	 * unreadable table as empty; chatSessionIsEmpty gives the same answer through cursorHasRows.
	 */
	public static boolean isEmptyChatSessionTable() {
		Cursor cursor = DBAdapter.getInstance().getAllChatSessions();
		try {
			if (cursor.getCount() <= 0)
				return true;

		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			closeIfNotNull(cursor);
		}
		return false;
	}

	public static boolean isUserExistInChatTable(String member) {
		Cursor cursor = DBAdapter.getInstance().isUserExistInChatTable(
				member + "");
		try {
			if (cursor.getCount() <= 0)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeIfNotNull(cursor);
		}
		return true;
	}

	/**
	 * Every read method here ends in this call, so each cursor is closed even when a mapping step
	 * throws or returns early.
	 */
	private static void closeIfNotNull(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * The adapter's row id is turned into a boolean: any positive id means the insert succeeded,
	 * while zero or a negative value (such as -1) gives false.
	 */
	public static boolean insertChatSessionData(ChatSession chatSession) {
		long rowId = DBAdapter.getInstance().insertChatSession(
				chatSession.getId(), chatSession.getLastMsgId(),
				chatSession.getMemberId(), chatSession.getName(),
				chatSession.getCsToken(), chatSession.getLastUnreadMsg(),
				chatSession.getTime());
		return rowId > 0 ? true : false;
	}

	public static boolean updateChatSessionData(ChatSession chatSession) {
		long rowId = DBAdapter.getInstance().updateChatSession(
				chatSession.getId(), chatSession.getLastMsgId(),
				chatSession.getMemberId(), chatSession.getName(),
				chatSession.getCsToken(), chatSession.getLastUnreadMsg(),
				chatSession.getTime());
		return rowId > 0 ? true : false;
	}

	/**
	 * Runs two queries: isChatSessionExist first, then a fresh cursor for the token, each closed
	 * separately. moveToNext steps from before the first row onto the first one; with no rows the
	 * method ends with null.
	 */
	public static String getChatSessionToken(int id) {
		if (!DBRequestHandler.isChatSessionExist(id))
			return null;
		Cursor cursor = getChatSessionCursor(id);
		try {
			if (!cursorHasRows(cursor))
				return null;
			if (cursor.moveToNext()) {
				return cursor.getString(cursor
						.getColumnIndex("chatSessionToken"));
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return null;
	}

	/**
	 * Same two-query pattern as getChatSessionToken, but reads the "name" column; returns null
	 * when the id is unknown or the row cannot be read.
	 */
	public static String getChatSessionNN(int id) {
		if (!DBRequestHandler.isChatSessionExist(id))
			return null;
		Cursor cursor = getChatSessionCursor(id);
		String nn = null;
		try {
			if (!cursorHasRows(cursor))
				return null;
			if (cursor.moveToNext())
				nn = cursor.getString(cursor
						.getColumnIndex("name"));
		} finally {
			closeIfNotNull(cursor);
		}
		return nn;
	}

	private static Cursor getChatSessionCursor(int id) {
		return DBAdapter.getInstance().getChatSession(id);
	}

	private static Cursor getChatSessionCursorBy(String membersId) {
		return DBAdapter.getInstance().getChatSessionBy(membersId);
	}

	/**
	 * Looks a session up by its members id string rather than by csId and fills id, token,
	 * lastMsgId, last unread message, members id and name from the first matching row; null when
	 * nothing matches.
	 */
	public static ChatSession getChatSessionBy(String membersId) {
		Cursor cursor = getChatSessionCursorBy(membersId);
		ChatSession chatSession = null;
		try {
			if (!cursorHasRows(cursor))
				return chatSession;
			if (cursor.moveToNext()) {
				chatSession = new ChatSession();
				chatSession.setId(cursor.getInt(cursor
						.getColumnIndex("csId")));
				chatSession
						.setCsToken(cursor.getString(cursor
								.getColumnIndex("chatSessionToken")));
				chatSession.setLastMsgId(cursor.getLong(cursor
						.getColumnIndex("lastMsgId")));
				chatSession
						.setLastUnreadMsg(cursor.getString(cursor
								.getColumnIndex("lastUnreadMessage")));
				chatSession.setMemberId(cursor.getString(cursor
						.getColumnIndex("membersId")));
				chatSession.setName(cursor.getString(cursor
						.getColumnIndex("name")));
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return chatSession;
	}

	/**
	 * Fills only id, token, lastMsgId and last unread message from the first row; member id and
	 * name are left as the new ChatSession's defaults. Returns null when no row is found.
	 */
	public static ChatSession getChatSession(int id) {
		Cursor cursor = getChatSessionCursor(id);
		ChatSession chatSession = null;
		try {
			if (!cursorHasRows(cursor))
				return chatSession;
			if (cursor.moveToNext()) {
				chatSession = new ChatSession();
				chatSession.setId(cursor.getInt(cursor
						.getColumnIndex("csId")));
				chatSession
						.setCsToken(cursor.getString(cursor
								.getColumnIndex("chatSessionToken")));
				chatSession.setLastMsgId(cursor.getLong(cursor
						.getColumnIndex("lastMsgId")));
				chatSession
						.setLastUnreadMsg(cursor.getString(cursor
								.getColumnIndex("lastUnreadMessage")));
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return chatSession;
	}

	/**
	 * Status and send status are stored as their decimal strings, and content type as the enum's
	 * ordinal, which getMessageFromCursor and addMessagesIntoList later use to index
	 * MESSAGE_CONTENT_TYPE.values().
	 */
	public static boolean insertMessage(Message message) {
		return DBAdapter.getInstance().insertMessage(message.getMsgId(),
				message.getUid(), message.getCsId(), message.getMessage(),
				message.getStatus() + "", message.getSendStatus() + "",
				message.getTime(), message.getContentType().ordinal(),
				message.getDrawKeyword(), message.getDrawLanguage(),
				message.getMessageData()) > 0 ? true : false;
	}

	/**
	 * The single status argument is written to both the status and the send-status columns.
	 * Keyword and language are parsed out of fullJson; if it is not valid JSON or lacks a key, an
	 * empty string is stored for that field.
	 */
	public static boolean insertMessage(long messageId, String uid, int csId,
			String message, String status, long time, int contentType,
			String fullJson) {
		return DBAdapter.getInstance().insertMessage(messageId, uid, csId,
				message, status, status, time, contentType,
				getKeywordFromMessageJson(fullJson),
				getLanguageFromMessageJson(fullJson), fullJson) > 0 ? true
				: false;
	}

	public static boolean insertUser(String email, String nickName,
			String photoToken, String userJson) {
		long rowId = DBAdapter.getInstance().insertUser(email, nickName,
				photoToken, userJson);
		if (rowId > 0) {
			return true;
		}
		return false;
	}

	public static boolean insertUser(User user) {
		long rowId = DBAdapter.getInstance().insertUser(user.getEmail(),
				user.getNickName(), user.getPhotoToken(), user.getUserJson());
		if (rowId > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The row's "userId" column is loaded into the User's email field, so user ids and emails are
	 * the same key here; isUserInDb and isUserExistInDbWithFullInfo pass an email as the id.
	 */
	public static User getUserById(String userId) {
		Cursor cursor = DBAdapter.getInstance().getUserById(userId);
		User user = null;
		try {
			if (!cursorHasRows(cursor))
				return user;
			if (cursor.moveToNext()) {
				user = new User();
				user.setEmail(cursor.getString(cursor
						.getColumnIndex("userId")));
				user.setNickName(cursor.getString(cursor
						.getColumnIndex("name")));
				user.setPhotoToken(cursor.getString(cursor
						.getColumnIndex("token")));
				user.setUserJson(cursor.getString(cursor
						.getColumnIndex("fullJSON")));
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return user;
	}

	public static boolean isUserInDb(String email) {
		return getUserById(email) != null;
	}

	/**
	 * A row alone is not enough: the stored user JSON must also pass TaskUtils.isNotEmpty, so a
	 * user saved without JSON counts as present for isUserInDb but not here.
	 */
	public static boolean isUserExistInDbWithFullInfo(String email) {
		User user = getUserById(email);
		return user != null && TaskUtils.isNotEmpty(user.getUserJson());
	}

	/**
	 * Either updates an existing shout after merging it with its cached row, or inserts it when
	 * the id is not yet stored. Any exception during the merge or update returns false, and the
	 * cursor is still closed.
	 */
	public static boolean insertOrUpdateShout(Shout shout) {
		// Backslashes are stripped from the text before it is compared or written, so both the
		// insert and update paths store the cleaned text.
		shout.setText(TaskUtils.removeBackslashFromString(shout.getText()));
		if (isShoutIdExistInDB(shout.getId())) {
			Cursor shoutCursor = DBAdapter.getInstance().getShoutDetailBy(
					shout.getId());
			try {
				if (cursorHasRows(shoutCursor)) {
					shoutCursor.moveToFirst();
					Shout dbCachedShout = getShoutFrom(shoutCursor);
					// Liked, hugged and approval state always come from the cached row, overriding
					// what the incoming shout carries.
					shout.setIsLiked(dbCachedShout.isLiked());
					shout.setIsHugged(dbCachedShout.isHugged());
					shout.setApprovalStatus(dbCachedShout.getApprovalStatus());
					// Counts keep the larger of cached and incoming values: a cached likeCount of
					// 5 against an incoming 3 stores 5, while an incoming 7 is kept as is.
					if (dbCachedShout.getCommentCount() > shout
							.getCommentCount())
						shout.setCommentCount(dbCachedShout.getCommentCount());
					if (dbCachedShout.getLikeCount() > shout.getLikeCount())
						shout.setLikeCount(dbCachedShout.getLikeCount());
					if (dbCachedShout.getHugCount() > shout.getHugCount())
						shout.setHugCount(dbCachedShout.getHugCount());

				}
				return DBAdapter.getInstance().updateShoutDetail(shout);
			} catch (Exception e) {
				return false;
			} finally {
				closeIfNotNull(shoutCursor);
			}

		}
		return DBAdapter.getInstance().insertShoutDetail(shout);
	}

	public static boolean updateShoutCommentNo(long shoutID, int commentNo) {
		return DBAdapter.getInstance().updateShoutCommentCount(shoutID,
				commentNo);
	}

	/**
	 * Returns true only when a new id row was inserted; for an id already stored it applies
	 * updatePartialShoutDetail and returns false, so callers can tell new shouts from refreshed
	 * ones.
	 */
	public static boolean insertShoutId(Shout shout, int shoutType) {
		if (isShoutIdNotExistInDB(shout.getId())) {
			DBAdapter.getInstance().insertShoutID(shoutType, shout.getId(),
					shout.getUserId(), shout.isRowUpdateNeeded(), shout);
			return true;
		} else
			DBAdapter.getInstance().updatePartialShoutDetail(shout);

		return false;
	}

	private static boolean isShoutIdNotExistInDB(long shotUId) {
		return !isShoutIdExistInDB(shotUId);
	}

	public static boolean updateShout(Shout shout) {
		return DBAdapter.getInstance().updateShoutDetail(shout);
	}

	public static boolean setRowUpdateNeeded(long shotId,
			boolean isRowUpdateNeeded) {
		return DBAdapter.getInstance().setRowUpdateNeeded(shotId,
				isRowUpdateNeeded);
	}

	/**
	 * Fetches one page of normal shouts and one page of admin shouts for the same offset and
	 * merges up to three admin shouts into the normal list.
	 */
	public static List<Shout> getShoutList(long offset) {
		List<Shout> normalShotList = getShoutListFrom(DBAdapter.getInstance()
				.getAllShout(offset));
		List<Shout> adminShoutList = getShoutListFrom(DBAdapter.getInstance()
				.getAllAdminShout(offset));
		// admin shouts are placed at these positions of the normal list
		int[] positions = { 0, 4, 8 };
		// Positions apply after earlier inserts: with 10 normal shouts and 2 admin shouts, admin 0
		// goes to index 0 and admin 1 to index 4, leaving 3 normal shouts between them. With only
		// 2 normal shouts, admin 0 goes to index 0 and later admin shouts are appended because 4
		// and 8 are past the end.
		for (int i = 0; i < 3; i++) {
			if (i < adminShoutList.size()) {
				if (positions[i] < normalShotList.size())
					normalShotList.add(positions[i], adminShoutList.get(i));
				else
					normalShotList.add(adminShoutList.get(i));
			} else {
				break;
			}

		}
		return normalShotList;
	}

	public static List<Shout> getAdminShoutList(long offset) {
		List<Shout> adminShoutList = getShoutListFrom(DBAdapter.getInstance()
				.getAllAdminShout(offset));
		return adminShoutList;
	}

	/**
	 * Page numbers start at 1: a startPage of 0 or -5 becomes 1 before the adapter query.
	 */
	public static List<Shout> getShoutListByRange(long startPage, int pageSize) {
		if (startPage <= 0L) {
			startPage = 1;
		}
		return getShoutListFrom(DBAdapter.getInstance().getShoutByRange(
				startPage, pageSize));
	}

	public static List<Shout> getShoutListByEmail(String email) {
		return getShoutListFrom(DBAdapter.getInstance().getShoutByEmail(email));
	}

	public static List<Shout> getShoutListByEmailAndCounter(String email,
			int counter) {
		return getShoutListFrom(DBAdapter.getInstance().getShoutListByEmailAndCounter(email, counter));
	}

	/**
	 * Returns null when the id has no row, otherwise a Shout built by getShoutFrom from the first
	 * row, which may also add a friend profile row.
	 */
	public static Shout getShoutDetailById(long id) {
		Cursor cursor = DBAdapter.getInstance().getShoutDetailBy(id);
		Shout shout = null;
		try {
			if (!cursorHasRows(cursor))
				return shout;
			cursor.moveToFirst();

			return getShoutFrom(cursor);
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * A null context always yields 0. On a fresh load (loadMore false) with a stored last shout id
	 * of 0, the preference is set to 1 and 0 is returned; later fresh loads and every load-more
	 * read the last shout id from the database.
	 */
	public static long getLastShoutID(Context context, boolean loadMore) {
		if (context != null)

			if (!loadMore) {
				if (UserPreferences.getLastShoutId(context) == 0L) {
					UserPreferences.setLastShoutId(context, 1L);
				} else {
					return getShoutIDFrom(DBAdapter.getInstance()
							.getLastShoutID());
				}
				return 0L;

			} else {
				return getShoutIDFrom(DBAdapter.getInstance().getLastShoutID());
			}
		return 0L;

	}

	/**
	 * Returns the smallest stored shout id as a string, or "0" for a null context, an empty table
	 * or an exception.
	 */
	public static String getMinShoutID(Context context) {
		if (context != null) {
			try {
				return Long.toString(getShoutIDFrom(DBAdapter.getInstance()
						.getMinShoutID()));
			} catch (Exception e) {
				return "0";
			}
		}
		return "0";
	}

	/**
	 * Reads "shout_id" from the first row; shoutId stays 0 for a null or empty cursor, and
	 * getColumnIndexOrThrow's exception for a missing column is caught and also leaves 0.
	 */
	private static long getShoutIDFrom(Cursor cursor) {
		long shoutId = 0L;
		try {
			if (!cursorHasRows(cursor))
				return shoutId;
			cursor.moveToFirst();
			int idColumnIndex = cursor
					.getColumnIndexOrThrow("shout_id");
			String id = "" + cursor.getLong(idColumnIndex);
			if (TaskUtils.isNotEmpty(id))
				shoutId = cursor.getLong(idColumnIndex);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIfNotNull(cursor);
		}
		return shoutId;
	}

	public static boolean deleteShoutBy(long shoutId) {
		return DBAdapter.getInstance().deleteShoutById(shoutId);
	}

	public static boolean clearCachedShouts(int days) {
		return DBAdapter.getInstance().clearCachedShouts(days);
	}

	public static void deleteAllShout() {
		DBAdapter.getInstance().deleteShoutTable();
	}

	/**
	 * A new cursor starts before the first row, so the while loop visits every row in query order;
	 * a null or empty cursor yields an empty list, never null.
	 */
	private static List<Shout> getShoutListFrom(Cursor cursor) {
		List<Shout> shoutList = new ArrayList<Shout>();
		try {
			if (!cursorHasRows(cursor))
				return shoutList;
			while (cursor.moveToNext())
				shoutList.add(getShoutFrom(cursor));
		} finally {
			closeIfNotNull(cursor);
		}
		return shoutList;
	}

	/**
	 * True when the id query returns any row; used by insertOrUpdateShout and insertShoutId to
	 * choose between insert and update.
	 */
	public static boolean isShoutIdExistInDB(long shoutUid) {
		Cursor cursor = DBAdapter.getInstance().isShoutExist(shoutUid);
		try {
			if (cursorHasRows(cursor))
				return true;
			return false;
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * A shout counts as having details only when its row exists and its "date" column passes the
	 * check in cursorHasShoutDetail.
	 */
	public static boolean isShoutDetailExistInDB(long shoutId) {
		Cursor cursor = DBAdapter.getInstance().getShoutDetailBy(shoutId);
		try {
			if (!cursorHasRows(cursor))
				return false;
			if (!cursorHasShoutDetail(cursor))
				return false;
			return true;
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * True only when the row's "updateNeeded" column holds 1; a missing row gives false.
	 */
	public static boolean isShoutRowUpdateNeeded(long shoutId) {
		Cursor cursor = DBAdapter.getInstance().isShoutRowUpdateNeeded(shoutId);
		try {
			if (!cursorHasRows(cursor))
				return false;
			return cursorNeededShoutUpdate(cursor);
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * Moves to the first row itself, so callers may pass a cursor in any position; a read error is
	 * printed and treated as having no details.
	 */
	private static boolean cursorHasShoutDetail(Cursor cursor) {
		cursor.moveToFirst();
		int dateIndex = cursor.getColumnIndex("date");
		String value = "";
		try {
			value = cursor.getString(dateIndex) + "";
			if (TaskUtils.isNotEmpty(value))
				return true;
			else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean cursorNeededShoutUpdate(Cursor cursor) {
		cursor.moveToFirst();
		int rowUpdateNeededIndex = cursor
				.getColumnIndex("updateNeeded");
		return cursor.getInt(rowUpdateNeededIndex) == 1;
	}

	/**
	 * Maps the current row to a Shout and then builds its user profile, which may read and write
	 * the friend profile table.
	 */
	private static Shout getShoutFrom(Cursor cursor) {
		Shout shout = new Shout();
		long shoutId = cursor.getLong(cursor
				.getColumnIndex("shout_id"));
		String text = cursor.getString(cursor
				.getColumnIndex("text"));
		String imageURL = cursor.getString(cursor
				.getColumnIndex("imageUrl"));
		String postTime = cursor.getString(cursor
				.getColumnIndex("date"));
		String userId = cursor.getString(cursor
				.getColumnIndex("userId"));
		int likeCount = cursor.getInt(cursor
				.getColumnIndex("likeCount"));
		int hugCount = cursor.getInt(cursor
				.getColumnIndex("hugCount"));
		int commentCount = cursor.getInt(cursor
				.getColumnIndex("commentCount"));
		int isLiked = cursor.getInt(cursor
				.getColumnIndex("isLiked"));
		int isHugged = cursor.getInt(cursor
				.getColumnIndex("isHugged"));
		String userNN = cursor.getString(cursor
				.getColumnIndex("nn"));
		String userPPToken = cursor.getString(cursor
				.getColumnIndex("userpptoken"));
		int approvalStatus = cursor.getInt(cursor
				.getColumnIndex("approvalStatus"));
		int shout_type = cursor.getInt(cursor
				.getColumnIndex("shoutType"));

		shout.setId(shoutId);
		shout.setText(text);
		shout.setImageURL(imageURL);
		shout.setUserId(userId);
		shout.setPostTime(postTime);
		shout.setLikeCount(likeCount);
		shout.setHugCount(hugCount);
		shout.setCommentCount(commentCount);
		// Only the stored value 1 means true; 0 or any other integer reads as false.
		shout.setIsLiked(isLiked == 1 ? true : false);
		shout.setIsHugged(isHugged == 1 ? true : false);
		shout.setUser_nn(userNN);
		shout.setUser_pp_token(userPPToken);
		shout.setApprovalStatus(approvalStatus);
		shout.setShout_type(shout_type);

		User profile = new User();
		profile.setNickName(shout.getUser_nn());
		profile.setEmail(shout.getUserId());
		// Any exception while building the profile is ignored, so the shout is still returned with
		// whatever profile fields were set before it.
		try {
			// For the logged-in user the picture link comes from LoggedInUser and the cached nick
			// name and token are kept unchanged.
			if (TaskUtils.isLoggedInUserEmail(profile.getEmail()))
				profile.setProfilePictureLink(LoggedInUser
						.getInstance().getProfilePictureLink());
			else {
				// For other users a stored friend profile wins: its nick name and photo token
				// replace the values from the shout row. Without one, a friend profile row is
				// inserted from the shout's values with the JSON string "null" and the current
				// time, so later shouts by that user find it.
				if (isFriendProfileInserted(shout.getUserId())) {
					shout.setUser_nn(getFriendProfileNN(shout.getUserId()));
					profile.setNickName(shout.getUser_nn());
					shout.setUser_pp_token(getFriendProfilePToken(shout
							.getUserId()));
				} else
					insertFriendProfile(shout.getUserId(), shout.getUser_nn(),
							shout.getUser_pp_token(), "null",
							TaskUtils.getCurrentSystemTime());
				// The picture link is built from the token after any friend-profile override, so
				// it matches the token stored on the shout.
				profile.setPhotoToken(shout.getUser_pp_token());
				profile.setProfilePictureLink(ServerRequestHandler
						.getPictureLink(shout.getUser_pp_token()));
			}
		} catch (Exception e) {

		}
		shout.setUserProfile(profile);

		return shout;
	}

	public static List<Integer> getChatSessionIdList() {
		return getChatSessionIdList(null);
	}

	/**
	 * A null flag selects the adapter's unordered id query; a non-null flag is passed on to the
	 * ordered query. Any read error is printed and the ids collected so far are returned.
	 */
	public static List<Integer> getChatSessionIdList(@Nullable Boolean orderByTime) {
		Cursor cursor;
		List<Integer> chatSessionIds = new ArrayList<>();
		if (orderByTime != null)
			cursor = DBAdapter.getInstance().getChatSessionsId(orderByTime);
		else
			cursor = DBAdapter.getInstance().getChatSessionsId();

		if (cursor == null) {
			closeIfNotNull(cursor);
			return chatSessionIds;
		}
		try {
			if (cursor.getCount() <= 0)
				return chatSessionIds;
			while (cursor.moveToNext()) {
				chatSessionIds.add(cursor.getInt(cursor
						.getColumnIndex("csId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIfNotNull(cursor);
		}

		return chatSessionIds;
	}

	/**
	 * Only Boolean.TRUE selects the newest-first query; false and null both use getAllChatSession.
	 * Each row gets a relative time, unread count and last-message preview before it is added.
	 */
	public static List<ChatSession> getChatSessionList(Context context, @Nullable Boolean orderByTime) {
		Cursor cursor = null;
		List<ChatSession> chatSessions = new ArrayList<ChatSession>();
		if (orderByTime != null && orderByTime == true) {
			cursor = getAllChatSessionOrderByTimeDesc();
		} else {
			cursor = getAllChatSession();
		}

		try {

			if (!cursorHasRows(cursor) || cursor.getCount() <= 0)
				return chatSessions;
			while (cursor.moveToNext()) {
				ChatSession chatSession = getChatSessionItem(context, cursor);
				// getLastMessageTime returns -1 for a session without messages; in that case the
				// time text from the session row's own date is kept.
				long lastMsgTime = getLastMessageTime(chatSession.getId());
				if (lastMsgTime > 0) {
					chatSession.setTime(TaskUtils.getTimeDifferenceFromNow(
							context, lastMsgTime));
				}
				chatSession
						.setUnreadMsgCount(getChatSessionUnreadMessageCount(chatSession
								.getId()));
				// A last message id of 0 means no messages, so the stored lastUnreadMessage text
				// is left unchanged.
				long lastUnreadMsgId = getLastMessageId(chatSession.getId());
				if (lastUnreadMsgId > 0)
					chatSession.setLastUnreadMsg(getMessageTextForChatList(
							lastUnreadMsgId, chatSession.getName()));
				// A session equal to one already collected (by ChatSession's own equality) is not
				// added again, and its id is passed to deleteChatListFromLocalDb, which removes
				// the session row during this read.
				if (!chatSessions.contains(chatSession))
					chatSessions.add(chatSession);
				else
					deleteChatListFromLocalDb(chatSession.getId());

			}
		} finally {
			closeIfNotNull(cursor);
		}
		return chatSessions;
	}

	/**
	 * Reads the "date" of the adapter's last-message row; -1 marks a session with no messages,
	 * which callers test with time > 0.
	 */
	public static long getLastMessageTime(int chatSessionId) {
		Cursor cursor = getLastMessage(chatSessionId);
		try {
			if (!cursorHasRows(cursor))
				return -1;
			if (cursor.moveToNext()) {
				return cursor.getLong(cursor
						.getColumnIndex("date"));
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return -1;
	}

	public static Cursor getLastMessage(int chatSessionId) {
		return DBAdapter.getInstance().getLastMessage(chatSessionId);
	}

	/**
	 * Returns null when the adapter finds no message for the member id, otherwise a Message built
	 * from the first row.
	 */
	public static Message getOtherUserLastMessage(String memberId) {
		Cursor cursor = DBAdapter.getInstance().getOtherUserLastMessage(
				memberId);
		try {
			if (cursorHasRows(cursor)) {
				cursor.moveToFirst();
				return getMessageFromCursor(cursor);

			}
			return null;
		} finally {
			closeIfNotNull(cursor);
		}
	}

	public static Message getLastMessage() {
		Cursor cursor = DBAdapter.getInstance().getLastMessage();
		try {
			if (cursorHasRows(cursor)) {
				cursor.moveToFirst();
				return getMessageFromCursor(cursor);
			}
			return null;
		} finally {
			closeIfNotNull(cursor);
		}

	}

	/**
	 * Reads the "lastMsgId" column of the first row the adapter returns; 0 when the chat session
	 * table gives nothing.
	 */
	public static long getLastMessageIDFromChatSessions() {
		Cursor cursor = DBAdapter.getInstance().getLastMessageIDFromChatSessions();
		try {
			if (cursorHasRows(cursor)) {
				cursor.moveToFirst();
				return getMessageIDFromCursor(cursor);
			}
			return 0L;
		} finally {
			closeIfNotNull(cursor);
		}
	}

	private static long getMessageIDFromCursor(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex("lastMsgId"));
	}

	private static Cursor getAllChatSessionOrderByTimeDesc() {
		return DBAdapter.getInstance().getChatSessionsOrderByTimeDesc();
	}

	private static String getMessageText(long msgId) {
		Cursor cursor = DBAdapter.getInstance().getMessage(msgId);
		try {

			if (!cursorHasRows(cursor))
				return "";
			if (cursor.moveToNext()) {
				return cursor.getString(cursor
						.getColumnIndex("messageContent"));
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return "";
	}

	/**
	 * Builds the chat-list preview for a message. Gift, image and drawing messages get a phrase
	 * whose direction depends on whether the trimmed sender id equals the logged-in user's QR
	 * code; a correct draw-game guess gets a fixed phrase; any other type shows the stored text.
	 * An empty string is returned when the message row is missing.
	 */
	private static String getMessageTextForChatList(long msgId,
			String firstName) {
		Cursor cursor = DBAdapter.getInstance().getMessage(msgId);
		try {
			if (!cursorHasRows(cursor))
				return "";
			if (cursor.moveToNext()) {

				int messageContentTypeIndex = cursor
						.getInt(cursor
								.getColumnIndex("contentType"));
				// The stored integer is an ordinal of MESSAGE_CONTENT_TYPE, as written by
				// insertMessage; a value outside the enum's range throws out of this method after
				// finally closes the cursor.
				if (Message.MESSAGE_CONTENT_TYPE.values()[messageContentTypeIndex] == Message.MESSAGE_CONTENT_TYPE.GIFT) {
					String senderId = cursor.getString(
							cursor.getColumnIndex("senderId"))
							.trim();
					String myQrCode = LoggedInUser
							.getInstance().getUserQRCode();
					String lastUnreadMessage = null;

					// Example: sender id "abc " is trimmed to "abc"; if that equals the user's QR
					// code the text reads "You sent Ann a gift.", otherwise "Ann sent you a
					// gift.".
					if (TaskUtils.isEqual(senderId,
							myQrCode)) {
						lastUnreadMessage = "You sent " + firstName
								+ " a gift.";
						return lastUnreadMessage;
					} else {
						lastUnreadMessage = firstName + " sent you a gift.";
						return lastUnreadMessage;
					}
				} else if (Message.MESSAGE_CONTENT_TYPE.values()[messageContentTypeIndex] == Message.MESSAGE_CONTENT_TYPE.IMAGE) {
					String senderId = cursor.getString(
							cursor.getColumnIndex("senderId"))
							.trim();
					String myQrCode = LoggedInUser
							.getInstance().getUserQRCode();
					String lastUnreadMessage = null;

					if (TaskUtils.isEqual(senderId,
							myQrCode)) {
						lastUnreadMessage = "You sent " + firstName
								+ " a photo.";
						return lastUnreadMessage;
					} else {
						lastUnreadMessage = firstName + " sent you a photo.";
						return lastUnreadMessage;
					}
				} else if (Message.MESSAGE_CONTENT_TYPE.values()[messageContentTypeIndex] == Message.MESSAGE_CONTENT_TYPE.DRAWING) {
					String senderId = cursor.getString(
							cursor.getColumnIndex("senderId"))
							.trim();
					String myQrCode = LoggedInUser
							.getInstance().getUserQRCode();
					String lastUnreadMessage = null;

					if (TaskUtils.isEqual(senderId,
							myQrCode)) {
						lastUnreadMessage = "You have invited "
								+ firstName
								+ " play a game.";
						return lastUnreadMessage;
					} else {
						lastUnreadMessage = firstName
								+ " invited you play a game.";
						return lastUnreadMessage;
					}
				} else if(Message.MESSAGE_CONTENT_TYPE.values()[messageContentTypeIndex] == Message.MESSAGE_CONTENT_TYPE.DRAW_GAME_CORRECT_GUESS){
					return "You guessed " +firstName+"'s drawing.";
				}else {
					return cursor.getString(cursor
							.getColumnIndex("messageContent"));
				}
			}
		} finally {
			closeIfNotNull(cursor);
		}

		return "";
	}

	/**
	 * Builds the messages of one chat session in query order; a null cursor, an empty result or a
	 * read error returns the list built so far, never null.
	 */
	public static List<Message> getMessageList(int csId) {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor cursor = getMessages(csId);
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return messages;
		}
		try {

			if (cursor.getCount() <= 0)
				return messages;
			while (cursor.moveToNext())
				addMessagesIntoList(messages, cursor);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	/**
	 * Same mapping as getMessageList but over every stored message regardless of session.
	 */
	public static List<Message> getAllMessageList() {
		ArrayList<Message> messages = new ArrayList<Message>();
		Cursor cursor = getAllMessages();
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return messages;
		}
		try {

			if (cursor.getCount() <= 0)
				return messages;
			while (cursor.moveToNext())
				addMessagesIntoList(messages, cursor);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	/**
	 * Maps the current session row into a ChatSession, turning the stored "date" into a relative
	 * time text through TaskUtils and passing columns in the constructor's order: last message id,
	 * csId, name, last unread text, time, members id, token.
	 */
	private static ChatSession getChatSessionItem(Context context,
			Cursor cursor) {
		String time = TaskUtils.getTimeDifferenceFromNow(context,
				cursor.getLong(cursor.getColumnIndex("date")));
		// Commas in the stored name become spaces, so "Ann,Bob" is shown as "Ann Bob".
		return new ChatSession(cursor.getLong(cursor
				.getColumnIndex("lastMsgId")),
				cursor.getInt(cursor
						.getColumnIndex("csId")), cursor
						.getString(
								cursor.getColumnIndex("name"))
						.replace(',', ' '), cursor.getString(cursor
						.getColumnIndex("lastUnreadMessage")),
				time, cursor.getString(cursor
						.getColumnIndex("membersId")),
				cursor.getString(cursor
						.getColumnIndex("chatSessionToken")));
	}

	/**
	 * Maps the current message row and appends it; keyword and language come from the row's full
	 * JSON when that is non-empty, and from the separate keyword and language columns otherwise.
	 */
	private static void addMessagesIntoList(List<Message> messageList,
			Cursor cursor) {
		String keyWord;
		String language;
		String fullJSON = cursor.getString(cursor
				.getColumnIndex("fullJSON"));
		if (TaskUtils.isNotEmpty(fullJSON)) {
			keyWord = getKeywordFromMessageJson(fullJSON);
			language = getLanguageFromMessageJson(fullJSON);
		} else {
			keyWord = cursor.getString(cursor
					.getColumnIndex("keyword"));
			language = cursor.getString(cursor
					.getColumnIndex("language"));
		}

		messageList
				.add(new Message(
						cursor.getString(cursor
								.getColumnIndex("messageContent")),
						cursor.getLong(cursor
								.getColumnIndex("date")),
						cursor.getString(cursor
								.getColumnIndex("senderId")),

						cursor.getInt(cursor
								.getColumnIndex("csId")),
						cursor.getString(cursor
								.getColumnIndex("fullJSON")),
						cursor.getLong(cursor
								.getColumnIndex("messageId")),
						cursor.getInt(cursor
								.getColumnIndex("status")),
						cursor.getInt(cursor
								.getColumnIndex("sendStatus")),
						Message.MESSAGE_CONTENT_TYPE.values()[cursor
								.getInt(cursor
										.getColumnIndex("contentType"))],
						keyWord, language

				));
	}

	/**
	 * JSONObject.getString throws when the text is not JSON or has no "keyword" key, and either
	 * case returns an empty string.
	 */
	private static String getKeywordFromMessageJson(String fullJSON) {
		try {
			JSONObject jsonObject = new JSONObject(fullJSON);
			return jsonObject.getString("keyword");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same contract as getKeywordFromMessageJson for the "language" key.
	 */
	private static String getLanguageFromMessageJson(String fullJSON) {
		try {
			JSONObject jsonObject = new JSONObject(fullJSON);
			return jsonObject.getString("language");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Passes the logged-in user's QR code to the adapter query and reads the count from column 0;
	 * 0 is returned for no rows or a read error.
	 */
	private static int getChatSessionUnreadMessageCount(Integer csId) {
		String myQrCode = LoggedInUser.getInstance()
				.getUserQRCode();
		Cursor cursor = DBAdapter.getInstance()
				.getChatSessionUnreadMessageCount(csId, myQrCode);

		try {
			if (!cursorHasRows(cursor))
				return 0;
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIfNotNull(cursor);

		}
		return 0;
	}

	/**
	 * Reads the first column of the adapter's total-unread query; no rows or a read error gives 0.
	 */
	public static int getTotalUnreadMessageCount() {
		Cursor cursor = DBAdapter.getInstance().getTotalUnreadMessageCount();

		try {
			if (!cursorHasRows(cursor)) {
				return 0;
			}
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIfNotNull(cursor);
		}

		return 0;
	}

	/**
	 * The shared guard for most reads: a null cursor, a count of zero or an exception while
	 * counting all return false, so callers can skip their own null checks.
	 */
	private static boolean cursorHasRows(Cursor cursor) {
		if (cursor == null)
			return false;
		try {
			if (cursor.getCount() <= 0)
				return false;
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Reads column 0 of the first row; 0 stands for no message and is the value getChatSessionList
	 * tests before building a preview.
	 */
	public static long getLastMessageId(int csId) {
		Cursor cursor = DBAdapter.getInstance().getLastMessageId(csId);
		try {
			if (!cursorHasRows(cursor))
				return 0;
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIfNotNull(cursor);

		}
		return 0;
	}

	public static int getChatSessionLastUnreadMessageId(int csId) {
		Cursor cursor = DBAdapter.getInstance()
				.getChatSessionLastUnreadMessageId(csId);
		try {
			if (!cursorHasRows(cursor))
				return 0;
			if (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeIfNotNull(cursor);

		}
		return 0;
	}

	/**
	 * True when the id query returns at least one row.
	 */
	public static boolean messageAlreadyExist(long msgId) {
		Cursor cursor = DBAdapter.getInstance().isMessageIdExist(msgId);
		try {
			return cursorHasRows(cursor);
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * True when the adapter reports a positive result for the update.
	 */
	public static boolean updateMessageStatus(int msgId, int status,
			int sendStatus) {
		return DBAdapter.getInstance().updateMessageStatus(msgId, status,
				sendStatus) > 0 ? true : false;

	}

	/**
	 * Forwards the session id and user id to the adapter's bulk update and reports true for a
	 * positive result.
	 */
	public static boolean updateMessageStatusesToSeen(int csId, String uid) {
		return DBAdapter.getInstance().updateMessageStatusToSeen(csId, uid) > 0 ? true
				: false;

	}

	/**
	 * Joins message ids into one parenthesised list: ids 5 and 7 give "(5,7)". An empty list
	 * produces "()", which is still passed to the adapter.
	 */
	public static void updateMessageStatusesToSeen(List<Message> messages) {
		String msgIdsWithComma = "";
		boolean isFirstMsgId = true;
		for (Message msg : messages) {
			msgIdsWithComma = msgIdsWithComma + (isFirstMsgId ? "" : ",");
			msgIdsWithComma = msgIdsWithComma + msg.getMsgId();
			isFirstMsgId = false;
		}
		msgIdsWithComma = "(" + msgIdsWithComma + ")";
		DBAdapter.getInstance().updateMessageStatusToSeen(msgIdsWithComma);
	}

	/**
	 * Delegates to the adapter's drop-and-recreate of all tables, so every cached table, not only
	 * chat data, starts empty.
	 */
	public static void clearDatabase() {
		DBAdapter.getInstance().deleteAndCreateAllTable();

	}

	/**
	 * True when any message row matches the timestamp; the overload below limits the match to one
	 * chat session.
	 */
	public static boolean messageAlreadyExistCheckByTime(long time) {
		Cursor messageCursor = DBAdapter.getInstance()
				.messageAlreadyExistCheckByTime(time);
		try {
			if (cursorHasRows(messageCursor))
				return true;
			return false;
		} finally {
			closeIfNotNull(messageCursor);
		}
	}

	public static boolean messageAlreadyExistCheckByTime(int csId, long time) {
		Cursor messageCursor = DBAdapter.getInstance()
				.messageAlreadyExistCheckByTime(csId, time);
		try {
			if (cursorHasRows(messageCursor))
				return true;
			return false;
		} finally {
			closeIfNotNull(messageCursor);
		}
	}

	/**
	 * Returns a Message with only csId, message id and time filled from the first match, or null
	 * when no message in the session has that time.
	 */
	public static Message getMessageByTime(int csId, long time) {
		Cursor messageCursor = DBAdapter.getInstance().getMessageByTime(csId,
				time);
		Message message = null;
		try {
			if (!cursorHasRows(messageCursor))
				return message;
			if (messageCursor.moveToNext()) {
				message = new Message();
				message.setCsId(messageCursor.getInt(messageCursor
						.getColumnIndex("csId")));
				message.setMsgId(messageCursor.getLong(messageCursor
						.getColumnIndex("messageId")));
				message.setTime(messageCursor.getLong(messageCursor
						.getColumnIndex("date")));

			}
		} finally {
			closeIfNotNull(messageCursor);
		}
		return message;
	}

	public static boolean updateMessageId(long tempMessageId, long messageId) {
		return DBAdapter.getInstance().updateMessageId(tempMessageId, messageId) > 0 ? true
				: false;
	}

	/**
	 * Moves a message from its temporary id to the given id while also setting its status and
	 * time; true when the adapter reports a positive result.
	 */
	public static boolean updateMessageIdAndStatusAndTime(long tempMessageId,
			long messageId, int status, long time) {
		return DBAdapter.getInstance().updateMessageIdAndStatusAndTime(
				tempMessageId, messageId, status, time) > 0 ? true : false;
	}

	public static boolean updateMessageContent(long msgId, String messageText) {
		return DBAdapter.getInstance().updateMessageContent(msgId, messageText) > 0 ? true
				: false;

	}

	/**
	 * Loads every message the adapter marks as undelivered through getMessageFromCursor; an empty
	 * list means nothing is pending.
	 */
	public static List<Message> getPendingMessages() {
		List<Message> messageList = new ArrayList<Message>();
		Cursor messageCursor = DBAdapter.getInstance().getUndeliveredMessages();
		try {
			if (cursorHasRows(messageCursor)) {
				while (messageCursor.moveToNext()) {
					messageList.add(getMessageFromCursor(messageCursor));
				}
			}

		} finally {
			closeIfNotNull(messageCursor);
		}
		return messageList;
	}

	/**
	 * Maps the current row into a Message with id, session, JSON, keyword, language, text, content
	 * type and time.
	 */
	private static Message getMessageFromCursor(Cursor messageCursor) {
		Message message = new Message();
		// The same stored id fills both tempMessageId and msgId, so a pending message carries the
		// id under which its row currently sits.
		message.setTempMessageId(messageCursor.getLong(messageCursor
				.getColumnIndex("messageId")));
		message.setMsgId(messageCursor.getLong(messageCursor
				.getColumnIndex("messageId")));
		message.setCsId(messageCursor.getInt(messageCursor
				.getColumnIndex("csId")));
		message.setMessageData(messageCursor.getString(messageCursor
				.getColumnIndex("fullJSON")));
		message.setDrawKeyword(messageCursor.getString(messageCursor
				.getColumnIndex("keyword")));
		message.setDrawLanguage(messageCursor.getString(messageCursor
				.getColumnIndex("language")));

		message.setMessage(messageCursor.getString(messageCursor
				.getColumnIndex("messageContent")));
		// The column holds an enum ordinal; values()[index] turns 2 into the third declared
		// content type.
		int contentTypeIndex = messageCursor
				.getInt(messageCursor
						.getColumnIndex("contentType"));
		message.setContentType(Message.MESSAGE_CONTENT_TYPE
				.values()[contentTypeIndex]);
		message.setTime(messageCursor.getLong(messageCursor
				.getColumnIndex("date")));
		return message;

	}

	public static boolean chatSessionIsEmpty() {
		Cursor chatSessionCursor = DBAdapter.getInstance()
				.getAllChatSessions();
		try {
			if (cursorHasRows(chatSessionCursor))
				return false;
			return true;
		} finally {
			closeIfNotNull(chatSessionCursor);
		}

	}

	public static boolean deleteMessage(long msgId) {
		return DBAdapter.getInstance().deleteMessage(msgId);

	}

	/**
	 * Stores the push with the caller's time string and the current system time as a separate
	 * value.
	 */
	public static boolean insertPushNotification(int pushAction,
			String nickName, String time) {
		return DBAdapter.getInstance().insertPush(pushAction, nickName, time,
				TaskUtils.getCurrentSystemTime());

	}

	/**
	 * True when the push table already holds a row for the given time string.
	 */
	private static boolean isAlreadyPushed(String time) {
		Cursor pushCursor = DBAdapter.getInstance()
				.getUserFromPushTable(time);
		try {
			if (cursorHasRows(pushCursor)) {
				return true;
			}
			return false;
		} finally {
			closeIfNotNull(pushCursor);
		}

	}

	/**
	 * Reads the count from column 0 of the first row, unlike getNumberOfPushNotifier, which counts
	 * the returned rows.
	 */
	public static int getNumberOfPushNotification() {
		Cursor pushCursor = DBAdapter.getInstance()
				.getTotalNumberOfPushNotification();
		try {
			if (!cursorHasRows(pushCursor))
				return 0;
			if (pushCursor.moveToNext()) {
				return pushCursor.getInt(0);

			}
		} finally {
			closeIfNotNull(pushCursor);
		}
		return 0;
	}

	/**
	 * Counts the rows the adapter returns, one per row of its notifier query.
	 */
	public static int getNumberOfPushNotifier() {
		Cursor pushCursor = DBAdapter.getInstance()
				.getTotalNumberOfPushNotifier();
		try {
			if (!cursorHasRows(pushCursor))
				return 0;
			return pushCursor.getCount();
		} finally {
			closeIfNotNull(pushCursor);
		}

	}

	public static boolean removePushNotification(int pushId) {
		return DBAdapter.getInstance().deletePush(pushId);

	}

	public static boolean removeAllPushNotification() {
		return DBAdapter.getInstance().deleteAllPush();

	}

	/**
	 * Empties the message table, then the chat session table, then the push table, in that order.
	 */
	public static void clearChatHistory() {
		DBAdapter.getInstance().deleteMessageTable();
		DBAdapter.getInstance().deleteChatSessionTable();
		DBAdapter.getInstance().deleteAllPush();
	}

	/**
	 * Collects each distinct csId from the adapter's seven-day query, closes that cursor, deletes
	 * sessions the adapter lists as empty, then deletes the collected sessions with all their
	 * messages and returns their ids.
	 */
	public static List<Integer> deleteMessageThatsOlderthenSevenDays() {
		List<Integer> chatSessionIds = new ArrayList<Integer>();
		Cursor cursor = DBAdapter.getInstance()
				.getAllinsertedcsIdWithinSevendays();
		while (cursor.moveToNext()) {
			int chatSessionId = cursor.getInt(cursor
					.getColumnIndex("csId"));
			// contains on the list keeps one entry per csId: rows with ids 3, 3, 5 give [3, 5].
			if (!chatSessionIds.contains(cursor.getInt(cursor
					.getColumnIndex("csId"))))
				chatSessionIds.add(chatSessionId);
		}
		closeIfNotNull(cursor);
		deleteEmptyMessageChatList(DBAdapter.getInstance().getAllEmptyChatSessionList());
		deleteOldConversation(TaskUtils
				.convertListToIntegerArray(chatSessionIds));
		return chatSessionIds;

	}

	/**
	 * Marks a session old when its last message is more than three calendar days before now, then
	 * deletes empty sessions and the old ones with their messages.
	 */
	public static void deleteMessagesOlderThanThreeDays() {
		List<Integer> oldChatSessionIds = new ArrayList<Integer>();
		Calendar today = Calendar.getInstance();
		// Calendar moves the date back three days at the same clock time: at noon on the 10th the
		// cutoff is noon on the 7th.
		today.add(Calendar.DATE, -3);
		long todayBeforeThreeDays = today.getTimeInMillis();
		Cursor chatSessionCursor = getAllChatSession();
		try {
			if (cursorHasRows(chatSessionCursor) && chatSessionCursor.getCount() > 0) {
				while (chatSessionCursor.moveToNext()) {
					int chatSessionId = chatSessionCursor.getInt(chatSessionCursor
							.getColumnIndex("csId"));
					long time = getLastMessageTime(chatSessionId);
					// time > 0 skips sessions without messages (getLastMessageTime returns -1), so
					// they are never counted as old here; a last message on the 6th is before a
					// 7th cutoff and is deleted.
					if (time > 0 && time < todayBeforeThreeDays)
						oldChatSessionIds.add(chatSessionId);
				}
			}
		} finally {
			closeIfNotNull(chatSessionCursor);
		}
		deleteEmptyMessageChatList(DBAdapter.getInstance().getAllEmptyChatSessionList());
		deleteOldConversation(TaskUtils
				.convertListToIntegerArray(oldChatSessionIds));

	}

	/**
	 * Joins the session ids into one parenthesised list such as "(2,9)"; an empty array still
	 * sends "()" to the adapter.
	 */
	public static void deleteEmptyMessageChatList(int[] emptyMessagechatsessionlist) {

		String msgIdsWithComma = "";
		boolean isFirstMsgId = true;
		for (int msg : emptyMessagechatsessionlist) {
			msgIdsWithComma = msgIdsWithComma + (isFirstMsgId ? "" : ",");
			msgIdsWithComma = msgIdsWithComma + msg;
			isFirstMsgId = false;
		}
		msgIdsWithComma = "(" + msgIdsWithComma + ")";
		DBAdapter.getInstance().deleteEmptychatSessionData(msgIdsWithComma);

	}

	/**
	 * An empty array returns before any adapter call, so no empty list is ever passed on from
	 * here.
	 */
	public static void deleteOldConversation(int[] chatSessionIdsToDelete) {
		if (chatSessionIdsToDelete.length == 0)
			return;
		deleteChatListFromLocalDb(chatSessionIdsToDelete);
	}

	// removes only the chat session row, its messages are kept
	private static void deleteChatListFromLocalDb(int chatSessionId) {
		String chatSessionIds = "(" + chatSessionId + ")";
		DBAdapter.getInstance().deleteChatSessionList(chatSessionIds);
	}

	/**
	 * Deletes each session's messages inside the loop, one call per id, then removes all session
	 * rows with one list such as "(4,6)".
	 */
	private static void deleteChatListFromLocalDb(int[] chatSessionIds) {

		String msgIdsWithComma = "";
		boolean isFirstMsgId = true;
		for (int i : chatSessionIds) {
			msgIdsWithComma = msgIdsWithComma + (isFirstMsgId ? "" : ",");
			msgIdsWithComma = msgIdsWithComma + i;
			DBAdapter.getInstance().deleteAllMessagesByCSid(i);
			isFirstMsgId = false;
		}
		msgIdsWithComma = "(" + msgIdsWithComma + ")";
		DBAdapter.getInstance().deleteChatSessionList(msgIdsWithComma);

	}

	/**
	 * The row count of the unread-sender query, so it always equals the size of
	 * getUnreadMessageChatSessions for the same data.
	 */
	public static int getNumberOfUnreadMessageSender() {
		Cursor unreadMessageCursor = DBAdapter.getInstance()
				.getUnreadMessageSender();
		try {
			if (!cursorHasRows(unreadMessageCursor))
				return 0;
			else
				return unreadMessageCursor.getCount();
		} finally {
			closeIfNotNull(unreadMessageCursor);
		}

	}

	public static List<Integer> getUnreadMessageChatSessions() {
		List<Integer> unreadMessageSender = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getUnreadMessageSender();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					unreadMessageSender.add(cursor.getInt(cursor
							.getColumnIndex("csId")));
				}
			}

		} finally {
			closeIfNotNull(cursor);
		}

		return unreadMessageSender;

	}

	/**
	 * Returns the adapter's raw row id instead of a boolean, so callers must interpret it
	 * themselves.
	 */
	public static long insertGiftCategory(GiftCategory giftCategory) {
		return DBAdapter.getInstance().insertGiftCategory(
				giftCategory.getCategoryId(), giftCategory.getCategoryName(),
				giftCategory.getCategoryDesc());

	}

	public static long insertGiftItem(GiftItem giftItem) {
		return DBAdapter.getInstance().insertGiftItems(giftItem.getGiftId(),
				giftItem.getCategoryId(), giftItem.getDescription(),
				giftItem.getPurchaseCount(), giftItem.getPointsToGet(),
				giftItem.getImageToken(), giftItem.getEntryDate());
	}

	public static List<GiftCategory> getAllGiftCategory() {
		List<GiftCategory> giftCategories = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getAllGiftCategories();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					giftCategories.add(getGiftCategory(cursor));
				}
			}

		} finally {
			closeIfNotNull(cursor);
		}
		return giftCategories;

	}

	/**
	 * Like isChatSessionExist, a null cursor raises an exception that is caught and reported as
	 * false.
	 */
	public static boolean isGiftItemExist(int giftId) {
		Cursor cursor = DBAdapter.getInstance().isGiftItemIdExist(giftId + "");
		try {
			if (cursor.getCount() <= 0)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeIfNotNull(cursor);
		}
		return true;
	}

	public static boolean isGiftCategoryExist(int categoryId) {
		Cursor cursor = DBAdapter.getInstance().isCategoryIdExist(
				"" + categoryId);
		try {
			if (cursor.getCount() <= 0)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeIfNotNull(cursor);
		}
		return true;
	}

	private static GiftCategory getGiftCategory(Cursor cursor) {
		GiftCategory giftCategory = new GiftCategory();
		giftCategory.setCategoryId(cursor.getInt(cursor
				.getColumnIndex("categoryId")));
		giftCategory.setCategoryName(cursor.getString(cursor
				.getColumnIndex("categoryName")));
		giftCategory.setCategoryDesc(cursor.getString(cursor
				.getColumnIndex("categoryDescription")));
		return giftCategory;
	}

	/**
	 * Returns every gift item of the category mapped by getGiftItem; an unknown category gives an
	 * empty list.
	 */
	public static List<GiftItem> getGiftItems(int categoryId) {
		List<GiftItem> giftItems = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getGiftItems(categoryId);
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					giftItems.add(getGiftItem(cursor));
				}
			}

		} finally {
			closeIfNotNull(cursor);
		}
		return giftItems;

	}

	public static ArrayList<GiftItem> getNewGiftItems() {

		ArrayList<GiftItem> giftItems = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getNewGiftItems();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					giftItems.add(getGiftItem(cursor));
				}
			}

		} finally {
			closeIfNotNull(cursor);
		}
		return giftItems;
	}

	public static List<GiftItem> getPopularGiftItems(int limit) {
		List<GiftItem> giftItems = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getPopularGiftItems(limit);
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					giftItems.add(getGiftItem(cursor));
				}
			}

		} finally {
			closeIfNotNull(cursor);
		}
		return giftItems;
	}

	/**
	 * Maps the current row into a GiftItem; its image token comes from the "photoSection" column
	 * and its price from "pricePoint".
	 */
	@NonNull
	private static GiftItem getGiftItem(Cursor cursor) {
		GiftItem giftItem = new GiftItem();
		giftItem.setId(cursor.getInt(cursor
				.getColumnIndex("giftId")));
		giftItem.setCategoryId(cursor.getInt(cursor
				.getColumnIndex("giftCategoryId")));
		giftItem.setCategoryName(cursor.getString(cursor
				.getColumnIndex("categoryName")));
		giftItem.setPointsToGet(cursor.getInt(cursor
				.getColumnIndex("pricePoint")));
		giftItem.setPurchaseCount(cursor.getInt(cursor
				.getColumnIndex("totalPurchaseCount")));
		giftItem.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		giftItem.setImageToken(cursor.getString(cursor
				.getColumnIndex("photoSection")));
		giftItem.setEntryDate(cursor.getString(cursor
				.getColumnIndex("giftCreatedDate")));
		return giftItem;
	}

	/**
	 * Gifts count as loaded when the new-items query returns at least one row; this maps every row
	 * just to test the size.
	 */
	public static boolean isGiftLoaded() {
		return getNewGiftItems().size() > 0;
	}

	/**
	 * Builds one Point per history row with its id, earned amount and earning date string.
	 */
	public static List<Point> getPointsEarnHistory() {
		List<Point> pointsHistory = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getPointsHistory();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					Point point = new Point();
					point.setHistoryId(cursor.getInt(cursor
							.getColumnIndex("pointsHistoryId")));
					point.setEarnedAmount(cursor.getInt(cursor
							.getColumnIndex("pointsEarned")));
					point.setEarnedDate(cursor.getString(cursor
							.getColumnIndex("earningDate")));
					pointsHistory.add(point);
				}
			}
		} finally {
			closeIfNotNull(cursor);
		}
		return pointsHistory;
	}

	public static boolean isPointExist(int historyId) {
		Cursor cursor = DBAdapter.getInstance().getPoint(historyId);
		try {
			return cursorHasRows(cursor);
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * Returns the adapter's row id for the new point row.
	 */
	public static long insertPoint(Point point) {
		return DBAdapter.getInstance().insertPoint(point.getHistoryId(),
				point.getEarnedAmount(), point.getEarnedDate());
	}

	/**
	 * True only when the adapter reports more than zero for the delete.
	 */
	public static boolean delelePointTable() {
		return DBAdapter.getInstance().deletePointTable() > 0;
	}

	/**
	 * Returns the photo token of the first matching gift, or null when the id has no row.
	 */
	public static String getGiftImageToken(int giftId) {
		Cursor cursor = DBAdapter.getInstance().getGiftImageToken(giftId);
		try {
			if (!cursorHasRows(cursor))
				return null;
			if (cursor.moveToNext()) {
				return cursor.getString(cursor
						.getColumnIndex("photoSection"));
			}
			return null;
		} finally {
			closeIfNotNull(cursor);
		}

	}

	/**
	 * Reverse of getGiftImageToken: maps a photo token to its gift id, with -1 meaning no gift
	 * uses it.
	 */
	public static int getGiftImageId(String imageToken) {
		Cursor cursor = DBAdapter.getInstance().getGiftId(imageToken);
		try {
			if (!cursorHasRows(cursor))
				return -1;
			if (cursor.moveToNext()) {
				return cursor.getInt(cursor
						.getColumnIndex("giftId"));
			}
			return -1;
		} finally {
			closeIfNotNull(cursor);
		}

	}

	public static void insertBuyPoint(BuyPoint buyPoint) {
		DBAdapter.getInstance().insertBuyPoint(buyPoint.getPointId(),
				buyPoint.getPointPrice(), buyPoint.getAmount(),
				buyPoint.getPointDescription());

	}

	/**
	 * Maps each stored product row into a BuyPoint with id, amount, price and description.
	 */
	public static List<BuyPoint> getBuyPoints() {
		List<BuyPoint> buyPointList = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getBuyPoints();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					BuyPoint buyPoint = new BuyPoint();
					buyPoint.setPointId(cursor.getString(cursor
							.getColumnIndex("productId")));
					buyPoint.setAmount(cursor.getInt(cursor
							.getColumnIndex("amount")));
					buyPoint.setPointPrice(cursor.getDouble(cursor
							.getColumnIndex("price")));
					buyPoint.setPointDescription(cursor.getString(cursor
							.getColumnIndex("description")));
					buyPointList.add(buyPoint);
				}
			}
		} finally {
			closeIfNotNull(cursor);
		}
		return buyPointList;

	}

	public static void clearBuyPointTable() {
		DBAdapter.getInstance().deleteBuyPointTable();
	}

	public static boolean insertBlockUser(String uid) {
		return DBAdapter.getInstance().insertBlockUser(uid);

	}

	public static boolean deleteBlockUserByUid(String uid) {

		return DBAdapter.getInstance().deleteBlockUserByUid(uid);
	}

	/**
	 * A user counts as blocked when the block table returns any row for the uid.
	 */
	public static boolean isUserBlocked(String uid) {
		Cursor cursor = DBAdapter.getInstance().getBlockUser(uid);
		try {
			return cursorHasRows(cursor);
		} finally {
			closeIfNotNull(cursor);
		}

	}

	// PROFILE

	public static boolean insertFriendProfile(String uid, String nn,
			String pptoken, String json, long updatedTime) {
		return DBAdapter.getInstance().insertFriendProfile(uid, nn, pptoken,
				json, updatedTime);

	}

	/**
	 * Always returns a response object, even when no profile is stored; with several rows the last
	 * row's JSON is the one kept, and any Throwable returns the object as it stands.
	 */
	public static GetFriendUserProfileResponse getFriendProfile(String uid) {
		Cursor profileCursor = DBAdapter.getInstance().getFriendProfile(uid);
		GetFriendUserProfileResponse profileResponse = new GetFriendUserProfileResponse();
		try {
			if (cursorHasRows(profileCursor))
				while (profileCursor.moveToNext()) {
					String json = profileCursor
							.getString(profileCursor
									.getColumnIndex("friendProfileJson"));
					profileResponse.setJSON(json);
				}
		} catch (Throwable e) {
			return profileResponse;
		} finally {
			closeIfNotNull(profileCursor);
		}
		return profileResponse;
	}

	/**
	 * Returns an empty string when no profile exists; with several rows the last row's nick name
	 * wins.
	 */
	public static String getFriendProfileNN(String uid) {
		Cursor cursor = DBAdapter.getInstance().getFriendProfile(uid);
		String nn = "";
		try {
			if (cursorHasRows(cursor))
				while (cursor.moveToNext())
					nn = cursor.getString(cursor
							.getColumnIndex("friendNn"));
		} catch (Throwable e) {
			return nn;
		} finally {
			closeIfNotNull(cursor);
		}
		return nn;
	}

	/**
	 * Same pattern as getFriendProfileNN for the photo token column.
	 */
	public static String getFriendProfilePToken(String uid) {
		Cursor cursor = DBAdapter.getInstance().getFriendProfile(uid);
		String pptoken = "";
		try {
			if (cursorHasRows(cursor))
				while (cursor.moveToNext())
					pptoken = cursor
							.getString(cursor
									.getColumnIndex("friendPToken"));
		} catch (Throwable e) {
			return pptoken;
		} finally {
			closeIfNotNull(cursor);
		}
		return pptoken;
	}

	/**
	 * 0 means no stored profile or a read failure; otherwise the last row's update time.
	 */
	public static long getFriendProfileUpdatedTime(String uid) {
		Cursor profileCursor = DBAdapter.getInstance().getFriendProfile(uid);
		long profileUpdatedTime = 0;
		try {
			if (cursorHasRows(profileCursor))
				while (profileCursor.moveToNext()) {
					profileUpdatedTime = profileCursor
							.getLong(profileCursor
									.getColumnIndex("friendProfileUpdateTime"));

				}
		} catch (Throwable e) {
			return profileUpdatedTime;
		} finally {
			closeIfNotNull(profileCursor);
		}
		return profileUpdatedTime;

	}

	/**
	 * True as soon as any profile row for the uid has JSON that TaskUtils.isEmpty rejects as
	 * empty.
	 */
	public static boolean isFriendProfileLoaded(String uid) {
		Cursor profileCursor = DBAdapter.getInstance().getFriendProfile(uid);
		try {
			if (cursorHasRows(profileCursor))
				while (profileCursor.moveToNext()) {
					String json = profileCursor.getString(profileCursor
							.getColumnIndex("friendProfileJson"));
					if (!TaskUtils.isEmpty(json))
						return true;
				}
		} finally {
			closeIfNotNull(profileCursor);
		}

		return false;
	}

	/**
	 * Checks only that a row exists, whatever its JSON holds; getShoutFrom uses this to decide
	 * between reading and inserting a profile.
	 */
	public static boolean isFriendProfileInserted(String uid) {
		Cursor profileCursor = DBAdapter.getInstance().getFriendProfile(uid);
		try {
			return cursorHasRows(profileCursor);
		} finally {
			closeIfNotNull(profileCursor);
		}
	}

	public static boolean updateFriendProfile(String uid, String nn,
			String pptoken, String json, long updatedTime) {
		return DBAdapter.getInstance().updateFriendProfile(uid, nn, pptoken,
				json, updatedTime);
	}

	/**
	 * Overload that updates nick name, token and time without passing a JSON value to the adapter.
	 */
	public static boolean updateFriendProfile(String uid, String nn,
			String pptoken, long updatedTime) {
		return DBAdapter.getInstance().updateFriendProfile(uid, nn, pptoken,
				updatedTime);
	}

	public static boolean InsertNewRegUser(String uid, String json) {
		return DBAdapter.getInstance().insertNewRegUser(uid, json);
	}

	public static boolean UpdateNewRegUser(String uid, String json) {
		return DBAdapter.getInstance().updateNewRegUser(uid, json);
	}

	public static boolean DeleteNewRegUser(String uid) {
		return DBAdapter.getInstance().deleteNewRegUser(uid);
	}

	/**
	 * True when any stored row exists for the uid.
	 */
	public static boolean isNewRegUserExist(String uid) {
		Cursor cursor = DBAdapter.getInstance().getNewRegUser(uid);
		try {
			return cursorHasRows(cursor);
		} finally {
			closeIfNotNull(cursor);
		}
	}

	/**
	 * Collects the stored JSON string of each row in query order.
	 */
	public static List<String> GetAllNewRegUser() {
		List<String> jsonList = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getAllNewRegUser();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					String json = cursor
							.getString(cursor
									.getColumnIndex("NEW_REG_SEARCH_JSON"));
					jsonList.add(json);
				}
			}
		} finally {
			closeIfNotNull(cursor);
		}
		return jsonList;

	}

	public static void displayValues(Cursor cursor) {

	}

	// visited user profile
	public static boolean insertViewedUserProfile(String uid,
			String profileImageToken, String nickName, String time) {
		return DBAdapter
				.getInstance()
				.insertViewedUserProfile(uid, profileImageToken, nickName, time);
	}

	/**
	 * Maps each stored visit into a VisitedProfileItem with uid, image token, nick name and time
	 * string.
	 */
	public static List<VisitedProfileItem> getAllViewedUserProfile() {
		List<VisitedProfileItem> profileItemList = new ArrayList<>();
		Cursor cursor = DBAdapter.getInstance().getAllViewedUserProfile();
		try {
			if (cursorHasRows(cursor)) {
				while (cursor.moveToNext()) {
					VisitedProfileItem profileItem = new VisitedProfileItem();
					profileItem
							.setUid(cursor.getString(cursor
									.getColumnIndex("VIEWED_USER_PROFILE_QRC")));
					profileItem
							.setProfileImageToken(cursor.getString(cursor
									.getColumnIndex("VIEWED_USER_PROFILE_PTOKEN")));
					profileItem
							.setNickName(cursor.getString(cursor
									.getColumnIndex("VIEWED_USER_PROFILE_NN")));
					profileItem
							.setTime(cursor.getString(cursor
									.getColumnIndex("VIEWED_USER_PROFILE_TIME")));
					profileItemList.add(profileItem);
				}
			}
		} finally {
			closeIfNotNull(cursor);
		}
		return profileItemList;
	}

	public static boolean updateViewedUserProfile(String uid,
			String profileImageToken, String nickName, String time) {
		return DBAdapter
				.getInstance()
				.updateViewedUserProfile(uid, profileImageToken, nickName, time);
	}

	public static boolean deleteViewedUserProfile(String uid) {
		return DBAdapter.getInstance().deleteViewedUserProfile(uid);
	}

	/**
	 * The adapter decides which rows count as latest; up to limit of them are kept.
	 */
	public static void deleteViewedUserProfileExceptLatest(int limit) {
		DBAdapter.getInstance().deleteViewedUserProfileExceptLatest(limit);
	}

}
