/*
 * Fields for "LastSyncUpdate": iaid is an int, matching InstallAppResponse.getIaid, and setting a
 * field twice keeps only the last value.
 */
package com.cylerex.json;

public class LastSyncUpdateRequest extends FcsRequest {
    public void setNickname(String nickname) {
        put("nickname", nickname);
    }

    public void setIaid(int iaid) {
        put("iaid", iaid);
    }

    public void setAppversion(String appversion) {
        put("appversion", appversion);
    }

    public void setOsversion(String osversion) {
        put("osversion", osversion);
    }

    public void setDetail(String detail) {
        put("detail", detail);
    }
}
