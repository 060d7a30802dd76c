/*
 * Request that stores a chat session id under "csid" before it is sent.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class SelectUnreadMessageCountRequest extends FcsRequest {
    public void setCsid(int csid) {
        put("csid", csid);
    }
}
