/*
 * Body for "GetShoutDetails": one "sid" string.
 */
package com.cylerex.json;

public class GetShoutDetailsRequest extends FcsRequest {
    public void setSid(String sid) {
        put("sid", sid);
    }
}
