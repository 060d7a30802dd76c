/*
 * getIaid gives the "iaid" int, or 0 when the answer lacks it.
 */
package com.cylerex.json;

public class InstallAppResponse extends FcsResponse {
    public int getIaid() {
        return optInt("iaid");
    }
}
