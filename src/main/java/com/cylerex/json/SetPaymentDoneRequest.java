/*
 * Sends paymentid, the key GetPaymentIdResponse reads, with orderid and purchasetoken, all as JSON
 * strings.
 */
package com.cylerex.json;

public class SetPaymentDoneRequest extends FcsRequest {
    public void setPaymentid(String paymentid) {
        put("paymentid", paymentid);
    }

    public void setOrderid(String orderid) {
        put("orderid", orderid);
    }

    public void setPurchasetoken(String purchasetoken) {
        put("purchasetoken", purchasetoken);
    }
}
