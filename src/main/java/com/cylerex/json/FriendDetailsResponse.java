/*
 * Reads the nickname and picture strings, each "" when the answer lacks it.
 */
package com.cylerex.json;

public class FriendDetailsResponse extends FcsResponse {
    public String getNickname() {
        return optString("nickname");
    }

    public String getPicture() {
        return optString("picture");
    }
}
