/*
 * Body for "GetUnreadMessage": mid as a long number.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class GetUnreadMessageRequest extends FcsRequest {
    public void setMid(long mid) {
        put("mid", mid);
    }
}
