/*
 * Holds a package id and purchase date for a sync request whose type the constructor fixes to the
 * purchase-attempt constant. getJSON writes a flat JSON object with keys tt, PId and PurchaseDate.
 * setJSON reads the same keys, so the output of one can be fed to the other, and getString gives a
 * readable one-line form.
 */
package com.cylerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAttemptDetail extends SyncRequestDetail {

    private String packageId;
    private String purchaseDate;

    public PurchaseAttemptDetail() {
        // Setting the inherited type here means getJSON emits tt even when only the package id and
        // date setters are called.
        setTranType(REQUEST_PURCHASE_ATTEMPT);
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

    @Override
    public String getJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("tt", getTranType());
            // With org.json, putting a null value removes the key, so an unset package id or date
            // is absent from the output rather than written as null.
            data.put("PId", getPackageId());
            data.put("PurchaseDate", getPurchaseDate());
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
            setPackageId(jsonObj.getString("PId"));
            setPurchaseDate(jsonObj.getString("PurchaseDate"));
            // Reached only when every getString call succeeded, so the method returns false on
            // success and true when the text is not valid JSON or any of the three keys is
            // missing.
            retVal = false;
        } catch (JSONException je) {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public String getString() {
        return "tranType:" + getTranType() +
                ",packageId:" + getPackageId() +
                ",purchaseDate:" + getPurchaseDate();
    }

    public static void test() {
        PurchaseAttemptDetail item = new PurchaseAttemptDetail();
        item.setPackageId("1234");
        item.setPurchaseDate("201804041046");

        String jsonString1 = item.getJSON();
        System.out.println("json1 >" + jsonString1);
        System.out.println("String1 >" + item.getString());

        PurchaseAttemptDetail item2 = new PurchaseAttemptDetail();
        item2.setJSON(jsonString1);
        String jsonString2 = item.getJSON();
        System.out.println("json2 >" + jsonString2);
        System.out.println("String2 >" + item2.getString());
    }
}
