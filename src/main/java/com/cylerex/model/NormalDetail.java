/*
 * Reports a named event as a SyncRequestDetail of type REQUEST_NORMAL. getJSON and setJSON convert
 * to and from a two-key object, "tt" for the type and "Event" for the name, so one instance's
 * output can be read back by another. Subclasses only fix the event name.
 */
package com.cylerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalDetail extends SyncRequestDetail {
    private String eventName;

    public NormalDetail(String eventName) {
        setTranType(REQUEST_NORMAL);
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String getJSON() {
        // A put that throws leaves that key out, and the partial object is still returned.
        JSONObject data = new JSONObject();
        try {
            data.put("tt", getTranType());
            data.put("Event", getEventName());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public boolean setJSON(String jsonStringForDetail) {
        // The return value is inverted: false means both keys were read, and true means parsing
        // failed.
        boolean retVal = true;
        try {
            JSONObject jsonObj = new JSONObject(jsonStringForDetail);
            // getString throws when "tt" is missing. The type may already be set at that point,
            // but the event name is left as it was.
            setTranType(jsonObj.getString("tt"));
            setEventName(jsonObj.getString("Event"));
            retVal = false;
        } catch (JSONException je) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public String getString() {
        // For example, type "normal" and event "signup_fail" give
        // "tranType:normal,eventName:signup_fail".
        return "tranType:" + getTranType() +
                ",eventName:" + getEventName();
    }
}
