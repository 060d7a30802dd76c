/*
 * Normal sync detail whose event name is fixed as "login_success".
 */
package com.cylerex.model;

public class LoginDetail extends NormalDetail {
    public LoginDetail() {
        super("login_success");
    }
}
