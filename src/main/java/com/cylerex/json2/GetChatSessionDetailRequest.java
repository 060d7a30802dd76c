/*
 * Body for "GetChatSessionDetail": csid as an int.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class GetChatSessionDetailRequest extends FcsRequest {
    public void setCsid(int csid) {
        put("csid", csid);
    }
}
