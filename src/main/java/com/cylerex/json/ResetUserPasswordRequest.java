/*
 * Body for "ResetUserPassword": one "email" string.
 */
package com.cylerex.json;

public class ResetUserPasswordRequest extends FcsRequest {
    public void setEmail(String email) {
        put("email", email);
    }
}
