/*
 * Sends sid and content, both as JSON strings, under their own names.
 */
package com.cylerex.json;

public class EditShoutRequest extends FcsRequest {
    public void setSid(String sid) {
        put("sid", sid);
    }

    public void setContent(String content) {
        put("content", content);
    }
}
