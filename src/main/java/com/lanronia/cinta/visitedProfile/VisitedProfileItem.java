package com.lanronia.cinta.visitedProfile;

/**
 * A user who viewed the logged-in user's profile, as the push handler stores it.
 */
public class VisitedProfileItem {
	private String uid;
	private String profileImageToken;
	private String nickName;
	private String time;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setProfileImageToken(String profileImageToken) {
		this.profileImageToken = profileImageToken;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
