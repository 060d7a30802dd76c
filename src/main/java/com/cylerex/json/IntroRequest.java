/*
 * Body for "Intro": one "uid" string.
 */
package com.cylerex.json;

public class IntroRequest extends FcsRequest {
    public void setUid(String uid) {
        put("uid", uid);
    }
}
