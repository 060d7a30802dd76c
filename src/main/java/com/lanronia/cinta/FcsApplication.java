/*
 * Application subclass that, at start-up, builds the analytics tracker, starts
 * InstallAppIdRetrieverTask and initializes DBAdapter and FcsCacheManager. It also holds
 * process-wide statics for billing, ads and activation state, shared by every activity. The
 * billing processor is created lazily from an Activity. Its handler turns off ads, broadcasts
 * data_changed, resets free-use counters, stores a time 30 days after the purchase and passes a
 * PurchaseResultDetail to LastSyncUpdateAsyncTask, or sends a fail result on a rejected purchase
 * or a billing error.
 */
package com.lanronia.cinta;

import android.app.Activity;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.cylerex.model.PurchaseResultDetail;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanronia.cinta.common.InstallAppIdRetrieverTask;
import com.lanronia.cinta.common.LastSyncUpdateAsyncTask;
import com.lanronia.cinta.environment.FcsEnvironment;
import com.lanronia.cinta.localdatabase.DBAdapter;
import com.lanronia.cinta.proportionalimageviewer.FcsCacheManager;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class FcsApplication extends MultiDexApplication {
    public static Tracker fcsTracker;
    /**
     * Set true in LauncherActivity's onStart and onResume, and false in its onPause, onStop and
     * onDestroy.
     */
    public static Boolean APP_ACTIVATION_STATUS = false;

    /**
     * Package id read by onBillingError; while it is empty, a billing error is not reported as a
     * failed purchase.
     */
    public static String billing_package_type = "";

    private static BillingProcessor billingProcessor;
    private static AdRequest adRequest;
    /**
     * Becomes true only in onBillingInitialized and is not reset in this class, so it stays true
     * even if initBillingProcessor later builds a new processor.
     */
    private static boolean isBillingInitialized = false;

    public static boolean isBillingInitialized(){
        return isBillingInitialized;
    }

    public static AdRequest getAdRequest(){
        if(adRequest == null){
            adRequest = TaskUtils.getAdRequestBuilder();
        }
        return adRequest;
    }

    public static void initBillingProcessor(final Activity ownerActivity){
        // Each call replaces the static processor and binds its handler to this ownerActivity,
        // which the callbacks use for broadcasts, toasts and preferences.
        billingProcessor = new BillingProcessor(ownerActivity,
                "YOUR_LICENSE_KEY",
                    "YOUR_MERCHANT_ID", new BillingProcessor.IBillingHandler() {

            /**
             * Called when the requested product was purchased
             *
             * @param productId   Product id for purchased product
             * @param details     transaction details of the purchase
             */
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Counts as a success only when the details validate and the order id starts with
                // GPA; anything else, including a valid purchase whose order id has another
                // prefix, is reported as fail.
                if (billingProcessor.isValidTransactionDetails(details) && details.purchaseInfo.purchaseData.orderId.startsWith("GPA")){//purchase successful
                    MainPageActivity.CAN_SHOW_ADS = false;
                    Intent intentToUpdate = new Intent("data_changed");
                    ownerActivity.sendBroadcast(intentToUpdate);

                    // All three free-use counters go back to zero once a purchase succeeds.
                    UserPreferences.setFreeMsgNo(ownerActivity, 0);
                    UserPreferences.setFreeShoutNo(ownerActivity,0);
                    UserPreferences.setFreeShoutCommentNo(ownerActivity,0);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(details.purchaseInfo.purchaseData.purchaseTime);
                    // Calendar.add rolls over month and year, so a purchase on day 20 of a 30-day
                    // month lands on day 20 of the next month at the same time of day.
                    cal.add(Calendar.DATE, 30);
                    UserPreferences.setCurrentDateFromServer(ownerActivity, cal.getTime().getTime());

                    PurchaseResultDetail resDetail = new PurchaseResultDetail();
                    resDetail.setResult("success");
                    resDetail.setPackageId(productId);
                    resDetail.setPurchaseDate(TaskUtils.getDateInFormatforLastSync(details.purchaseInfo.purchaseData.purchaseTime));
                    resDetail.setgOrderId(details.purchaseInfo.purchaseData.orderId);
                    resDetail.setGoogleToken(details.purchaseInfo.purchaseData.purchaseToken);

                    new LastSyncUpdateAsyncTask(ownerActivity, resDetail).execute();
                }
                else{//purchase failed or cancelled
                    PurchaseResultDetail resDetail = new PurchaseResultDetail();
                    resDetail.setResult("fail");
                    resDetail.setPackageId(productId);
                    // The failure record uses the current time as its date and empty strings for
                    // order id and token, so those keys are still present in its JSON.
                    resDetail.setPurchaseDate(TaskUtils.getDateInFormatforLastSync(new Date()));
                    resDetail.setgOrderId("");
                    resDetail.setGoogleToken("");

                    new LastSyncUpdateAsyncTask(ownerActivity, resDetail).execute();
                }
            }

            /**
             * Called when a billing error occurred
             *
             * @param errorCode Error code
             * @param error     Error cause
             */
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Toasts appear only when the environment type is 1; the same check guards each
                // debug toast in this handler.
                if(FcsEnvironment.getAppEnvironment().getType() == 1)
                    Toast.makeText(ownerActivity, "onBillingError: " + Integer.toString(errorCode), Toast.LENGTH_LONG).show();
                if (TaskUtils.isNotEmpty(billing_package_type)){
                    PurchaseResultDetail resDetail = new PurchaseResultDetail();
                    resDetail.setResult("fail");
                    resDetail.setPackageId(billing_package_type);
                    resDetail.setPurchaseDate(TaskUtils.getDateInFormatforLastSync(new Date()));
                    resDetail.setgOrderId("");
                    resDetail.setGoogleToken("");

                    new LastSyncUpdateAsyncTask(ownerActivity, resDetail).execute();
                }
            }

            /**
             * Called when BillingProcessor was initialized
             */
            @Override
            public void onBillingInitialized() {
                if(FcsEnvironment.getAppEnvironment().getType() == 1)
                    Toast.makeText(ownerActivity, "onBillingInitialized", Toast.LENGTH_LONG).show();

                isBillingInitialized = true;

                String itemCode = TaskUtils.getSubscribedItemCode(billingProcessor);
                // A non-null code from getSubscribedItemCode turns ads off and broadcasts
                // data_changed, the same steps a successful purchase takes.
                if (itemCode!=null){
                    MainPageActivity.CAN_SHOW_ADS = false;
                    Intent intentToUpdate = new Intent("data_changed");
                    ownerActivity.sendBroadcast(intentToUpdate);
                    if(FcsEnvironment.getAppEnvironment().getType() == 1)
                        Toast.makeText(ownerActivity, itemCode, Toast.LENGTH_SHORT).show();
                }
            }

            /**
             * Called when purchase history was restored
             */
            @Override
            public void onPurchaseHistoryRestored() {
                if(FcsEnvironment.getAppEnvironment().getType() == 1)
                    Toast.makeText(ownerActivity, "onPurchaseHistoryRestored", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static BillingProcessor getBillingProcessor(Activity ownerActivity){
        // Creates the processor only when none exists yet; later calls return the existing one
        // even if a different Activity is passed.
        if(billingProcessor == null)
            initBillingProcessor(ownerActivity);
        return billingProcessor;
    }

    /**
     * Synchronized so concurrent first calls build a single tracker; hits are dispatched locally
     * every 15 seconds and advertising-id collection is enabled.
     */
    public synchronized Tracker getDefaultTracker() {
        if (fcsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(15);
            fcsTracker = analytics.newTracker(R.xml.app_tracker_dev);
            fcsTracker.enableAdvertisingIdCollection(true);
        }
        return fcsTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getDefaultTracker();

        new InstallAppIdRetrieverTask(this, 1).execute();

        Log.d(getPackageName(),"deviceDpi = "+ TaskUtils.getDeviceDPI(this));

        boolean isSearchResultsCleared = TaskUtils.clearPreviousSavedSearchResults(this);
        Log.d(getPackageName(),"NewSearchFragment issue. clearPreviousSavedSearchResults "+isSearchResultsCleared);
        DBAdapter.getInstance().init(getApplicationContext());
        FcsCacheManager.getInstance().init(getApplicationContext());
        try {
            // Force the overflow menu to show on devices with a hardware menu key
            ViewConfiguration config = ViewConfiguration.get(this);
            // Uses reflection on a private ViewConfiguration field; any failure, such as the field
            // not existing, is caught and printed so start-up goes on.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
