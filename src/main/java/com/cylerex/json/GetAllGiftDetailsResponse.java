/*
 * Returns "categorylist" as an array that is never null.
 */
package com.cylerex.json;

import org.json.JSONArray;

public class GetAllGiftDetailsResponse extends FcsResponse {
    public JSONArray getCategorylist() {
        return optArray("categorylist");
    }
}
