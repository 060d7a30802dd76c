/*
 * Sends uid as a string and common as a JSON number.
 */
package com.cylerex.json;

public class GetFriendInterestRequest extends FcsRequest {
    public void setUid(String uid) {
        put("uid", uid);
    }

    public void setCommon(int common) {
        put("common", common);
    }
}
