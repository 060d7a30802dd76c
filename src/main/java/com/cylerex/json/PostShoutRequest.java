/*
 * Body for "PostShout": one "content" string.
 */
package com.cylerex.json;

public class PostShoutRequest extends FcsRequest {
    public void setContent(String content) {
        put("content", content);
    }
}
