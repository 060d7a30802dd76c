/*
 * Fields for "GetMessage": mid as a long and csid as an int.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class GetMessageRequest extends FcsRequest {
    public void setMid(long mid) {
        put("mid", mid);
    }

    public void setCsid(int csid) {
        put("csid", csid);
    }
}
