/*
 * Typed reads of the profile answer: strings fall back to "" and age or reportcount to 0.
 * getReportCount reads the all-lower-case key "reportcount".
 */
package com.cylerex.json;

public class GetFriendUserProfileResponse extends FcsResponse {
    public String getNickname() {
        return optString("nickname");
    }

    public String getPhotosection() {
        return optString("photosection");
    }

    public String getGender() {
        return optString("gender");
    }

    public String getAboutme() {
        return optString("aboutme");
    }

    public String getQrcode() {
        return optString("qrcode");
    }

    public int getAge() {
        return optInt("age");
    }

    public int getReportCount() {
        return optInt("reportcount");
    }
}
