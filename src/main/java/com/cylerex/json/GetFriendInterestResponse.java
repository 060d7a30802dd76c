/*
 * Returns "interests" as one string, not an array, and "" when absent.
 */
package com.cylerex.json;

public class GetFriendInterestResponse extends FcsResponse {
    public String getInterests() {
        return optString("interests");
    }
}
