/*
 * Returns "historylist", or an empty array when it is missing.
 */
package com.cylerex.json;

import org.json.JSONArray;

public class GetPointHistoryResponse extends FcsResponse {
    public JSONArray getHistorylist() {
        return optArray("historylist");
    }
}
