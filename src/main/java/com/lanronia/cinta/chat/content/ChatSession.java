/*
 * Holds one chat session's display data and identifiers, and carries it between Android components
 * as a Parcelable. writeToParcel writes the fields one by one, and the Parcel constructor, called
 * through CREATOR, reads them back in the same order. equals and hashCode look only at memberId,
 * so two sessions for the same member match in collections whatever their other fields hold.
 */
package com.lanronia.cinta.chat.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepName;

@KeepName
public class ChatSession implements Parcelable
{
	private int id;
	private String name;
	private String lastUnreadMsg;
	private String time;
	private long lastMsgId;
	private int unreadMsgCount;
	private String memberId;
	private String csToken;
	/**
	 * Selection flag. The full constructor sets it false, and the parcel keeps it as a single
	 * byte, 1 or 0.
	 */
	private boolean isSelected;

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public ChatSession(){}



	/**
	 * Leaves unreadMsgCount at its default of 0; set it afterwards with setUnreadMsgCount.
	 */
	public ChatSession(long lastMsgId,int id, String name, String lastUnreadMsg, String time, String memberId, String csToken) {
		this.id = id;
		this.name = name;
		this.lastUnreadMsg = lastUnreadMsg;
		this.time = time;
		this.lastMsgId = lastMsgId;
		this.memberId = memberId;
		this.csToken = csToken;
		isSelected = false;
	}

	public void setLastMsgId(long lastMsgId) {
		this.lastMsgId = lastMsgId;
	}

	public long getLastMsgId() {
		return lastMsgId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
	
	/**
	 * The Integer is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setUnreadMsgCount(Integer msgCount) {
		this.unreadMsgCount = msgCount;
	}

	public String getName() {
		return name;
	}

	public String getLastUnreadMsg() {
		return lastUnreadMsg;
	}

	public String getTime() {
		return time;
	}
	
	public String getMemberId()
	{
		return memberId;
	}

	public String getCsToken()
	{
		return csToken;
	}



	public void setName(String name) {
		this.name = name;
	}

	public void setLastUnreadMsg(String lastUnreadMsg) {
		this.lastUnreadMsg = lastUnreadMsg;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public void setMemberId(String memberId)
	{
		this.memberId = memberId;
	}

	public void setCsToken(String csToken)
	{
		this.csToken = csToken;
	}



	/**
	 * Android looks up this static field to rebuild sessions from a Parcel and to allocate arrays
	 * of them.
	 */
	public static final Creator<ChatSession> CREATOR = new Creator<ChatSession>()
	{
		@Override
		public ChatSession createFromParcel(Parcel in)
		{
			return new ChatSession(in);
		}

		@Override
		public ChatSession[] newArray(int size)
		{
			return new ChatSession[size];
		}
	};

	/**
	 * Must read in exactly the order writeToParcel writes: two ints, a long, five strings, then
	 * the selection byte. Any mismatch shifts every later field.
	 */
	protected ChatSession(Parcel in)
	{
		unreadMsgCount = in.readInt();
		id = in.readInt();
		lastMsgId = in.readLong();
		name = in.readString();
		lastUnreadMsg = in.readString();
		time = in.readString();
		memberId = in.readString();
		csToken = in.readString();
		isSelected = in.readByte() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(unreadMsgCount);
		dest.writeInt(id);
		dest.writeLong(lastMsgId);
		dest.writeString(name);
		dest.writeString(lastUnreadMsg);
		dest.writeString(time);
		dest.writeString(memberId);
		dest.writeString(csToken);
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if(obj instanceof ChatSession)
			return memberId.equals(((ChatSession)obj).memberId);
		return false;
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals by hashing memberId alone; a null memberId hashes to 0.
		return memberId == null ? 0 : memberId.hashCode();
	}
}
