/*
 * Reads "atoken", "" if absent, and "userstatus", 0 if absent.
 */
package com.cylerex.json;

public class SignInResponse extends FcsResponse {
    public String getAtoken() {
        return optString("atoken");
    }

    public int getUserstatus() {
        return optInt("userstatus");
    }
}
