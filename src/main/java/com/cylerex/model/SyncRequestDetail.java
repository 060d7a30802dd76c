package com.cylerex.model;

/**
 * One event reported to the server by the last-sync update; "tt" in its JSON names its kind.
 */
public abstract class SyncRequestDetail {
    public static final String REQUEST_NORMAL = "normal";
    public static final String REQUEST_PURCHASE_ATTEMPT = "purchase_attempt";
    public static final String REQUEST_PURCHASE_RESULT = "purchase_result";
    public static final String REQUEST_RENEWAL_RESULT = "renewal_result";

    private String tranType;

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public abstract String getJSON();

    public abstract boolean setJSON(String jsonStringForDetail);

    public abstract String getString();
}
