/*
 * Carries the outcome of a purchase (a result word, package id, purchase date, store order id and
 * purchase token) as a sync request whose type the constructor fixes to the purchase-result
 * constant. getJSON writes the six values under keys tt, Result, PId, PurchaseDate, GOrderId and
 * GoogleToken, and setJSON reads the same six keys back. FcsApplication fills one of these in its
 * billing callbacks and hands it to LastSyncUpdateAsyncTask.
 */
package com.cylerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResultDetail extends SyncRequestDetail {
    private String result;
    private String packageId;
    private String purchaseDate;
    private String gOrderId;
    private String googleToken;

    public PurchaseResultDetail() {
        setTranType(REQUEST_PURCHASE_RESULT);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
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
            // Null fields are dropped by put, so the empty strings the failure path sets for order
            // id and token still appear as keys, while a field left unset does not.
            data.put("Result", getResult());
            data.put("PId", getPackageId());
            data.put("PurchaseDate", getPurchaseDate());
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
            setResult(jsonObj.getString("Result"));
            setPackageId(jsonObj.getString("PId"));
            setPurchaseDate(jsonObj.getString("PurchaseDate"));
            setgOrderId(jsonObj.getString("GOrderId"));
            setGoogleToken(jsonObj.getString("GoogleToken"));
            // Runs only after all six keys were read. Reading stops at the first missing key, so a
            // call that returns true may already have overwritten the earlier fields.
            retVal = false;
        } catch (JSONException je) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public String getString() {
        return "tranType:" + getTranType() +
                ",result:" + getResult() +
                ",packageId:" + getPackageId() +
                ",purchaseDate:" + getPurchaseDate() +
                ",gOrderId:" + getgOrderId() +
                ",googleToken:" + getGoogleToken();
    }

    /**
     * Builds a sample, serializes it, parses that text into a second instance and prints both, as
     * a quick round-trip check of the key names.
     */
    public static void test() {
        PurchaseResultDetail item = new PurchaseResultDetail();
        item.setResult("success");
        item.setPackageId("1234");
        item.setPurchaseDate("201804041046");
        item.setgOrderId("5678");
        item.setGoogleToken("YOUR_GOOGLE_TOKEN");

        String jsonString1 = item.getJSON();
        System.out.println("json1 >" + jsonString1);
        System.out.println("String1 >" + item.getString());

        PurchaseResultDetail item2 = new PurchaseResultDetail();
        item2.setJSON(jsonString1);
        String jsonString2 = item.getJSON();
        System.out.println("json2 >" + jsonString2);
        System.out.println("String2 >" + item2.getString());
    }
}
