/*
 * Hosts the tabbed gift pages, fills the local database from the server when gifts are missing,
 * and decides what happens when a gift is picked. onCreateView sets up the pager and tabs with
 * this fragment as the pages' selection listener, and when the database has no gifts it shows a
 * progress dialog and runs GetAllGiftDetailsTask. That task's result goes to processResult, which
 * stores new categories and gifts and sends a "data_changed" broadcast. refreshFragmentView closes
 * the dialog and refreshes the pager once the database reports gifts as loaded. A point-syncing
 * service runs only between onResume and onPause, and onGiftSelect either hands the gift to a chat
 * or deducts points and opens the chat list.
 */
package com.lanronia.cinta.gift;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cylerex.json.GetAllGiftDetailsResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.ChatListFragment;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.GiftItem;
import com.lanronia.cinta.common.OnGiftSelectListener;
import com.lanronia.cinta.dialogbox.DialogButtonListener;
import com.lanronia.cinta.dialogbox.FcsDialogHandler;
import com.lanronia.cinta.gift.adapters.GiftPagerAdapter;
import com.lanronia.cinta.gift.adapters.GiftViewPager;
import com.lanronia.cinta.gift.item.GiftCategory;
import com.lanronia.cinta.point.PointFragment;
import com.lanronia.cinta.services.TotalPointRetrieverService;
import com.lanronia.cinta.utils.AppConstant;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftFragment extends FcsFragment implements OnGiftSelectListener {
    protected GiftViewPager giftPager;
    private ProgressDialog progressDialog;
    private GiftPagerAdapter giftPagerAdapter;
    private Intent totalPointRetriever, updateIntent;  //point syncing service and data-changed broadcast
    /**
     * Receives the chosen gift when this page was opened with arguments; it is set through
     * setGiftSelectionHandler.
     */
    private OnGiftSelectListener giftSelectionHandler;

    public static GiftFragment newInstance() {
        return new GiftFragment();
    }

    @Override
    public void setPermission() {
        super.setPermission();
        TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_STORAGE);
    }

    /**
     * Any fragment made here has arguments, which makes isSelectionFromChattingPage true, so
     * selections are forwarded rather than paid for locally; the no-argument newInstance leads to
     * the deduct-and-open-chat-list path.
     */
    public static GiftFragment newInstance(String friendId, int sessionId, String lastMsgId, String friendName) {
        Bundle args = new Bundle();
        args.putString("friendid", friendId);
        args.putInt("csid", sessionId);
        args.putString("lastmsgid", lastMsgId);
        args.putString("name", friendName);
        GiftFragment fragment = new GiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the intent once lets onResume start and onPause stop the same service, so it
        // runs only while this page is in the foreground.
        totalPointRetriever = new Intent(ownerActivity, TotalPointRetrieverService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift, container, false);
        initializePage(view);
        setTabsAdapter(view);
        // The server request runs only when the database lacks gifts; otherwise the pages show
        // stored data straight away.
        if (!DBRequestHandler.isGiftLoaded()) {
            // The dialog is indeterminate and cancelable; it is closed in refreshFragmentView
            // after loading or in processResult on failure.
            progressDialog = ProgressDialog.show(ownerActivity, null, getString(R.string.loading_gift), true, true);
            new GetAllGiftDetailsTask(ownerActivity).execute();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ownerActivity.startService(totalPointRetriever);
    }

    @Override
    public void onPause() {
        super.onPause();
        ownerActivity.stopService(totalPointRetriever);
    }

    private void initializePage(View view){
        giftPager = (GiftViewPager) view.findViewById(R.id.viewPagerGift);
        giftPager.setCurrentItem(0);
    }

    private void setTabsAdapter(View view) {
        // Passing this fragment as the listener routes selections made in the tab pages into
        // onGiftSelect.
        giftPagerAdapter = new GiftPagerAdapter(ownerActivity, getChildFragmentManager(), this);
        giftPager.setAdapter(giftPagerAdapter);
        TabLayout tabLayout =(TabLayout) view.findViewById(R.id.fragmentGiftTabs);
        tabLayout.setupWithViewPager(giftPager);
    }

    @Override
    public void onGiftSelect(GiftItem giftItem) {
        // The point check runs before either path, so a gift costing 300 with a total of 200 only
        // opens the alert and nothing is sent or deducted.
        if (!haveSufficientPoint(giftItem)){
            openAlertDialog(getResources().getString(R.string.server_warning_107));
            return;
        }
        if (isSelectionFromChattingPage()) {
            sendSelectedGiftToChat(giftItem);
        } else {
            // Only this path deducts points here; the chat path forwards the gift without changing
            // the stored total.
            deductPoints(giftItem);
            openChatListPage(giftItem);
        }
    }
    private void openAlertDialog(String message) {
        // The first button opens the points page; the second button has no listener attached.
        FcsDialogHandler.showDialog(ownerActivity, null, message, getString(R.string.alert_get_point), new DialogButtonListener() {
            @Override
            public void onDialogButtonClick() {
                openPointsPage();
            }
        }, getString(R.string.alert_not_now), null);
    }

    private void sendSelectedGiftToChat(GiftItem giftItem) {
        // Without a "friendid" argument nothing is forwarded and the page is not popped.
        if (getArguments().containsKey("friendid")) {
            giftSelectionHandler.onGiftSelect(giftItem);  //hand the selected gift to the chatting page
            // Popping the back stack returns to the page that opened this one.
            ViewUtils.popBackStack(ownerActivity);
        }
    }

    private boolean haveSufficientPoint(GiftItem giftItem) {
        // An equal total is enough: a 100-point gift passes with exactly 100 points.
        return giftItem.getPointsToGet() <= UserPreferences.getTotalPoint(ownerActivity);
    }

    private boolean isSelectionFromChattingPage() {
        // Any arguments bundle counts here, not only one holding the four chat keys.
        return getArguments() != null; // means this page is opened from chatting page
    }

    private void deductPoints(GiftItem giftItem) {
        // The new total is the stored total minus the gift price, so 500 minus 120 saves 380.
        int updatedTotalPoint = UserPreferences.getTotalPoint(ownerActivity) - giftItem.getPointsToGet();
        UserPreferences.saveTotalPoint(ownerActivity, updatedTotalPoint);
    }

    private void openChatListPage(GiftItem giftItem) {
        FcsFragment chatListFragment = ChatListFragment.newInstance(giftItem.getGiftId());
        ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, chatListFragment);
    }

    private void openPointsPage() {
        PointFragment pointFragment = PointFragment.newInstance();
        ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, pointFragment);
    }

    public void setGiftSelectionHandler(OnGiftSelectListener handler) {
        giftSelectionHandler = handler;
    }

    private void processResult(GetAllGiftDetailsResponse response) {
        // Only a result of 1 is handled as success; any other value closes the dialog and shows
        // the failure toast.
        if (response.getResult() == 1){
            GiftCategory category;
            JSONArray categoryList = null;
            GiftItem giftItem;
            Log.d("responseJson ", response.getCategorylist().length() + "= getCategoryList().length()");
            Log.d("responseJson ", " getCategoryList() =" + response.getCategorylist().toString());
            try {
                categoryList = response.getCategorylist();
                // Each category is inserted only if its id is new, and then each of its gifts only
                // if the gift id is new, so rows already stored are not updated.
                for (int i = 0; i < categoryList.length(); i++) {
                    JSONObject jobj = categoryList.getJSONObject(i);
                    category = getCategoryObject(jobj);
                    if (!DBRequestHandler.isGiftCategoryExist(category.getCategoryId())) {
                        DBRequestHandler.insertGiftCategory(category);
                    }
                    JSONArray giftArray = jobj.getJSONArray("giftslist");
                    log(" gift array: " + giftArray.toString() + " count");
                    for (int j = 0; j < giftArray.length(); j++) {
                        giftItem = getGiftItem(giftArray.getJSONObject(j), category);
                        if (!DBRequestHandler.isGiftItemExist(giftItem.getGiftId())) {
                            DBRequestHandler.insertGiftItem(giftItem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is not closed on this path; it stays up until refreshFragmentView sees
            // the database report gifts as loaded.
            updateIntent = new Intent("data_changed");
            updateIntent.putExtra("giftItemsLoaded", true); //gift item list loaded
            ownerActivity.getApplicationContext().sendBroadcast(updateIntent);

        }  else {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // The toast is shown only while an owner activity is set.
            if (ownerActivity != null)
                Toast.makeText(ownerActivity, ownerActivity.getString(R.string.load_gift_faild), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads "cid", "cat_name" and "cat_desc"; if any is missing it returns null, and the caller's
     * getCategoryId call then throws into the catch in processResult, ending the loop.
     */
    private GiftCategory getCategoryObject(JSONObject jobj) {
        GiftCategory category = null;
        try {
            int categoryId = jobj.getInt("cid");
            String categoryName = jobj.getString("cat_name");
            String categoryDescription = jobj.getString("cat_desc");
            category = new GiftCategory();
            category.setCategoryId(categoryId);
            category.setCategoryName(categoryName);
            category.setCategoryDesc(categoryDescription);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return category;
    }
    /**
     * Maps "desc", "photosection", "ref_code", "total_purchase", "gid" and "price_point" into a
     * GiftItem tagged with its category; a missing key returns null, which fails at getGiftId in
     * the caller.
     */
    private GiftItem getGiftItem(JSONObject jobj, GiftCategory category) {
        GiftItem giftItem = null;
        try {
            String giftDescription = jobj.getString("desc");
            String giftImageToken = jobj.getString("photosection");
            String referralCode = jobj.getString("ref_code");
            int purchaseCount = jobj.getInt("total_purchase");
            int giftId = jobj.getInt("gid");
            int pointToGet = jobj.getInt("price_point");
            log(jobj.toString());
            giftItem = new GiftItem();
            giftItem.setCategoryId(category.getCategoryId());
            giftItem.setCategoryName(category.getCategoryName());
            giftItem.setDescription(giftDescription);
            giftItem.setId(giftId);
            // The entry date is the local time at parsing, turned into a string, not a value from
            // the server.
            giftItem.setEntryDate(TaskUtils.getCurrentSystemTime() + "");
            giftItem.setImageToken(giftImageToken);
            giftItem.setPointsToGet(pointToGet);
            giftItem.setPurchaseCount(purchaseCount);
            giftItem.setRefCode(referralCode);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return giftItem;
    }

    @Override
    public void refreshFragmentView(Intent intent) {
        // Returning early keeps the progress dialog showing until the stored gifts are available.
        if (!DBRequestHandler.isGiftLoaded()) return;
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        giftPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Inner task so its result can be passed straight to the enclosing fragment's processResult;
     * execute passes no parameters, and doInBackground uses only the stored token.
     */
    class GetAllGiftDetailsTask extends CustomAsyncTask<String, Void, GetAllGiftDetailsResponse> {
        Context mContext;

        public GetAllGiftDetailsTask(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected GetAllGiftDetailsResponse doInBackground(String... params) {
            return ServerRequestHandler.getAllGiftDetails(UserPreferences.getToken(mContext));
        }

        @Override
        protected void onPostExecute(GetAllGiftDetailsResponse responseData) {
            super.onPostExecute(responseData);
            processResult(responseData);
        }
    }
}
