/*
 * Typed reads of the "GetUserProfile" answer: strings fall back to "" and ints to 0, so an unset
 * field and an empty one look the same.
 */
package com.cylerex.json;

import org.json.JSONArray;

public class GetUserProfileResponse extends FcsResponse {
    public String getEmail() {
        return optString("email");
    }

    public String getNickname() {
        return optString("nickname");
    }

    public String getPhotosection() {
        return optString("photosection");
    }

    /**
     * Reads its own "photosection1" key, independently of "photosection".
     */
    public String getPhotosection1() {
        return optString("photosection1");
    }

    public String getAboutme() {
        return optString("aboutme");
    }

    public String getGender() {
        return optString("gender");
    }

    /**
     * Interest entries arrive as a JSON array that is empty when absent, while getInterestin reads
     * a single int.
     */
    public JSONArray getInterestlist() {
        return optArray("interestlist");
    }

    public int getInterestin() {
        return optInt("interestin");
    }

    public String getQrcode() {
        return optString("qrcode");
    }

    public String getCc() {
        return optString("cc");
    }

    public String getMsisdn() {
        return optString("msisdn");
    }

    public int getUserstatus() {
        return optInt("userstatus");
    }
}
