package com.cylerex.json;

import org.json.JSONArray;

/**
 * Makes the same "friendlist" read as FindFriendsResponse, with an empty array when absent.
 */
public class FindNewUsersResponse extends FcsResponse {
    public JSONArray getFriendlist() {
        return optArray("friendlist");
    }
}
