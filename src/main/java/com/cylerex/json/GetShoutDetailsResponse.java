/*
 * Typed reads of the "GetShoutDetails" answer: counts and codes come back as ints, 0 when absent,
 * and texts as strings, "" when absent.
 */
package com.cylerex.json;

public class GetShoutDetailsResponse extends FcsResponse {
    public String getQrC() {
        return optString("qrc");
    }

    public int getLike() {
        return optInt("like");
    }

    public int getHug() {
        return optInt("hug");
    }

    public int getComment() {
        return optInt("comment");
    }

    public String getNn() {
        return optString("nn");
    }

    public String getPhotosection() {
        return optString("photosection");
    }

    /**
     * Reads the lower-case key "stoken", just as getQrC reads "qrc".
     */
    public String getsToken() {
        return optString("stoken");
    }

    public String getShouttext() {
        return optString("shouttext");
    }

    public int getStatus() {
        return optInt("status");
    }

    public int getType() {
        return optInt("type");
    }
}
