/*
 * Body for "GetVerificationCode": one "msisdn" string.
 */
package com.cylerex.json;

public class GetVerificationCodeRequest extends FcsRequest {
    public void setMsisdn(String msisdn) {
        put("msisdn", msisdn);
    }
}
