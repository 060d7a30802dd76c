/*
 * Normal sync detail whose event name is fixed as "enter_email".
 */
package com.cylerex.model;

public class EnterEmail extends NormalDetail {
    public EnterEmail() {
        super("enter_email");
    }
}
