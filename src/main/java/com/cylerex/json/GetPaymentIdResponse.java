/*
 * Reads "paymentid", giving "" when the answer has none.
 */
package com.cylerex.json;

public class GetPaymentIdResponse extends FcsResponse {
    public String getPaymentid() {
        return optString("paymentid");
    }
}
