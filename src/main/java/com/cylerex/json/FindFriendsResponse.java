/*
 * Returns "friendlist" as an array that is empty rather than null when absent.
 */
package com.cylerex.json;

import org.json.JSONArray;

public class FindFriendsResponse extends FcsResponse {
    public JSONArray getFriendlist() {
        return optArray("friendlist");
    }
}
