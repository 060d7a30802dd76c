/*
 * Returns "chatslist", or an empty array when the answer lacks it.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsResponse;
import org.json.JSONArray;

public class GetUnreadMessageResponse extends FcsResponse {
    public JSONArray getChatslist() {
        return optArray("chatslist");
    }
}
