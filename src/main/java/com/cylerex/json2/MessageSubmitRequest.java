/*
 * Body for "MessageSubmit": csid and content_type go as ints, datetime as a long, and the rest as
 * strings.
 */
package com.cylerex.json2;

import com.cylerex.json.FcsRequest;

public class MessageSubmitRequest extends FcsRequest {
    public void setCsid(int csid) {
        put("csid", csid);
    }

    public void setContent_type(int content_type) {
        put("content_type", content_type);
    }

    public void setContent(String content) {
        put("content", content);
    }

    /**
     * MessageSubmitResponse.getDatetime reads a "datetime" long back, giving 0 when absent.
     */
    public void setDatetime(long datetime) {
        put("datetime", datetime);
    }

    public void setKeyword(String keyword) {
        put("keyword", keyword);
    }

    public void setLanguage(String language) {
        put("language", language);
    }
}
