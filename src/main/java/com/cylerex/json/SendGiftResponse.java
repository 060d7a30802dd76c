/*
 * getMsgid reads "msgid" as a long, giving 0 when absent.
 */
package com.cylerex.json;

public class SendGiftResponse extends FcsResponse {
    public long getMsgid() {
        return optLong("msgid");
    }
}
