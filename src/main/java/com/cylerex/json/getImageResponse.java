/*
 * getiToken reads "itoken", giving "" when the answer has none.
 */
package com.cylerex.json;

public class getImageResponse extends FcsResponse {
    public String getiToken() {
        return optString("itoken");
    }
}
