/*
 * Reads "topic", giving "" when it is absent.
 */
package com.cylerex.json;

public class TopicResponse extends FcsResponse {
    public String getTopic() {
        return optString("topic");
    }
}
