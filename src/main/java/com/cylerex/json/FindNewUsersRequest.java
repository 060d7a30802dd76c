/*
 * Sends lasttime as a JSON number holding a long, not as a string.
 */
package com.cylerex.json;

public class FindNewUsersRequest extends FcsRequest {
    public void setLasttime(long lasttime) {
        put("lasttime", lasttime);
    }
}
