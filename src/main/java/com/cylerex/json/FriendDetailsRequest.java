/*
 * Body for "FriendDetails": one "uid" string.
 */
package com.cylerex.json;

public class FriendDetailsRequest extends FcsRequest {
    public void setUid(String uid) {
        put("uid", uid);
    }
}
