package com.lanronia.cinta.utils;

import java.util.ArrayList;

/**
 * A user as the app keeps it: the logged-in user built from the stored profile, a friend built from
 * a profile response or a search row, the poster of a shout or comment, and the sign-up data.
 * The email field holds the user id (QR code) wherever the server gives no email.
 */
public class User {

	private String email;
	private String nickName;
	private String photoToken;
	private String userJson;
	private String profilePictureLink;
	private String aboutMe;
	private String gender;
	private int age;
	private int intestIn;
	private ArrayList<String> interestList;
	private String mImagePath;
	private String userCountryCode;
	private String birthDate;

	public User() {
	}

	/**
	 * Sign-up data: gender "M" or "F", interestIn 1 = boys, 2 = girls, 3 = both, birthDate "yyyy-MM-dd".
	 */
	public User(String nickName, String email, String gender, int interestIn, String birthDate) {
		this.nickName = nickName;
		this.email = email;
		this.gender = gender;
		this.intestIn = interestIn;
		this.birthDate = birthDate;
	}

	public User(String email, String nickName, String photoToken) {
		this.email = email;
		this.nickName = nickName;
		this.photoToken = photoToken;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoToken() {
		return photoToken;
	}

	public void setPhotoToken(String photoToken) {
		this.photoToken = photoToken;
	}

	public String getUserJson() {
		return userJson;
	}

	public void setUserJson(String userJson) {
		this.userJson = userJson;
	}

	public void setProfilePictureLink(String profilePictureLink) {
		this.profilePictureLink = profilePictureLink;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getIntestIn() {
		return intestIn;
	}

	public void setIntestIn(int intestIn) {
		this.intestIn = intestIn;
	}

	public void setInterestList(ArrayList<String> interestList) {
		this.interestList = interestList;
	}

	public void setmImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	public String getUserCountryCode() {
		return userCountryCode;
	}

	public void setUserCountryCode(String userCountryCode) {
		this.userCountryCode = userCountryCode;
	}

	public String getBirthDate() {
		return birthDate;
	}
}
