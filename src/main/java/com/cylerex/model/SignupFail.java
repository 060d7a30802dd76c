/*
 * Normal sync detail whose event name is fixed as "signup_fail".
 */
package com.cylerex.model;

public class SignupFail extends NormalDetail {
    public SignupFail() {
        super("signup_fail");
    }
}
