/*
 * Fields for "GetShoutList": email and lastshoutid go as strings, fetchtype and genpref as ints,
 * and unset keys are simply absent.
 */
package com.cylerex.json;

public class GetShoutListRequest extends FcsRequest {
    public void setEmail(String email) {
        put("email", email);
    }

    public void setLastshoutid(String lastshoutid) {
        put("lastshoutid", lastshoutid);
    }

    public void setFetchtype(int fetchtype) {
        put("fetchtype", fetchtype);
    }

    public void setGenpref(int genpref) {
        put("genpref", genpref);
    }
}
