/*
 * Body for "Topic": one "uid" string.
 */
package com.cylerex.json;

public class TopicRequest extends FcsRequest {
    public void setUid(String uid) {
        put("uid", uid);
    }
}
