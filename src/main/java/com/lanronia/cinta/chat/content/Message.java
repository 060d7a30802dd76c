/*
 * Models one chat message: its text, timestamp, sender uid, session id, message id, delivery and
 * send status codes, content type and drawing details. Because it extends FcsDbTables, every
 * message also carries the inherited temporary id. A static commonMessage string, reached through
 * static accessors, is shared by all instances.
 */
package com.lanronia.cinta.chat.content;

import com.google.android.gms.common.annotation.KeepName;

@KeepName
public class Message extends FcsDbTables
{
	/**
	 * The status fields below are plain ints, so this enum is not stored in them directly.
	 */
	public enum MESSAGE_STATUS
	{
		DELIVERED, NOT_DELIVERED
	}

	public enum MESSAGE_CONTENT_TYPE
	{
		NORMAL,STICKER,GPS_LOCATION,URL,GIFT,DRAWING,TYPE_6,TYPE_7, MALE_LOVE_GURU, FEMALE_LOVE_GURU,IMAGE,VIDEO,DRAW_GAME_CORRECT_GUESS
	}
	
	String message;
	long time;
	String uid;
	int csid;
	long mid;
	String messageData;
	int status;
	int sendStatus;
	MESSAGE_CONTENT_TYPE contentType;
	/**
	 *  this is for contentType == DRAWING
	 */
	String drawKeyword;
	String drawLanguage;
	String imageToken;

	public static String getCommonMessage()
	{
		return commonMessage;
	}

	public static void setCommonMessage(String commonMessage)
	{
		Message.commonMessage = commonMessage;
	}
	/**
	 * Static, so every Message shares one value, and it outlives any single instance. It stays
	 * null until setCommonMessage runs.
	 */
	static String commonMessage;

	/**
	 * The no-argument constructor leaves every field at its default, including a null contentType.
	 */
	public Message(){}

	/**
	 * Parameter order differs from field order: messageData comes before mid. status and
	 * sendStatus are adjacent ints, so the compiler cannot catch them being swapped.
	 */
	public Message(String message,long time, String uid, int csid, String messageData, long mid,
			int status, int sendStatus, MESSAGE_CONTENT_TYPE contentType, String drawKeyword, String drawLanguage) {

		this.message = message;
		this.time = time;
		this.uid = uid;
		this.csid = csid;
		this.messageData = messageData;
		this.mid = mid;
		this.status = status;
		this.sendStatus = sendStatus;
		this.contentType = contentType;
		this.drawKeyword = drawKeyword;
		this.drawLanguage = drawLanguage;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}

	public String getUid() {
		return uid;
	}

	public int getCsId() {
		return csid;
	}
	
	public long getMsgId() {
		return mid;
	}
	
	public int getStatus() {
		return status;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public MESSAGE_CONTENT_TYPE getContentType()
	{
		return contentType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCsId(int csid) {
		this.csid = csid;
	}
	
	public void setMsgId(long mid) {
		this.mid = mid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setContentType(MESSAGE_CONTENT_TYPE contentType)
	{
		this.contentType = contentType;
	}

	public String getMessageData()
	{
		return messageData;
	}

	public void setMessageData(String messageData)
	{
		this.messageData = messageData;
	}

	public String getDrawKeyword()
	{
		return drawKeyword;
	}

	public void setDrawKeyword(String drawKeyword)
	{
		this.drawKeyword = drawKeyword;
	}

	public String getDrawLanguage()
	{
		return drawLanguage;
	}

	public void setDrawLanguage(String drawLanguage)
	{
		this.drawLanguage = drawLanguage;
	}


}
