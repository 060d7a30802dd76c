/*
 * Request that fills "mid", "csid" and "status". Each setter writes only its own key, so the
 * setters can be called in any order.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class UpdateLastMessageStatusRequest extends FcsRequest {
    public void setMid(long mid) {
        put("mid", mid);
    }

    public void setCsid(int csid) {
        put("csid", csid);
    }

    public void setStatus(int status) {
        put("status", status);
    }
}
