/*
 * Defines the local SQLite schema of fourteen tables and exposes one method per read or write,
 * most reads returning a Cursor that the caller must close. One shared instance holds the Context
 * and the open helper set by init. Each query goes through db(), which opens the file on first use
 * and creates or upgrades the schema then. Small helpers turn values into selection arguments.
 * Queries that exclude the user's own messages read the logged-in QR code from preferences at call
 * time.
 */
package com.lanronia.cinta.localdatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanronia.cinta.profile.shout.Shout;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

/**
 * The app's local SQLite database, reached through DBRequestHandler. init must be called once with
 * the application context before any other method.
 *
 * Message rows: status 0 is unread and 2 is seen. A row waits for MessageSenderService while its
 * sendStatus is TaskUtils.SEND_STATUS_PENDING; 4 marks it delivered.
 */
public class DBAdapter {

	private static final String TAG = "DBAdapter";
	private static final String DATABASE_NAME = "fcs.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate every table, so all local data is lost
	 * on that upgrade.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final int STATUS_UNREAD = 0;
	private static final int STATUS_SEEN = 2;
	/**
	 * Taken from TaskUtils so the pending value written on the sending side and the value queried
	 * here stay the same.
	 */
	private static final int SEND_STATUS_PENDING = TaskUtils.SEND_STATUS_PENDING;
	/**
	 * Rows per page for the shout queries that take no page size.
	 */
	private static final int SHOUT_PAGE_SIZE = 10;

	private static final String CHAT_SESSIONS = "chatSessions";
	private static final String MESSAGES = "messages";
	private static final String USERS = "users";
	private static final String FRIEND_PROFILES = "friendProfiles";
	private static final String SHOUTS = "shouts";
	private static final String PUSH = "push";
	private static final String GIFT_CATEGORIES = "giftCategories";
	private static final String GIFT_ITEMS = "giftItems";
	private static final String POINTS = "points";
	private static final String BUY_POINTS = "buyPoints";
	private static final String BLOCKED_USERS = "blockedUsers";
	private static final String NEW_REG_USERS = "newRegUsers";
	private static final String VIEWED_PROFILES = "viewedProfiles";
	private static final String DELETED_MESSAGES = "deletedMessages";

	/**
	 * Must name every table in CREATE_TABLES, because dropTables uses only this list. A table
	 * missing here would survive an upgrade, and its CREATE would then fail because it already
	 * exists.
	 */
	private static final String[] TABLES = { CHAT_SESSIONS, MESSAGES, USERS,
			FRIEND_PROFILES, SHOUTS, PUSH, GIFT_CATEGORIES, GIFT_ITEMS, POINTS,
			BUY_POINTS, BLOCKED_USERS, NEW_REG_USERS, VIEWED_PROFILES, DELETED_MESSAGES };

	/**
	 * Messages keep the server messageId and an autoincrement _id. Ordering by date then _id keeps
	 * messages with equal dates in insertion order.
	 */
	private static final String[] CREATE_TABLES = {
			"CREATE TABLE " + CHAT_SESSIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, csId INTEGER, lastMsgId INTEGER, "
					+ "membersId TEXT, name TEXT, chatSessionToken TEXT, lastUnreadMessage TEXT, date INTEGER)",
			"CREATE TABLE " + MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageId INTEGER, senderId TEXT, "
					+ "csId INTEGER, messageContent TEXT, status INTEGER, sendStatus INTEGER, date INTEGER, "
					+ "contentType INTEGER, keyword TEXT, language TEXT, fullJSON TEXT)",
			"CREATE TABLE " + USERS + " (userId TEXT PRIMARY KEY, name TEXT, token TEXT, fullJSON TEXT)",
			"CREATE TABLE " + FRIEND_PROFILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, friendUid TEXT, friendNn TEXT, "
					+ "friendPToken TEXT, friendProfileJson TEXT, friendProfileUpdateTime INTEGER)",
			"CREATE TABLE " + SHOUTS + " (shout_id INTEGER PRIMARY KEY, text TEXT, imageUrl TEXT, date TEXT, userId TEXT, "
					+ "likeCount INTEGER DEFAULT 0, hugCount INTEGER DEFAULT 0, commentCount INTEGER DEFAULT 0, "
					+ "isLiked INTEGER DEFAULT 0, isHugged INTEGER DEFAULT 0, nn TEXT, userpptoken TEXT, "
					+ "approvalStatus INTEGER DEFAULT 1, shoutType INTEGER DEFAULT 0, updateNeeded INTEGER DEFAULT 0)",
			"CREATE TABLE " + PUSH + " (pushId INTEGER PRIMARY KEY AUTOINCREMENT, pushAction INTEGER, nickName TEXT, "
					+ "time TEXT, insertedAt INTEGER)",
			"CREATE TABLE " + GIFT_CATEGORIES + " (categoryId INTEGER PRIMARY KEY, categoryName TEXT, categoryDescription TEXT)",
			"CREATE TABLE " + GIFT_ITEMS + " (giftId INTEGER PRIMARY KEY, giftCategoryId INTEGER, description TEXT, "
					+ "totalPurchaseCount INTEGER, pricePoint INTEGER, photoSection TEXT, giftCreatedDate TEXT)",
			"CREATE TABLE " + POINTS + " (pointsHistoryId INTEGER PRIMARY KEY, pointsEarned INTEGER, earningDate TEXT)",
			"CREATE TABLE " + BUY_POINTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, productId TEXT, amount INTEGER, "
					+ "price REAL, description TEXT)",
			"CREATE TABLE " + BLOCKED_USERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT)",
			"CREATE TABLE " + NEW_REG_USERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, NEW_REG_SEARCH_UID TEXT, "
					+ "NEW_REG_SEARCH_JSON TEXT)",
			"CREATE TABLE " + VIEWED_PROFILES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, VIEWED_USER_PROFILE_QRC TEXT, "
					+ "VIEWED_USER_PROFILE_PTOKEN TEXT, VIEWED_USER_PROFILE_NN TEXT, VIEWED_USER_PROFILE_TIME INTEGER)",
			"CREATE TABLE " + DELETED_MESSAGES + " (messageId INTEGER PRIMARY KEY)" };

	/**
	 * The LEFT JOIN keeps gifts whose category row is missing, with a null categoryName. Callers
	 * append their own WHERE, ORDER BY and LIMIT.
	 */
	private static final String GIFT_ITEM_QUERY = "SELECT " + GIFT_ITEMS + ".*, " + GIFT_CATEGORIES
			+ ".categoryName FROM " + GIFT_ITEMS + " LEFT JOIN " + GIFT_CATEGORIES + " ON giftCategoryId = categoryId";

	private static DBAdapter dbAdapter;
	private Context context;
	private DatabaseHelper helper;

	/**
	 * Creates all tables on first open and, on a version increase, drops and recreates them
	 * instead of migrating.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : CREATE_TABLES)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropTables(db);
			onCreate(db);
		}

		private void dropTables(SQLiteDatabase db) {
			for (String table : TABLES)
				db.execSQL("DROP TABLE IF EXISTS " + table);
		}
	}

	private DBAdapter() {
	}

	/**
	 * Synchronized so two threads asking at first use cannot build two instances. The instance is
	 * unusable until init runs.
	 */
	public static synchronized DBAdapter getInstance() {
		if (dbAdapter == null) {
			dbAdapter = new DBAdapter();
		}
		return dbAdapter;
	}

	/**
	 * Creating the helper opens nothing. The file is opened, and created or upgraded, on the first
	 * db() call. A second init replaces the helper.
	 */
	public void init(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
		Log.d(TAG, "database " + DATABASE_NAME + " opened");
	}

	private SQLiteDatabase db() {
		// Returns the same open connection on later calls. It can throw SQLiteException when the
		// database cannot be opened.
		return helper.getWritableDatabase();
	}

	private static String[] args(Object... values) {
		// Each value is turned into text with String.valueOf, so null becomes the text null.
		// Against an INTEGER column, SQLite converts numeric text back to a number, so args(3, 5L)
		// gives "3" and "5" and still matches integer rows.
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++)
			args[i] = String.valueOf(values[i]);
		return args;
	}

	private Cursor select(String table, String where, String orderBy, Object... values) {
		// A null column list selects all columns, and no values gives an empty argument array,
		// which suits a where clause without placeholders.
		return db().query(table, null, where, args(values), null, null, orderBy);
	}

	private Cursor rawQuery(String sql, Object... values) {
		return db().rawQuery(sql, args(values));
	}

	private String myQrCode() {
		// Read on each call, so a different logged-in user is picked up without a new init.
		return UserPreferences.LoggedInUserInfo.getQRCode(context);
	}

	// chat sessions

	public Cursor getAllChatSessions() {
		return select(CHAT_SESSIONS, null, null);
	}

	public Cursor getChatSessionsOrderByTimeDesc() {
		return select(CHAT_SESSIONS, null, "date DESC");
	}

	public Cursor getChatSessionsId() {
		return rawQuery("SELECT csId FROM " + CHAT_SESSIONS);
	}

	public Cursor getChatSessionsId(boolean orderByTime) {
		return rawQuery("SELECT csId FROM " + CHAT_SESSIONS + (orderByTime ? " ORDER BY date DESC" : ""));
	}

	/**
	 * Returns the matching rows, not a boolean; the caller judges by the row count.
	 */
	public Cursor isChatSessionIdExist(String csId) {
		return select(CHAT_SESSIONS, "csId = ?", null, csId);
	}

	public Cursor getChatSession(int csId) {
		return select(CHAT_SESSIONS, "csId = ?", null, csId);
	}

	public Cursor getChatSessionBy(String membersId) {
		return select(CHAT_SESSIONS, "membersId = ?", null, membersId);
	}

	public Cursor isUserExistInChatTable(String memberId) {
		return select(CHAT_SESSIONS, "membersId = ?", null, memberId);
	}

	private ContentValues chatSessionValues(int csId, long lastMsgId, String membersId, String name,
			String csToken, String lastUnreadMsg, String time) {
		ContentValues values = new ContentValues();
		values.put("csId", csId);
		values.put("lastMsgId", lastMsgId);
		values.put("membersId", membersId);
		values.put("name", name);
		values.put("chatSessionToken", csToken);
		values.put("lastUnreadMessage", lastUnreadMsg);
		values.put("date", time);
		return values;
	}

	/**
	 * csId has no unique constraint, so inserting a session that already exists adds a second row.
	 * Returns the new _id, or -1 on failure.
	 */
	public long insertChatSession(int csId, long lastMsgId, String membersId, String name,
			String csToken, String lastUnreadMsg, String time) {
		return db().insert(CHAT_SESSIONS, null,
				chatSessionValues(csId, lastMsgId, membersId, name, csToken, lastUnreadMsg, time));
	}

	public int updateChatSession(int csId, long lastMsgId, String membersId, String name,
			String csToken, String lastUnreadMsg, String time) {
		// Rewrites every column of all rows with this csId, so a null argument clears the stored
		// value. Returns the number of rows changed, 0 when the session is not stored.
		return db().update(CHAT_SESSIONS,
				chatSessionValues(csId, lastMsgId, membersId, name, csToken, lastUnreadMsg, time),
				"csId = ?", args(csId));
	}

	public void updateItokenFromCsidNUid(int csId, String memberId, String iToken) {
		ContentValues values = new ContentValues();
		values.put("chatSessionToken", iToken);
		db().update(CHAT_SESSIONS, values, "csId = ? AND membersId = ?", args(csId, memberId));
	}

	public Cursor getLastMessageIDFromChatSessions() {
		// On an empty table MAX yields one row holding null, not zero rows.
		return rawQuery("SELECT MAX(lastMsgId) AS lastMsgId FROM " + CHAT_SESSIONS);
	}

	/**
	 * Collects the sessions that have no message rows. The finally block closes the cursor even if
	 * reading throws.
	 */
	public int[] getAllEmptyChatSessionList() {
		Cursor cursor = rawQuery("SELECT csId FROM " + CHAT_SESSIONS + " WHERE csId NOT IN (SELECT csId FROM "
				+ MESSAGES + ")");
		try {
			// getCount gives the exact size first, so the index never passes the array's end.
			int[] csIds = new int[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				csIds[i] = cursor.getInt(0);
			return csIds;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Takes a parenthesised id list such as "(1,2)".
	 */
	public void deleteEmptychatSessionData(String csIds) {
		// The list is pasted into the SQL text, so it must be a parenthesised list of numbers;
		// "()" matches nothing.
		db().execSQL("DELETE FROM " + CHAT_SESSIONS + " WHERE csId IN " + csIds);
	}

	public void deleteChatSessionList(String csIds) {
		// Same statement as deleteEmptychatSessionData, taking the same kind of list.
		db().execSQL("DELETE FROM " + CHAT_SESSIONS + " WHERE csId IN " + csIds);
	}

	public void deleteChatSessionTable() {
		db().delete(CHAT_SESSIONS, null, null);
	}

	// messages

	public Cursor getMessagesByCsId(int csId) {
		return select(MESSAGES, "csId = ?", "date, _id", csId);
	}

	public Cursor getAllMessages() {
		return select(MESSAGES, null, "date, _id");
	}

	public long insertMessage(long messageId, String senderId, int csId, String content, String status,
			String sendStatus, long date, int contentType, String keyword, String language, String fullJson) {
		ContentValues values = new ContentValues();
		values.put("messageId", messageId);
		values.put("senderId", senderId);
		values.put("csId", csId);
		values.put("messageContent", content);
		// status and sendStatus arrive as text and go into INTEGER columns, where SQLite stores
		// numeric text as integers.
		values.put("status", status);
		values.put("sendStatus", sendStatus);
		values.put("date", date);
		values.put("contentType", contentType);
		values.put("keyword", keyword);
		values.put("language", language);
		values.put("fullJSON", fullJson);
		// messageId is not unique, so calling isMessageIdExist first keeps a message from being
		// stored twice. Returns the new _id, or -1.
		return db().insert(MESSAGES, null, values);
	}

	public Cursor getMessage(long msgId) {
		return select(MESSAGES, "messageId = ?", null, msgId);
	}

	public Cursor getLastMessage(int csId) {
		return rawQuery("SELECT * FROM " + MESSAGES + " WHERE csId = ? ORDER BY date DESC, _id DESC LIMIT 1", csId);
	}

	public Cursor getLastMessage() {
		return rawQuery("SELECT * FROM " + MESSAGES + " ORDER BY date DESC, _id DESC LIMIT 1");
	}

	public Cursor getOtherUserLastMessage(String memberId) {
		return rawQuery("SELECT * FROM " + MESSAGES + " WHERE senderId = ? ORDER BY date DESC, _id DESC LIMIT 1",
				memberId);
	}

	public Cursor getChatSessionUnreadMessageCount(int csId, String myQrCode) {
		// Only messages from others count. For example, 3 status-0 rows in the session, one of
		// them sent by myQrCode, give 2.
		return rawQuery("SELECT COUNT(*) FROM " + MESSAGES + " WHERE csId = ? AND status = ? AND senderId != ?",
				csId, STATUS_UNREAD, myQrCode);
	}

	public Cursor getTotalUnreadMessageCount() {
		return rawQuery("SELECT COUNT(*) FROM " + MESSAGES + " WHERE status = ? AND senderId != ?",
				STATUS_UNREAD, myQrCode());
	}

	/**
	 * The newest message id the server gave this session; rows still waiting to be sent carry a
	 * temporary id and are left out.
	 */
	public Cursor getLastMessageId(int csId) {
		// With no such row in the session, MAX yields null.
		return rawQuery("SELECT MAX(messageId) FROM " + MESSAGES + " WHERE csId = ? AND sendStatus != ?",
				csId, SEND_STATUS_PENDING);
	}

	public Cursor getChatSessionLastUnreadMessageId(int csId) {
		return rawQuery("SELECT MAX(messageId) FROM " + MESSAGES + " WHERE csId = ? AND status = ? AND senderId != ?",
				csId, STATUS_UNREAD, myQrCode());
	}

	/**
	 * A message deleted on this device counts as existing, so that no sync stores it again.
	 */
	public Cursor isMessageIdExist(long msgId) {
		// UNION ALL can return two rows, one per table, so callers test for any row rather than
		// exactly one.
		return rawQuery("SELECT messageId FROM " + MESSAGES + " WHERE messageId = ? UNION ALL SELECT messageId FROM "
				+ DELETED_MESSAGES + " WHERE messageId = ?", msgId, msgId);
	}

	public int updateMessageStatus(int msgId, int status, int sendStatus) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("sendStatus", sendStatus);
		return db().update(MESSAGES, values, "messageId = ?", args(msgId));
	}

	/**
	 * Marks every message of the session that the given user did not send as seen.
	 */
	public int updateMessageStatusToSeen(int csId, String myUid) {
		ContentValues values = new ContentValues();
		values.put("status", STATUS_SEEN);
		// The status != 2 term skips rows already seen, so the returned count is only the newly
		// marked ones. For example, 5 messages from others, 2 already seen, returns 3.
		return db().update(MESSAGES, values, "csId = ? AND senderId != ? AND status != ?",
				args(csId, myUid, STATUS_SEEN));
	}

	/**
	 * Takes a parenthesised message id list such as "(5,7,9)".
	 */
	public void updateMessageStatusToSeen(String msgIds) {
		// The ids are pasted into the SQL, and this variant does not look at the sender.
		db().execSQL("UPDATE " + MESSAGES + " SET status = " + STATUS_SEEN + " WHERE messageId IN " + msgIds);
	}

	public Cursor messageAlreadyExistCheckByTime(long time) {
		// Matches an exact date across all sessions; the next overload narrows it to one session.
		return select(MESSAGES, "date = ?", null, time);
	}

	public Cursor messageAlreadyExistCheckByTime(int csId, long time) {
		return select(MESSAGES, "csId = ? AND date = ?", null, csId, time);
	}

	public Cursor getMessageByTime(int csId, long time) {
		return select(MESSAGES, "csId = ? AND date = ?", null, csId, time);
	}

	public int updateMessageId(long tempId, long newId) {
		ContentValues values = new ContentValues();
		values.put("messageId", newId);
		// Swaps the temporary id a message was stored under for a new one. Returns the rows
		// changed, 0 when none held tempId.
		return db().update(MESSAGES, values, "messageId = ?", args(tempId));
	}

	/**
	 * The status given is the send status, such as 4 once the server has taken the message.
	 */
	public int updateMessageIdAndStatusAndTime(long tempId, long newId, int status, long time) {
		ContentValues values = new ContentValues();
		values.put("messageId", newId);
		values.put("sendStatus", status);
		values.put("date", time);
		// The date is rewritten too, so the message sorts by the time passed here rather than the
		// time it was queued.
		return db().update(MESSAGES, values, "messageId = ?", args(tempId));
	}

	public int updateMessageContent(long msgId, String text) {
		ContentValues values = new ContentValues();
		values.put("messageContent", text);
		return db().update(MESSAGES, values, "messageId = ?", args(msgId));
	}

	public Cursor getUndeliveredMessages() {
		// Oldest first, so reading in cursor order handles pending messages in the order they were
		// written.
		return select(MESSAGES, "sendStatus = ?", "date, _id", SEND_STATUS_PENDING);
	}

	/**
	 * Keeps the id of the deleted message for isMessageIdExist.
	 */
	public boolean deleteMessage(long msgId) {
		// The copy must run before the delete because it selects the id from the message row;
		// after deletion nothing would be copied. INSERT OR IGNORE skips an id already kept, and
		// an id with no message row copies nothing.
		db().execSQL("INSERT OR IGNORE INTO " + DELETED_MESSAGES + " SELECT messageId FROM " + MESSAGES
				+ " WHERE messageId = ?", args(msgId));
		// True only when at least one message row was removed.
		return db().delete(MESSAGES, "messageId = ?", args(msgId)) > 0;
	}

	public void deleteMessageTable() {
		db().delete(MESSAGES, null, null);
	}

	public void deleteAllMessagesByCSid(int csId) {
		db().delete(MESSAGES, "csId = ?", args(csId));
	}

	/**
	 * One row per message older than seven days, with its csId.
	 */
	public Cursor getAllinsertedcsIdWithinSevendays() {
		// Seven days is 604800000 milliseconds, so this treats message dates as milliseconds.
		long sevenDaysAgo = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
		// No DISTINCT is used, so a session appears once per old message.
		return rawQuery("SELECT csId FROM " + MESSAGES + " WHERE date < ?", sevenDaysAgo);
	}

	public Cursor getUnreadMessageSender() {
		return rawQuery("SELECT DISTINCT csId FROM " + MESSAGES + " WHERE status = ? AND senderId != ?",
				STATUS_UNREAD, myQrCode());
	}

	// users

	public long insertUser(String userId, String name, String token, String fullJson) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("name", name);
		values.put("token", token);
		values.put("fullJSON", fullJson);
		// CONFLICT_REPLACE removes the row with the same userId and inserts the new one, so a
		// repeated insert acts as an update. Returns the row id, or -1.
		return db().insertWithOnConflict(USERS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor getUserById(String userId) {
		return select(USERS, "userId = ?", null, userId);
	}

	// shouts

	private ContentValues shoutValues(Shout shout) {
		// Every stored column is written, and the three booleans become 0 or 1.
		ContentValues values = new ContentValues();
		values.put("shout_id", shout.getId());
		values.put("text", shout.getText());
		values.put("imageUrl", shout.getImageURL());
		values.put("date", shout.getPostTime());
		values.put("userId", shout.getUserId());
		values.put("likeCount", shout.getLikeCount());
		values.put("hugCount", shout.getHugCount());
		values.put("commentCount", shout.getCommentCount());
		values.put("isLiked", shout.isLiked() ? 1 : 0);
		values.put("isHugged", shout.isHugged() ? 1 : 0);
		values.put("nn", shout.getUser_nn());
		values.put("userpptoken", shout.getUser_pp_token());
		values.put("approvalStatus", shout.getApprovalStatus());
		values.put("shoutType", shout.getShout_type());
		values.put("updateNeeded", shout.isRowUpdateNeeded() ? 1 : 0);
		return values;
	}

	public Cursor getShoutDetailBy(long shoutId) {
		return select(SHOUTS, "shout_id = ?", null, shoutId);
	}

	public boolean insertShoutDetail(Shout shout) {
		// shout_id is the primary key, so an id already stored is not replaced and the method
		// returns false.
		return db().insert(SHOUTS, null, shoutValues(shout)) != -1;
	}

	public boolean updateShoutDetail(Shout shout) {
		// False when no row has this shout's id; nothing is inserted then.
		return db().update(SHOUTS, shoutValues(shout), "shout_id = ?", args(shout.getId())) > 0;
	}

	/**
	 * Refreshes the values a shout list entry carries; text, picture and post time stay.
	 */
	public void updatePartialShoutDetail(Shout shout) {
		ContentValues values = new ContentValues();
		values.put("userId", shout.getUserId());
		values.put("likeCount", shout.getLikeCount());
		values.put("hugCount", shout.getHugCount());
		values.put("commentCount", shout.getCommentCount());
		values.put("nn", shout.getUser_nn());
		values.put("userpptoken", shout.getUser_pp_token());
		values.put("updateNeeded", shout.isRowUpdateNeeded() ? 1 : 0);
		// Changes nothing when the shout is not stored yet.
		db().update(SHOUTS, values, "shout_id = ?", args(shout.getId()));
	}

	/**
	 * Stores a shout's id row without details: its post time stays empty until the details
	 * arrive.
	 */
	public void insertShoutID(int shoutType, long shoutId, String userId, boolean rowUpdateNeeded, Shout shout) {
		// Columns not set take their defaults: approvalStatus 1, isLiked and isHugged 0, text and
		// imageUrl null. So with type 0 or 1 such a row already appears in the approved shout
		// pages.
		ContentValues values = new ContentValues();
		values.put("shout_id", shoutId);
		values.put("shoutType", shoutType);
		values.put("userId", userId);
		values.put("updateNeeded", rowUpdateNeeded ? 1 : 0);
		values.put("likeCount", shout.getLikeCount());
		values.put("hugCount", shout.getHugCount());
		values.put("commentCount", shout.getCommentCount());
		values.put("nn", shout.getUser_nn());
		values.put("userpptoken", shout.getUser_pp_token());
		db().insert(SHOUTS, null, values);
	}

	public boolean updateShoutCommentCount(long shoutId, int commentCount) {
		ContentValues values = new ContentValues();
		values.put("commentCount", commentCount);
		return db().update(SHOUTS, values, "shout_id = ?", args(shoutId)) > 0;
	}

	public boolean setRowUpdateNeeded(long shoutId, boolean rowUpdateNeeded) {
		ContentValues values = new ContentValues();
		values.put("updateNeeded", rowUpdateNeeded ? 1 : 0);
		return db().update(SHOUTS, values, "shout_id = ?", args(shoutId)) > 0;
	}

	public Cursor isShoutRowUpdateNeeded(long shoutId) {
		// No row when the shout is not stored; otherwise one row holding 0 or 1.
		return rawQuery("SELECT updateNeeded FROM " + SHOUTS + " WHERE shout_id = ?", shoutId);
	}

	public Cursor isShoutExist(long shoutId) {
		return rawQuery("SELECT shout_id FROM " + SHOUTS + " WHERE shout_id = ?", shoutId);
	}

	/**
	 * One page of approved normal shouts, newest first, from the given row offset.
	 */
	public Cursor getAllShout(long offset) {
		// Offset counts rows, not pages, so the next page starts at offset plus 10.
		return rawQuery("SELECT * FROM " + SHOUTS + " WHERE shoutType = 0 AND approvalStatus = 1"
				+ " ORDER BY shout_id DESC LIMIT ? OFFSET ?", SHOUT_PAGE_SIZE, offset);
	}

	public Cursor getAllAdminShout(long offset) {
		// Same paging as getAllShout, for shoutType 1.
		return rawQuery("SELECT * FROM " + SHOUTS + " WHERE shoutType = 1 AND approvalStatus = 1"
				+ " ORDER BY shout_id DESC LIMIT ? OFFSET ?", SHOUT_PAGE_SIZE, offset);
	}

	/**
	 * Pages start at 1.
	 */
	public Cursor getShoutByRange(long startPage, int pageSize) {
		// The offset is (startPage - 1) * pageSize, so page 3 of size 10 skips 20 rows. Every type
		// and approval status is included.
		return rawQuery("SELECT * FROM " + SHOUTS + " ORDER BY shout_id DESC LIMIT ? OFFSET ?",
				pageSize, (startPage - 1) * pageSize);
	}

	public Cursor getShoutByEmail(String email) {
		// All shouts of one user, newest first, with no page limit.
		return select(SHOUTS, "userId = ?", "shout_id DESC", email);
	}

	public Cursor getShoutListByEmailAndCounter(String email, int counter) {
		// counter is a row offset, such as 10 for the second page.
		return rawQuery("SELECT * FROM " + SHOUTS + " WHERE userId = ? ORDER BY shout_id DESC LIMIT ? OFFSET ?",
				email, SHOUT_PAGE_SIZE, counter);
	}

	public Cursor getLastShoutID() {
		// Order is by id, not date, so the highest id counts as newest; no row comes back for an
		// empty table.
		return rawQuery("SELECT shout_id FROM " + SHOUTS + " ORDER BY shout_id DESC LIMIT 1");
	}

	public Cursor getMinShoutID() {
		return rawQuery("SELECT shout_id FROM " + SHOUTS + " ORDER BY shout_id ASC LIMIT 1");
	}

	public boolean deleteShoutById(long shoutId) {
		return db().delete(SHOUTS, "shout_id = ?", args(shoutId)) > 0;
	}

	/**
	 * Deletes the shouts posted more than the given number of days ago (post times are in
	 * seconds).
	 */
	public boolean clearCachedShouts(int days) {
		// Multiplying by 24L keeps the arithmetic in long; three days subtracts 259200 seconds.
		long cutoff = System.currentTimeMillis() / 1000 - days * 24L * 60 * 60;
		// date is a TEXT column, so it is cast before comparing. A row from insertShoutID has a
		// null date, the comparison is not true, and that row is kept.
		return db().delete(SHOUTS, "CAST(date AS INTEGER) < ?", args(cutoff)) > 0;
	}

	public void deleteShoutTable() {
		db().delete(SHOUTS, null, null);
	}

	// push notifications

	public boolean insertPush(int pushAction, String nickName, String time, long insertedAt) {
		ContentValues values = new ContentValues();
		values.put("pushAction", pushAction);
		values.put("nickName", nickName);
		values.put("time", time);
		values.put("insertedAt", insertedAt);
		return db().insert(PUSH, null, values) != -1;
	}

	public Cursor getUserFromPushTable(String time) {
		// Matches the exact time text the push was stored with.
		return select(PUSH, "time = ?", null, time);
	}

	public Cursor getTotalNumberOfPushNotification() {
		return rawQuery("SELECT COUNT(*) FROM " + PUSH);
	}

	/**
	 * One row per user who caused a notification.
	 */
	public Cursor getTotalNumberOfPushNotifier() {
		return rawQuery("SELECT DISTINCT nickName FROM " + PUSH);
	}

	public boolean deletePush(int pushId) {
		return db().delete(PUSH, "pushId = ?", args(pushId)) > 0;
	}

	public boolean deleteAllPush() {
		// A where clause of "1" matches every row and makes delete return the count removed.
		return db().delete(PUSH, "1", null) > 0;
	}

	// gifts

	public long insertGiftCategory(int categoryId, String categoryName, String categoryDescription) {
		ContentValues values = new ContentValues();
		values.put("categoryId", categoryId);
		values.put("categoryName", categoryName);
		values.put("categoryDescription", categoryDescription);
		// categoryId is the primary key, so a repeated id returns -1 and the stored row stays.
		return db().insert(GIFT_CATEGORIES, null, values);
	}

	public Cursor getAllGiftCategories() {
		return select(GIFT_CATEGORIES, null, "categoryId");
	}

	public Cursor isCategoryIdExist(String categoryId) {
		return select(GIFT_CATEGORIES, "categoryId = ?", null, categoryId);
	}

	public Cursor isGiftItemIdExist(String giftId) {
		return select(GIFT_ITEMS, "giftId = ?", null, giftId);
	}

	public long insertGiftItems(int giftId, int categoryId, String description, int purchaseCount,
			int pointsToGet, String imageToken, String entryDate) {
		ContentValues values = new ContentValues();
		values.put("giftId", giftId);
		values.put("giftCategoryId", categoryId);
		values.put("description", description);
		values.put("totalPurchaseCount", purchaseCount);
		values.put("pricePoint", pointsToGet);
		values.put("photoSection", imageToken);
		values.put("giftCreatedDate", entryDate);
		// giftId is the primary key; a repeated id returns -1 and the stored name, price and
		// purchase count stay unchanged.
		return db().insert(GIFT_ITEMS, null, values);
	}

	public Cursor getGiftItems(int categoryId) {
		return rawQuery(GIFT_ITEM_QUERY + " WHERE giftCategoryId = ? ORDER BY giftId", categoryId);
	}

	public Cursor getNewGiftItems() {
		// giftCreatedDate is TEXT, so this orders by text, which follows time only for a
		// fixed-width, year-first format.
		return rawQuery(GIFT_ITEM_QUERY + " ORDER BY giftCreatedDate DESC, giftId DESC");
	}

	public Cursor getPopularGiftItems(int limit) {
		// Most bought first, and LIMIT caps the rows, such as 20 for PopularGiftAdapter; equal
		// counts come back in no set order.
		return rawQuery(GIFT_ITEM_QUERY + " ORDER BY totalPurchaseCount DESC LIMIT ?", limit);
	}

	public Cursor getGiftImageToken(int giftId) {
		return rawQuery("SELECT photoSection FROM " + GIFT_ITEMS + " WHERE giftId = ?", giftId);
	}

	public Cursor getGiftId(String imageToken) {
		// A token shared by several gifts returns several rows.
		return rawQuery("SELECT giftId FROM " + GIFT_ITEMS + " WHERE photoSection = ?", imageToken);
	}

	// points

	public Cursor getPointsHistory() {
		return select(POINTS, null, "pointsHistoryId DESC");
	}

	public Cursor getPoint(int historyId) {
		return select(POINTS, "pointsHistoryId = ?", null, historyId);
	}

	public long insertPoint(int historyId, int earned, String date) {
		ContentValues values = new ContentValues();
		values.put("pointsHistoryId", historyId);
		values.put("pointsEarned", earned);
		values.put("earningDate", date);
		// pointsHistoryId is the primary key, so an entry already stored is not added twice.
		return db().insert(POINTS, null, values);
	}

	public int deletePointTable() {
		// Returns the number of rows removed, because "1" is passed as the clause.
		return db().delete(POINTS, "1", null);
	}

	public void insertBuyPoint(String productId, double price, int amount, String description) {
		ContentValues values = new ContentValues();
		values.put("productId", productId);
		values.put("price", price);
		values.put("amount", amount);
		values.put("description", description);
		db().insert(BUY_POINTS, null, values);
	}

	public Cursor getBuyPoints() {
		return select(BUY_POINTS, null, "_id");
	}

	public void deleteBuyPointTable() {
		db().delete(BUY_POINTS, null, null);
	}

	// blocked users

	public boolean insertBlockUser(String uid) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		// uid has no unique constraint, so blocking twice adds a second row; deleteBlockUserByUid
		// removes all of them.
		return db().insert(BLOCKED_USERS, null, values) != -1;
	}

	public boolean deleteBlockUserByUid(String uid) {
		return db().delete(BLOCKED_USERS, "uid = ?", args(uid)) > 0;
	}

	public Cursor getBlockUser(String uid) {
		return select(BLOCKED_USERS, "uid = ?", null, uid);
	}

	// friend profiles

	public boolean insertFriendProfile(String uid, String nn, String pptoken, String json, long updatedTime) {
		ContentValues values = new ContentValues();
		values.put("friendUid", uid);
		values.put("friendNn", nn);
		values.put("friendPToken", pptoken);
		values.put("friendProfileJson", json);
		values.put("friendProfileUpdateTime", updatedTime);
		return db().insert(FRIEND_PROFILES, null, values) != -1;
	}

	public Cursor getFriendProfile(String uid) {
		// Several rows may share a uid; ordering by _id puts the first stored one first.
		return select(FRIEND_PROFILES, "friendUid = ?", "_id", uid);
	}

	public boolean updateFriendProfile(String uid, String nn, String pptoken, String json, long updatedTime) {
		ContentValues values = new ContentValues();
		values.put("friendNn", nn);
		values.put("friendPToken", pptoken);
		values.put("friendProfileJson", json);
		values.put("friendProfileUpdateTime", updatedTime);
		// Changes every row for the uid and returns false when none exists, so a new friend needs
		// insertFriendProfile.
		return db().update(FRIEND_PROFILES, values, "friendUid = ?", args(uid)) > 0;
	}

	/**
	 * Updates the nickname and photo token and keeps the stored profile JSON; the only caller,
	 * UpdateChatFriendDetailService, passes the chat session's name here.
	 */
	public boolean updateFriendProfile(String uid, String nn, String pptoken, long updatedTime) {
		ContentValues values = new ContentValues();
		values.put("friendNn", nn);
		values.put("friendPToken", pptoken);
		values.put("friendProfileUpdateTime", updatedTime);
		return db().update(FRIEND_PROFILES, values, "friendUid = ?", args(uid)) > 0;
	}

	// new registered users

	public boolean insertNewRegUser(String uid, String json) {
		ContentValues values = new ContentValues();
		values.put("NEW_REG_SEARCH_UID", uid);
		values.put("NEW_REG_SEARCH_JSON", json);
		return db().insert(NEW_REG_USERS, null, values) != -1;
	}

	public boolean updateNewRegUser(String uid, String json) {
		ContentValues values = new ContentValues();
		values.put("NEW_REG_SEARCH_JSON", json);
		// Only the JSON changes; false when the uid is not stored.
		return db().update(NEW_REG_USERS, values, "NEW_REG_SEARCH_UID = ?", args(uid)) > 0;
	}

	public boolean deleteNewRegUser(String uid) {
		return db().delete(NEW_REG_USERS, "NEW_REG_SEARCH_UID = ?", args(uid)) > 0;
	}

	public Cursor getNewRegUser(String uid) {
		return select(NEW_REG_USERS, "NEW_REG_SEARCH_UID = ?", null, uid);
	}

	public Cursor getAllNewRegUser() {
		return select(NEW_REG_USERS, null, "_id");
	}

	// viewed profiles

	private ContentValues viewedProfileValues(String uid, String token, String nn, String time) {
		ContentValues values = new ContentValues();
		values.put("VIEWED_USER_PROFILE_QRC", uid);
		values.put("VIEWED_USER_PROFILE_PTOKEN", token);
		values.put("VIEWED_USER_PROFILE_NN", nn);
		// The time text goes into an INTEGER column, where numeric text is stored as a number, so
		// sorting by it is numeric.
		values.put("VIEWED_USER_PROFILE_TIME", time);
		return values;
	}

	public boolean insertViewedUserProfile(String uid, String token, String nn, String time) {
		return db().insert(VIEWED_PROFILES, null, viewedProfileValues(uid, token, nn, time)) != -1;
	}

	public Cursor getAllViewedUserProfile() {
		// Newest view first; on equal times the later insert comes first.
		return select(VIEWED_PROFILES, null, "VIEWED_USER_PROFILE_TIME DESC, _id DESC");
	}

	public boolean updateViewedUserProfile(String uid, String token, String nn, String time) {
		return db().update(VIEWED_PROFILES, viewedProfileValues(uid, token, nn, time),
				"VIEWED_USER_PROFILE_QRC = ?", args(uid)) > 0;
	}

	public boolean deleteViewedUserProfile(String uid) {
		return db().delete(VIEWED_PROFILES, "VIEWED_USER_PROFILE_QRC = ?", args(uid)) > 0;
	}

	/**
	 * Keeps only the given number of most recent views.
	 */
	public void deleteViewedUserProfileExceptLatest(int limit) {
		// The subquery keeps the ids of the newest rows in the same order getAllViewedUserProfile
		// uses, and the rest are deleted. For example, limit 50 with 60 rows removes the 10
		// oldest. A limit of 0 removes all rows.
		db().delete(VIEWED_PROFILES, "_id NOT IN (SELECT _id FROM " + VIEWED_PROFILES
				+ " ORDER BY VIEWED_USER_PROFILE_TIME DESC, _id DESC LIMIT ?)", args(limit));
	}

	// whole database

	public void deleteAndCreateAllTable() {
		// Drops and recreates every table on the open database without changing its version, so
		// all local data is gone.
		SQLiteDatabase db = db();
		helper.dropTables(db);
		helper.onCreate(db);
	}
}
