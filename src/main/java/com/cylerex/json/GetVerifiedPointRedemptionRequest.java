/*
 * Sends msisdn together with code, whereas GetVerificationCodeRequest sends msisdn alone.
 */
package com.cylerex.json;

public class GetVerifiedPointRedemptionRequest extends FcsRequest {
    public void setMsisdn(String msisdn) {
        put("msisdn", msisdn);
    }

    public void setCode(String code) {
        put("code", code);
    }
}
