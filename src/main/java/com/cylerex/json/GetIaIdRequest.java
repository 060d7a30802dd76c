/*
 * Body for "GetIaId": a "deviceid" string, the same key that SignUpRequest sends.
 */
package com.cylerex.json;

public class GetIaIdRequest extends FcsRequest {
    public void setDeviceid(String deviceid) {
        put("deviceid", deviceid);
    }
}
