/*
 * Lazily creates one shared instance that reads and writes the logged-in user's name, email,
 * country code, QR code and picture tokens through UserPreferences.LoggedInUserInfo. Every
 * accessor except getUserProfile uses the Context last stored by init, so init has to run before
 * them. setResult copies a server profile response into those preferences and then marks the info
 * as loaded.
 */
package com.lanronia.cinta.common;

import android.content.Context;

import com.cylerex.json.GetUserProfileResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

/**
 * <p>Handles the details about the logged in user. Currently basically a singleton wrapper around
 * {@link UserPreferences}.</p>
 */
public class LoggedInUser {

	private static final String TAG = "LoggedInUser";
	private static LoggedInUser loggedInUser;
	private Context context;
	/**
	 * Kept only in memory; it starts false and becomes true only through setResult or
	 * setInfoLoaded.
	 */
	private boolean isInfoLoaded;

	//Confirmed LoggedInUser Point to UserPreferences.LoggedInUserInfo profile

	private LoggedInUser() {
	}

	public static LoggedInUser getInstance() {
		if (loggedInUser == null) {
			loggedInUser = new LoggedInUser();
		}
		return loggedInUser;
	}

	public void init(Context context) {
		this.context = context;
	}

	public boolean isInfoLoaded() {
		return isInfoLoaded;
	}

	public void setInfoLoaded(boolean infoLoaded) {
		this.isInfoLoaded = infoLoaded;
	}

	public String getName() {
		return UserPreferences.LoggedInUserInfo.getName(context);
	}

	public void setName(String name) {
		UserPreferences.LoggedInUserInfo.setName(context, name);
	}

	/**
	 * Built on each call from the stored profile picture token, so a token written by setResult is
	 * reflected immediately.
	 */
	public String getProfilePictureLink() {
		String profilePictureLink = ServerRequestHandler.getPictureLink(UserPreferences.LoggedInUserInfo.getProfilePictureToken(context));
		return profilePictureLink;
	}

	public String getEmail() {
		return UserPreferences.LoggedInUserInfo.getEmail(context);
	}

	public void setUserInfo() {

	}

	public void setEmail(String email) {
		UserPreferences.LoggedInUserInfo.setEmail(context, email);
	}

	public String getCountryCode() {
		return UserPreferences.LoggedInUserInfo.getCountryCode(context);
	}

	public void setCountryCode(String countryCode) {
		UserPreferences.LoggedInUserInfo.setCountryCode(context, countryCode);
	}

	public String getUserQRCode() {
		return UserPreferences.LoggedInUserInfo.getQRCode(context);
	}

	public void setUserQRCode(String userQRCode) {
		UserPreferences.LoggedInUserInfo.setQRCode(context, userQRCode);
	}

	public void setResult(GetUserProfileResponse response) {
		setEmail(response.getEmail());
		setCountryCode(response.getCc());
		setUserQRCode(response.getQrcode());

		setName(response.getNickname());

		String photoSection = response.getPhotosection();
		// A null photo token is stored as an empty string; the cover token below is handled the
		// same way.
		if (photoSection == null) {
			photoSection = "";
		}
		UserPreferences.LoggedInUserInfo.setProfilePictureToken(context, photoSection);

		UserPreferences.LoggedInUserInfo.setUserStatus(context, response.getUserstatus());

		String coverPhotoSection = response.getPhotosection1();
		if (coverPhotoSection == null)
			coverPhotoSection = "";
		UserPreferences.LoggedInUserInfo.setCoverPictureToken(context, coverPhotoSection);

		// Set last, after every field has been written.
		setInfoLoaded(true);
	}

	/**
	 * Uses the Context argument, not the one stored by init.
	 */
	public GetUserProfileResponse getUserProfile(Context context) {
		return UserPreferences.LoggedInUserInfo.getUserProfile(context);
	}
}
