/*
 * Shows the point packs for sale and buys the tapped one through a BillingProcessor that lives
 * from onCreate to onDestroy. Row positions index pointIds, so each tap starts a purchase for that
 * product id. Play's purchase result comes back through onActivityResult, and the processor then
 * calls onProductPurchased. That callback starts CustomBuyPointTask with this fragment as its
 * ActivityCallback, and onTaskDone then asks TotalPointRetrieverService for the new total.
 */
package com.lanronia.cinta.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomBuyPointTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.inappbillingv3.InAppBillingConfig;
import com.lanronia.cinta.interfaces.ActivityCallback;
import com.lanronia.cinta.point.adapters.PointsAdapter;
import com.lanronia.cinta.services.TotalPointRetrieverService;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.Arrays;

/**
 * Lists the point packs on sale and buys the tapped one through Google Play. A finished purchase
 * is registered with the server and consumed by CustomBuyPointTask, then the total is fetched again.
 */
public class BuyPointsFragment extends FcsFragment implements BillingProcessor.IBillingHandler, ActivityCallback {

    /**
     * Created in onCreate and released in onDestroy; purchases and activity results all go through
     * it.
     */
    private BillingProcessor billingProcessor;
    /**
     * Product ids in the same order as buy_point_titles. The tapped row's position is the index,
     * so the two arrays must keep the same length and order.
     */
    private String[] pointIds;

    public BuyPointsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the billing handler, so the processor reports back through
        // onBillingInitialized, onProductPurchased and onBillingError.
        billingProcessor = new BillingProcessor(ownerActivity, InAppBillingConfig.LICENSE_KEY, InAppBillingConfig.MARCHANTID, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buy_points, container, false);
        pointIds = getResources().getStringArray(R.array.buy_point_ids);
        ListView listView = (ListView) rootView.findViewById(R.id.listViewBuyPoints);
        listView.setAdapter(new PointsAdapter(ownerActivity, R.layout.point_history_list_row,
                Arrays.asList(getResources().getStringArray(R.array.buy_point_titles))));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the third row (position 2) buys pointIds[2].
                buyPoints(pointIds[position]);
            }
        });
        setHasOptionsMenu(true);
        ownerActivity.getSupportActionBar().show();
        ownerActivity.getSupportActionBar().setTitle(R.string.buy_points);
        return rootView;
    }

    private void buyPoints(String pointId) {
        // CustomBuyPointTask consumes the item saved here once the server has the payment.
        UserPreferences.saveLasPurchasedItem(ownerActivity, pointId);
        // A false return means the purchase flow did not start; the id saved above stays stored
        // anyway.
        if (!billingProcessor.purchase(ownerActivity, pointId)) {
            Toast.makeText(ownerActivity, "Billing not initialized. Please, try again.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor claims the results of its own purchase requests; only results it does not
        // handle reach the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the fragment is torn down.
        billingProcessor.release();
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Passes the product id, Play's order id and the purchase token, plus the processor itself
        // so the task can consume the item.
        new CustomBuyPointTask(ownerActivity, this, billingProcessor).execute(productId,
                details.purchaseInfo.purchaseData.orderId, details.purchaseInfo.purchaseData.purchaseToken);
    }

    @Override
    public void onTaskDone() {
        ownerActivity.startService(new Intent(ownerActivity, TotalPointRetrieverService.class));
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Billing errors are only logged; the user sees no message.
        log("billing error " + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }
}
