/*
 * Body for "GetFriendUserProfile": one "uid" string.
 */
package com.cylerex.json;

public class GetFriendUserProfileRequest extends FcsRequest {
    public void setUid(String uid) {
        put("uid", uid);
    }
}
