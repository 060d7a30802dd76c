/*
 * Body for "BlockUser": a single "uid" string next to the token that post adds.
 */
package com.cylerex.json;

public class BlockUserRequest extends FcsRequest {
    public void setUid(String uid) {
        put("uid", uid);
    }
}
