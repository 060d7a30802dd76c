/*
 * A plain data holder: each field has a getter and a setter with no checks, so any value, null
 * included, is stored exactly as given. The only derived reading is isRowUpdateNeeded, which turns
 * the stored int into a boolean.
 */
package com.lanronia.cinta.profile.shout;

import com.lanronia.cinta.utils.User;

/**
 * One shout of the feed as the list, the detail request and the local database hold it. The post
 * time is kept as text; a shout whose post time is empty has no details yet.
 */
public class Shout {
	private long id;
	private String text;
	private String imageURL;
	/**
	 * CommentRecyclerAdapter reads a non-empty post time with Long.parseLong, so when set it must
	 * hold a decimal number.
	 */
	private String postTime;
	private String userId;
	private int likeCount;
	private int hugCount;
	private int commentCount;
	private boolean isLiked;
	private boolean isHugged;
	/**
	 * Shown as the writer's name by CommentRecyclerAdapter; when empty, a name derived from userId
	 * is shown instead.
	 */
	private String user_nn;
	/**
	 * Turned into a picture link by CommentRecyclerAdapter; an empty token shows the default round
	 * picture.
	 */
	private String user_pp_token;
	private int approvalStatus;
	private int shout_type;
	/**
	 * Kept as the raw int given to setIsRowUpdateNeeded; any value other than 1, such as 0 or 2,
	 * reads as false.
	 */
	private int isRowUpdateNeeded;
	/**
	 * Separate from user_nn and user_pp_token; the comment list reads the writer from those two
	 * fields, not from this object.
	 */
	private User userProfile;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getHugCount() {
		return hugCount;
	}

	public void setHugCount(int hugCount) {
		this.hugCount = hugCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isLiked() {
		return isLiked;
	}

	public void setIsLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public boolean isHugged() {
		return isHugged;
	}

	public void setIsHugged(boolean isHugged) {
		this.isHugged = isHugged;
	}

	public String getUser_nn() {
		return user_nn;
	}

	public void setUser_nn(String user_nn) {
		this.user_nn = user_nn;
	}

	public String getUser_pp_token() {
		return user_pp_token;
	}

	public void setUser_pp_token(String user_pp_token) {
		this.user_pp_token = user_pp_token;
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public int getShout_type() {
		return shout_type;
	}

	public void setShout_type(int shout_type) {
		this.shout_type = shout_type;
	}

	/**
	 * Only the value 1 means that the row needs a fresh detail request.
	 */
	public boolean isRowUpdateNeeded() {
		return isRowUpdateNeeded == 1;
	}

	/**
	 * Stores the int unchanged; no range is enforced.
	 */
	public void setIsRowUpdateNeeded(int isRowUpdateNeeded) {
		this.isRowUpdateNeeded = isRowUpdateNeeded;
	}

	public User getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(User userProfile) {
		this.userProfile = userProfile;
	}
}
