/*
 * Sends csid and gid as JSON numbers for "SendGift".
 */
package com.cylerex.json;

public class SendGiftRequest extends FcsRequest {
    public void setCsid(int csid) {
        put("csid", csid);
    }

    public void setGid(int gid) {
        put("gid", gid);
    }
}
