/*
 * Email, password and gcmid for "SignIn", each sent as given with no checks here.
 */
package com.cylerex.json;

public class SignInRequest extends FcsRequest {
    public void setEmail(String email) {
        put("email", email);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setGcmid(String gcmid) {
        put("gcmid", gcmid);
    }
}
