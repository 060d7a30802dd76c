/*
 * Fields for "CreateChatSession": userlist is one string, not an array, while datetime and
 * chat_session_type go as JSON numbers.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class CreateChatSessionRequest extends FcsRequest {
    public void setSubject(String subject) {
        put("subject", subject);
    }

    public void setDatetime(long datetime) {
        put("datetime", datetime);
    }

    public void setUserlist(String userlist) {
        put("userlist", userlist);
    }

    public void setChat_session_type(int chat_session_type) {
        put("chat_session_type", chat_session_type);
    }
}
