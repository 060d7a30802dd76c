/*
 * Returns "commentlists" as an array that is empty when the key is missing.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;
import org.json.JSONArray;

public class GetCommentResponse extends FcsResponse {
    public JSONArray getCommentlists() {
        return optArray("commentlists");
    }
}
