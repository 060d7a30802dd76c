/*
 * Models a renewal outcome with purchase date, expiry date, store order id and token, typed at
 * construction with the renewal-result constant. getJSON writes tt, PurchaseDate, ExpiryDate,
 * GOrderId and GoogleToken. setJSON reads back only the first four of those keys and leaves
 * googleToken as it was, so a parsed instance has a token only if one was set directly.
 */
package com.cylerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewalResultDetail extends SyncRequestDetail {
    private String purchaseDate;
    private String exDate;
    private String gOrderId;
    private String googleToken;

    public RenewalResultDetail() {
        setTranType(REQUEST_RENEWAL_RESULT);
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getExDate() {
        return exDate;
    }

    public void setExDate(String exDate) {
        this.exDate = exDate;
    }

    public String getgOrderId() {
        return gOrderId;
    }

    public void setgOrderId(String gOrderId) {
        this.gOrderId = gOrderId;
    }

    public String getGoogleToken() {
        return googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    @Override
    public String getJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("tt", getTranType());
            data.put("PurchaseDate", getPurchaseDate());
            // The field is named exDate but its JSON key is ExpiryDate, and setJSON reads that
            // same key, so the two must change together.
            data.put("ExpiryDate", getExDate());
            data.put("GOrderId", getgOrderId());
            data.put("GoogleToken", getGoogleToken());
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public boolean setJSON(String jsonStringForDetail) {
        boolean retVal = true;
        try {
            JSONObject jsonObj = new JSONObject(jsonStringForDetail);
            setTranType(jsonObj.getString("tt"));
            setPurchaseDate(jsonObj.getString("PurchaseDate"));
            setExDate(jsonObj.getString("ExpiryDate"));
            setgOrderId(jsonObj.getString("GOrderId"));
            // False means all four keys were read; a parse error or a missing key lands in the
            // catch and returns true.
            retVal = false;
        } catch (JSONException je) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public String getString() {
        return "tranType:" + getTranType() +
                ",purchaseDate:" + getPurchaseDate() +
                ",exDate:" + getExDate() +
                ",gOrderId:" + getgOrderId() +
                ",googleToken:" + getGoogleToken();
    }

    /**
     * Round-trip demo: values are serialized, parsed into item2, and both are printed, with
     * item2's token printed as null because setJSON does not read it.
     */
    public static void test() {
        RenewalResultDetail item = new RenewalResultDetail();
        item.setPurchaseDate("201804041046");
        item.setExDate("201805041424");
        item.setgOrderId("5678");
        item.setGoogleToken("YOUR_GOOGLE_TOKEN");

        String jsonString1 = item.getJSON();
        System.out.println("json1 >" + jsonString1);
        System.out.println("String1 >" + item.getString());

        RenewalResultDetail item2 = new RenewalResultDetail();
        item2.setJSON(jsonString1);
        String jsonString2 = item.getJSON();
        System.out.println("json2 >" + jsonString2);
        System.out.println("String2 >" + item2.getString());
    }
}
