/*
 * Body for "GetPaymentId": one "productid" string.
 */
package com.cylerex.json;

public class GetPaymentIdRequest extends FcsRequest {
    public void setProductid(String productid) {
        put("productid", productid);
    }
}
