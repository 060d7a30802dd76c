/*
 * Reads "message", giving "" when it is absent.
 */
package com.cylerex.json;

public class IntroResponse extends FcsResponse {
    public String getMessage() {
        return optString("message");
    }
}
