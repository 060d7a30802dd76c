/*
 * Shows search results in a one-column list backed by the static searchItemList, and loads them
 * page by page with FindAllFriendTask. A null element in the list marks a page that is still
 * loading: onCreate adds one when the list is empty, scrolling to the end adds one, and each
 * response removes it. onResume starts a fetch when is_firstLoad is set. SearchCriteriaFragment's
 * callback clears the list, resets lastSearchIndex and replaces filterString, then sets
 * is_firstLoad so the next resume reloads. The fragment also shows a banner ad again on a local
 * broadcast and shows the unread chat count in the menu.
 */
package com.lanronia.cinta.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerex.json.FindFriendsResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.extras.FcsKeys;
import com.lanronia.cinta.utils.AppConstant;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.FcsAnalyticsTracker;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * use to show search result
 *
 */
public class SearchFragment extends FcsFragment {

    /**
     * Static, so the list and the flag outlive this fragment and are shared by every instance.
     * Both adapters wrap this list, but only searchItemAdapter2 is attached and notified.
     */
    public static List<SearchItem> searchItemList = new ArrayList<>();
    // set when the search data has to be fetched on the next resume
    public static boolean is_firstLoad = true;
    /**
     * Adds a storage permission check to whatever the base class requests.
     */
    @Override
    public void setPermission(){
        super.setPermission();
        TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_STORAGE);
    }
    private RecyclerView searchRecyclerView;

    SearchItemAdapter searchItemAdapter;

    SearchItemAdapter2 searchItemAdapter2;

    OnChatClickListener onChatClickListener;

    FloatingActionButton fabBtnFilter;
    // used for load in parts
    private int lastSearchIndex = 0;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Unread message count shown in the menu badge. It is read from the database in onCreate and
     * replaced by onChatCountUpdate.
     */
    private int chatCount = 0;
    /**
     * Holds the resume time until onPause replaces it with the elapsed time.
     */
    private long analytic_start_time =0;

    private ViewGroup adViewContainer; //for admob
    /**
     * Shows the banner again whenever the ads broadcast arrives. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver_ads_to_search_fragment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.lanronia.cinta.ADSBOARDCAST_RECEIVER")){
                TaskUtils.showAdmobBannerAd(ownerActivity,  adViewContainer, 3 );

            }
        }
    };
    /**
     * The filter in "sex,min,max,distance" form. It stays null when no criteria were saved, and
     * doInBackground then sends a built-in default.
     */
    private String filterString;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // a null item acts as the loading placeholder in the list
        if(searchItemList.size()==0) {
            searchItemList.add(null);
        }
        chatCount = DBRequestHandler.getTotalUnreadMessageCount();
        super.onCreate(savedInstanceState);
        //Retain this fragment across configuration changes
        setRetainInstance(true);
        // the filter saved by SearchCriteriaFragment is kept for the next search
        Map<String, ?> criteria = UserPreferences.getSearchCriteria(ownerActivity);
        if (criteria.containsKey(UserPreferences.SEARCH_DISTANCE)) {
            filterString = (TaskUtils.isLoggedInUserMale(ownerActivity) ? 2 : 1) + "," + criteria.get(UserPreferences.SEARCH_AGE_MIN)
                    + "," + criteria.get(UserPreferences.SEARCH_AGE_MAX) + "," + criteria.get(UserPreferences.SEARCH_DISTANCE);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // retained fragment.
        localBroadcastManager  = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanronia.cinta.ADSBOARDCAST_RECEIVER");
        localBroadcastManager.registerReceiver(broadcastReceiver_ads_to_search_fragment, intentFilter);
    }

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getResources().getString(R.string.search_page_title));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setActionBar();
        setFragmentName();
        // Inflate the layout for this fragment
        View v_search = inflater.inflate(R.layout.fragment_search, container, false);
        initFilterButton(v_search);
        // Both adapters share searchItemList, so changes made to the list are seen by the attached
        // adapter without copying.
        searchItemAdapter = new SearchItemAdapter(ownerActivity, searchItemList);
        searchItemAdapter2 = new SearchItemAdapter2(ownerActivity, searchItemList);

        adViewContainer = (ViewGroup) v_search.findViewById(R.id.ad_view_container);
        TaskUtils.showAdmobBannerAd(ownerActivity,  adViewContainer,3);


        initSearchItemRecyclerView(v_search);
        return v_search;
    }

    @Override
    public void onResume(){
        super.onResume();
        //analytics report
        analytic_start_time = TaskUtils.getCurrentSystemTime();

        // When the gender lookup returns -1, no fetch is made and is_firstLoad stays set, so a
        // later resume tries again.
        if((TaskUtils.get_logegdIn_user_gender(ownerActivity) != -1) && is_firstLoad)
        {
            // Cleared before fetching so that later resumes do not reload the same page.
            is_firstLoad = false;
            getSearchData();// internally using lastSearchIndex as changed value
        }


    }

    @Override
    public void onPause(){
        //analytics report
        analytic_start_time = TaskUtils.getCurrentSystemTime() - analytic_start_time;
        if(analytic_start_time>0){
            FcsAnalyticsTracker.reportTimingAnalytics("SEARCH FRAGMENT",
                    "Search Page flow",
                    analytic_start_time);
        }
        super.onPause();
    }

    @Override
    public void onDestroy(){
        localBroadcastManager.unregisterReceiver(broadcastReceiver_ads_to_search_fragment);
        super.onDestroy();
    }
    private void initFilterButton(View view) {

        fabBtnFilter =(FloatingActionButton)view.findViewById(R.id.fab_image_button);
        fabBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchCriteria();
            }
        });
    }
    private void initSearchItemRecyclerView(View view){

        //Grid Layout Manager
        GridLayoutManager layoutManager = new GridLayoutManager(ownerActivity, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;   //default value
            }
        });

        searchRecyclerView =(RecyclerView)view.findViewById(R.id.friendsRecyclerView);
        searchRecyclerView.setHasFixedSize(false);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchRecyclerView.setAdapter(searchItemAdapter2);
        // Scrolling to the end asks for the next page, one at a time: the loading row marks it.
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // All three conditions are needed: scrolling down, no placeholder already present,
                // and no further scrolling possible. The placeholder check limits loading to one
                // request at a time, because the null stays in the list until a response removes
                // it.
                if (dy > 0 && !searchItemList.contains(null) && !recyclerView.canScrollVertically(1)) {
                    searchItemList.add(null);
                    searchItemAdapter2.notifyItemInserted(searchItemList.size() - 1);
                    getFriendsFromServer();
                }
            }
        });
    }
    private void getFriendsFromServer() {

        // The index passed here is not stored by the task. doInBackground reads the fragment's
        // lastSearchIndex when it runs, and latitude and longitude are always sent as 0.
        FindAllFriendTask findAllFriendTask = new FindAllFriendTask(ownerActivity, lastSearchIndex, 0, 0);
        findAllFriendTask.execute();
    }

    private void setActionBar() {

        ActionBar actionBar = ownerActivity.getSupportActionBar();
        actionBar.show();
        actionBar.setTitle(R.string.search_page_title);

        // to show the menu on the action bar
        setHasOptionsMenu(true);
    }

    private void initializeSearchFragmentApiCalls() {
        getFriendsFromServer();
    }

    /**
     * A null array returns before the placeholder is removed. Otherwise the first null is removed,
     * and its old position equals the new size. For example, [a, b, null] becomes [a, b], which
     * notifies removal at position 2.
     */
    public void updateSearchItems(JSONArray friends){

        if(friends == null){
            return;
        }
        try {
            // remove the loading time item
            if(searchItemList.remove(null)) searchItemAdapter2.notifyItemRemoved(searchItemList.size());
            // An empty array shows a toast and adds nothing, but the placeholder has already been
            // removed.
            if(!isFriendFound(friends)){
                Toast.makeText(ownerActivity, getString(R.string.friend_not_found), Toast.LENGTH_LONG).show();
                return;
            }

            int foundSize = 0;
            int initPos = searchItemList.size();
            // Parsing stops at the first JSON null entry, so entries after it are dropped.
            for(int i =0; i<friends.length(); i++){
                if( friends.isNull(i)){
                    break;
                }
                try {
                    SearchItem searchItem = new SearchItem();
                    searchItem.setUserName(friends.getJSONObject(i).getString("nn"));
                    searchItem.setUserAge(friends.getJSONObject(i).getString("age"));
                    searchItem.setUserAbout(friends.getJSONObject(i).getString("aboutme"));
                    searchItem.setImageSrc(friends.getJSONObject(i).getString("iToken"));
                    searchItem.setGender(friends.getJSONObject(i).getString("sex"));
                    searchItem.setIsOnline(false);
                    searchItem.setUserInfoJson(friends.getJSONObject(i).toString());

                    // Duplicates are detected by SearchItem.equals on the JSON text. foundSize
                    // counts only appended items, so the range notification starting at initPos
                    // covers exactly the new rows.
                    if(!searchItemList.contains(searchItem)){
                        searchItemList.add(searchItem);
                        foundSize++;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            searchItemAdapter2.notifyItemRangeInserted(initPos, foundSize);
        }
        catch (Exception e){
            e.printStackTrace();

        }
    }

    private boolean isFriendFound(JSONArray friendlist) {

        boolean isResultFound = false;
        // Both a Java null and JSONObject.NULL count as no result. Otherwise any array with at
        // least one element counts as found.
        if(friendlist !=JSONObject.NULL && friendlist !=null){
            if(friendlist.length() >= 1){
                isResultFound = true;
            }
        }
        return isResultFound;
    }


    private void getSearchData() {

        initializeSearchFragmentApiCalls();

    }

    public void onChatCountUpdate(int count){
        chatCount = count;
        // Invalidating the menu makes onCreateOptionsMenu run again, which redraws the badge with
        // the new count.
        ownerActivity.invalidateOptionsMenu();
    }

    private void processSearchResult(FindFriendsResponse findFrenResponse) {

        try {
            // Result 1 means success. The index advances by the full page length, including
            // entries later skipped as duplicates. For example, an index of 20 and a page of 10
            // containing 2 known items gives an index of 30 and 8 new rows.
            if (findFrenResponse.getResult() == 1) {
                lastSearchIndex += findFrenResponse.getFriendlist().length();
                // keep the search data saved
                UserPreferences.saveSearchResult(ownerActivity, findFrenResponse.getFriendlist().toString());
                updateSearchItems(findFrenResponse.getFriendlist());
            } else if (findFrenResponse.getResult() == 6) {
                if(searchItemList.remove(null)) searchItemAdapter2.notifyItemRemoved(searchItemList.size());
                ServerWarningResponseHandler.handleResult(ownerActivity, findFrenResponse.getResult());
            } else {
                if(searchItemList.remove(null)) searchItemAdapter2.notifyItemRemoved(searchItemList.size());
                ServerWarningResponseHandler.handleResult(ownerActivity, findFrenResponse.getResult());
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    class FindAllFriendTask extends CustomAsyncTask <String, Void, FindFriendsResponse> {

        Context mContext;
        double mLatitude;
        double mLongitude;

        public FindAllFriendTask(Context context, int lastSearchIndex, double mLatitude, double mLongitude){
            super(context);
            this.mContext = context;
            this.mLatitude = mLatitude;
            this.mLongitude = mLongitude;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected FindFriendsResponse doInBackground(String... strings) {

            FindFriendsResponse fcsResponse = null;
            String token = UserPreferences.getToken(mContext);
            // A saved filter is sent with FILTER_SEARCH_CRITERIA_KEY. Without one, the request
            // uses the user's sex code with ages 18 to 40 and distance 7500, and an empty key.
            if(TaskUtils.isNotEmpty(filterString)){

                fcsResponse =  ServerRequestHandler.findAllFrenRequest(token, mLatitude, mLongitude, lastSearchIndex, filterString, FcsKeys.FILTER_SEARCH_CRITERIA_KEY);
            }else{

                boolean is_male = TaskUtils.isLoggedInUserMale(mContext);
                int sex = is_male == true? 2:1;

                fcsResponse = ServerRequestHandler.findAllFrenRequest (token, mLatitude, mLongitude, lastSearchIndex,  sex + ",18,40,7500", "");
            }
            return fcsResponse;
        }

        @Override
        protected void onPostExecute(FindFriendsResponse findFrenResponse) {

            super.onPostExecute(findFrenResponse);
            processSearchResult(findFrenResponse);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_search_filter){
            openSearchCriteria();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The callback runs while this fragment waits in the back stack. It empties the list without
     * adding a placeholder, resets the offset and stores the filter. The criteria screen then sets
     * is_firstLoad, so returning here fetches from offset 0 with the new filter.
     */
    private void openSearchCriteria(){

        SearchCriteriaFragment searchCriteriaFragment = new SearchCriteriaFragment();

        //set filter callback
        searchCriteriaFragment.setFilterListener(new SearchFilter() {
            @Override
            public void filterSearchResult(String searchFilter) {
                lastSearchIndex = 0;
                searchItemList.clear();
                searchItemAdapter2.notifyDataSetChanged();
                filterString = searchFilter;
            }
        });
        ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, searchCriteriaFragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ownerActivity.getMenuInflater().inflate(R.menu.search_page, menu);

        // The badge is made invisible rather than removed when the count is 0. Tapping the action
        // view forwards to the hosting activity's onChatClick.
        final MenuItem item = menu.findItem(R.id.action_chat_count);
        View view = item.getActionView();

        TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
        tvCount.setVisibility(chatCount > 0 ? View.VISIBLE : View.INVISIBLE);
        tvCount.setText("" + chatCount);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatClickListener.onChatClick();
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnChatClickListener, because the menu's chat
            // action calls it. Any other activity makes this throw.
            onChatClickListener = (OnChatClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()  + " must implement OnHeadlineSelectedListener");
        }
    }
    public interface OnChatClickListener {
        public void onChatClick();
    }

    /**
     * Called by SearchCriteriaFragment with the new "sex,min,max,distance" string.
     */
    interface SearchFilter {

        void filterSearchResult(String searchFilter);

    }

}
