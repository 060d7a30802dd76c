/*
 * Body for "DeleteShout": one "sid" string, sent as given.
 */
package com.cylerex.json;

public class DeleteShoutRequest extends FcsRequest {
    public void setSid(String sid) {
        put("sid", sid);
    }
}
