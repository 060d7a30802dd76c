/*
 * Query for "FindFriends": lat and lng go as JSON numbers. JSONObject rejects a NaN or infinite
 * value, and that key then keeps its earlier state.
 */
package com.cylerex.json;

public class FindFriendsRequest extends FcsRequest {
    public void setLat(double lat) {
        put("lat", lat);
    }

    public void setLng(double lng) {
        put("lng", lng);
    }

    public void setOffset(int offset) {
        put("offset", offset);
    }

    public void setFilter(String filter) {
        put("filter", filter);
    }

    public void setFilterkey(String filterkey) {
        put("filterkey", filterkey);
    }
}
