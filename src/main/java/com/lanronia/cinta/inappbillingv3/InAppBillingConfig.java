/*
 * Static configuration constants with no behavior: a license key string, a merchant ID string, two
 * subscription item IDs, and two five-entry arrays of numeric strings.
 */
package com.lanronia.cinta.inappbillingv3;

public class InAppBillingConfig {
     public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

  public static final String MARCHANTID = "YOUR_MERCHANT_ID";

  public static final String[] subcribedItems={"pr_monthly_1_rp.8000", "pr_monthly_2_rp.10000"};

   public static final String[] subcribedItemTimes={"2628000000", "2628000000","2628000000","7884000000","31544000000"};
  public static final String[] subcribedItemTimesForStagging= {"300000" ,"300000" ,"300000", "300000", "300000"};
}
