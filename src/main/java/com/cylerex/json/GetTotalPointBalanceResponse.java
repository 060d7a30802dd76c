/*
 * getTotal_points returns 0 both for a zero balance and for a missing key.
 */
package com.cylerex.json;

public class GetTotalPointBalanceResponse extends FcsResponse {
    public int getTotal_points() {
        return optInt("total_points");
    }
}
