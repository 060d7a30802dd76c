/*
 * Fields for "ReportAbuse": csid goes as a number and datetime as a string, unlike
 * CreateChatSessionRequest, where datetime is a long.
 */
package com.cylerex.json;

public class ReportAbuseRequest extends FcsRequest {
    public void setQrcode(String qrcode) {
        put("qrcode", qrcode);
    }

    public void setAccuseduid(String accuseduid) {
        put("accuseduid", accuseduid);
    }

    public void setCsid(int csid) {
        put("csid", csid);
    }

    public void setComplaint(String complaint) {
        put("complaint", complaint);
    }

    public void setDatetime(String datetime) {
        put("datetime", datetime);
    }
}
