/*
 * Lists newly registered users in a one-column RecyclerView. Each view creation starts with a null
 * progress row and runs FindAllFriendTask to request users from the server. On result code 1 each
 * returned user is stored in the local DB keyed by "qrC", and every outcome, cancellation
 * included, ends by rebuilding the list from the local DB. Every resume also rebuilds from the DB,
 * restarts shake detection and starts a timer that onPause reports to analytics. A shake with a
 * non-empty list shows an alert, and the chat-count action view forwards clicks to the hosting
 * activity.
 */
package com.lanronia.cinta.newRegisterUserSearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.cylerex.json.FindNewUsersResponse;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.search.SearchFragment;
import com.lanronia.cinta.search.SearchItem;
import com.lanronia.cinta.search.SearchItemAdapter2;
import com.lanronia.cinta.utils.AppConstant;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.FcsAnalyticsTracker;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;
import com.squareup.seismic.ShakeDetector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterUserSearchFragment extends FcsFragment implements ShakeDetector.Listener
{

    /**
     * A null element stands for the progress row. updateSearchItemsFromLocalDB replaces this list
     * and its adapter together rather than clearing them.
     */
    private List<SearchItem> searchItemList;
    private RecyclerView searchRecyclerView;
    SearchItemAdapter2 searchItemAdapter2;

    SensorManager sensorManager;
    ShakeDetector shakeDetector;

    /**
     * Unread count read once in onCreate; the menu badge is visible only when it is above zero.
     */
    private int chatCount=0;
    /**
     * Holds the resume time, then onPause overwrites it with the time elapsed since that resume.
     */
    private long analytic_start_time=0;
    SearchFragment.OnChatClickListener onChatClickListener;

    @Override
    public void setPermission() {
        super.setPermission();
        TaskUtils.checkAndApplyPermission(ownerActivity, AppConstant.PERMISSION_CODE_STORAGE);
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {
        chatCount= DBRequestHandler.getTotalUnreadMessageCount(); // get count of unread messages from local DB
        super.onCreate(savedInstanceState);
        // Because the instance is retained across configuration changes, onCreate and its
        // unread-count read run once, while onCreateView runs again and sends a new request.
        setRetainInstance(true);

        sensorManager = (SensorManager) ownerActivity.getSystemService(Context.SENSOR_SERVICE);
        // The detector calls hearShake on this fragment between start in onResume and stop in
        // onPause.
        shakeDetector = new ShakeDetector( this);
    }

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected(getResources().getString(R.string.new_reg_page_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setActionBar(); // to show item on action bar only present on search page
        setFragmentName(); //Set the name of the fragment
        View allUserView = inflater.inflate(R.layout.fragment_search, container, false);

        searchItemList = new ArrayList<>();
        // A new list is always empty, so every view creation begins with exactly one null progress
        // row.
        if(searchItemList.size()==0)
        {
            searchItemList.add(null);
        }
        searchItemAdapter2=new SearchItemAdapter2(ownerActivity, searchItemList);

        initSearchItemRecyclerView(allUserView); // binds search item list to the recycler view

        // The server request starts on every view creation; its response reaches
        // processSearchResult.
        new FindAllFriendTask(ownerActivity).execute();

        return allUserView;
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * initialize analytic start time
         * */
        analytic_start_time= TaskUtils.getCurrentSystemTime();

        /**
         * Init shakeDetector
         * */

        shakeDetector.start(sensorManager);
        // This runs right after onCreateView, so the progress row goes at once. An empty DB swaps
        // the one-item list for an empty one, and a non-empty DB rebuilds the list from stored
        // rows.
        updateSearchItemsFromLocalDB();
    }

    @Override
    public void refreshFragmentView(@Nullable Intent data) {
        super.refreshFragmentView(data);
        // Calling onResume directly resets the analytics start time, starts the shake detector
        // again and reloads from the DB.
        onResume();
    }

    @Override
    public void onPause() {
        /**
         * Report Timing Analytics for this page
         * */
        analytic_start_time=TaskUtils.getCurrentSystemTime()-analytic_start_time;
        // Only a positive elapsed value is reported.
        if(analytic_start_time>0)
            FcsAnalyticsTracker.reportTimingAnalytics("NEW USERS FRAGMENT","New Users Page flow",analytic_start_time);

        /**
         * stop sensorManager to save battery while activity is in pause state
         * */
        shakeDetector.stop();
        super.onPause();
    }

    private void initSearchItemRecyclerView(View view) {
        GridLayoutManager mLayoutManager = new GridLayoutManager(ownerActivity, 1);
        // A span count of 1 and a span size of 1 for every position give one item per row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        searchRecyclerView = (RecyclerView) view.findViewById(R.id.friendsRecyclerView);
        searchRecyclerView.setHasFixedSize(false);
        searchRecyclerView.setLayoutManager(mLayoutManager);
        searchRecyclerView.setAdapter(searchItemAdapter2);
    }

    private void setActionBar()
    {
        ActionBar actionBar = ownerActivity.getSupportActionBar();
        // to show the top menu of this page
        actionBar.show();
        actionBar.setTitle(R.string.new_reg_page_title);// set title to search page
        // Without this, onCreateOptionsMenu and its chat-count badge are never called.
        setHasOptionsMenu(true);
    }

    /**
     *   here, we load data to a list and update UI.
     *
     *   the progress bar item (null) is removed from the list first,
     *   then all available users are appended and the adapter is told about the inserted range.
     * */
    public void updateSearchItems(JSONArray friendListCard)
    {
        // Entries that fail to parse are skipped and not counted, and the first null entry stops
        // the loop, so added_count matches the rows actually appended. Example: an empty list and
        // five entries where entry 3 lacks "age" give four items inserted at positions 0 to 3.
        if (friendListCard==null) return;
        try {
            // Notifies the position equal to the size after removal, which is where the null sat
            // when it was the last element.
            if (searchItemList.remove(null)) searchItemAdapter2.notifyItemRemoved(searchItemList.size());

            int total_friend_found = 0;
            // An empty array still loses the progress row before the not-found toast.
            if (isFriendFound(friendListCard))
                total_friend_found = friendListCard.length();
            else {
                Toast.makeText(ownerActivity, getString(R.string.friend_not_found), Toast.LENGTH_LONG).show();
                return;
            }

            int start_position = searchItemList.size();
            int added_count = 0;
            for (int i = 0; i < total_friend_found; i++) {
                /**
                 * Stop processing when JSONArray contains 'null' at some index.
                 * */
                if(friendListCard.isNull(i)) break;

                try {

                    SearchItem item = new SearchItem();

                    item.setUserName(friendListCard.getJSONObject(i).getString("nn"));
                    item.setUserAge(friendListCard.getJSONObject(i).getString("age"));
                    item.setUserAbout(friendListCard.getJSONObject(i).getString("aboutme"));
                    item.setImageSrc(friendListCard.getJSONObject(i).getString("iToken"));
                    item.setGender(friendListCard.getJSONObject(i).getString("sex"));
                    item.setIsOnline(false);
                    item.setUserInfoJson(friendListCard.getJSONObject(i).toString());
                    searchItemList.add(item);
                    ++added_count;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            searchItemAdapter2.notifyItemRangeInserted(start_position,added_count); // lets dont use searchItemAdapter2.notifyDataSetChanged(); because it consume heavy resource
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFriendFound(JSONArray friendListCard) {
        if(friendListCard==JSONObject.NULL || friendListCard==null) return false;
        return friendListCard.length() >= 1;
    }

    private void processSearchResult(FindNewUsersResponse resultcard) {
        try {
            // Code 1 records the fetch time and stores the returned users. Code 6 and every other
            // code drop the progress row, show the not-found toast and reload from the DB without
            // storing. A null response throws here; the catch below only logs it, so nothing
            // reloads.
            switch(resultcard.getResult()){
                case 1:
                    UserPreferences.setNewRegLastTime(ownerActivity, TaskUtils.getCurrentSystemTime());
                    LoadAndUpdateLocalDB(resultcard.getFriendlist());
                    break;
                case 6:
                    if (searchItemList.remove(null)) searchItemAdapter2.notifyItemRemoved(searchItemList.size());
                    Toast.makeText(ownerActivity, this.getString(R.string.friend_not_found), Toast.LENGTH_LONG).show();
                    LoadAndUpdateLocalDB(null);
                    break;
                default:
                    if (searchItemList.remove(null)) searchItemAdapter2.notifyItemRemoved(searchItemList.size());
                    Toast.makeText(ownerActivity, this.getString(R.string.friend_not_found), Toast.LENGTH_LONG).show();
                    LoadAndUpdateLocalDB(null);
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        ownerActivity.getMenuInflater().inflate(R.menu.menu_new_reg_user, menu);

        final MenuItem menuItem=menu.findItem(R.id.action_chat_count);

        View actionView=menuItem.getActionView();
        TextView textView=(TextView)actionView.findViewById(R.id.tvCount);

        // The badge is hidden at zero but keeps its layout space.
        textView.setVisibility(chatCount>0 ? View.VISIBLE  : View.INVISIBLE);
        // Concatenating with "" passes a string; an int argument to setText would be read as a
        // resource id.
        textView.setText(""+chatCount);

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the hosting activity, captured in onAttach.
                onChatClickListener.onChatClick();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reads the saved token and sends the new-user request in doInBackground, then passes the
     * response to processSearchResult in onPostExecute.
     */
    class FindAllFriendTask extends CustomAsyncTask<String,Void,FindNewUsersResponse>{
        Context mContext;
        public FindAllFriendTask(Context context)
        {
            super(context);
            mContext=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected FindNewUsersResponse doInBackground(String... params) {
            FindNewUsersResponse response;
            String token= UserPreferences.getToken(mContext);
            response= ServerRequestHandler.findAllNewUserRequest(mContext, token);
            return response;
        }

        @Override
        protected void onPostExecute(FindNewUsersResponse allFriendCard) {
            super.onPostExecute(allFriendCard);
            processSearchResult(allFriendCard);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            /**
             * refreshing the search item list with what we have in localDB, without updating local DB
             * */
            LoadAndUpdateLocalDB(null);
        }
    }

    /**
     * this function updates the local DB with new friend list received from server
     */
    private void LoadAndUpdateLocalDB(JSONArray allFriendCard) {
        if(allFriendCard!=null)
        {
            // Walks from the last index down, inserting users whose "qrC" is not yet stored and
            // updating the rest. When two entries share a "qrC", the earlier array entry is
            // written last and its data wins. Null entries, and entries without "qrC", are
            // skipped.
            for(int i = allFriendCard.length()-1;i>=0 ;i--){
                if(!allFriendCard.isNull(i)) {
                    try {
                        if(!DBRequestHandler.isNewRegUserExist(allFriendCard.getJSONObject(i).getString("qrC")))
                            DBRequestHandler.InsertNewRegUser(allFriendCard.getJSONObject(i).getString("qrC"),allFriendCard.getJSONObject(i).toString());
                        else
                            DBRequestHandler.UpdateNewRegUser(allFriendCard.getJSONObject(i).getString("qrC"),allFriendCard.getJSONObject(i).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs even for null input, so the shown list always matches the DB afterwards.
        updateSearchItemsFromLocalDB();
    }

    /**
     * this function update the frenList search by clearing all list and reloading whatever available in local DB
     */
    public void updateSearchItemsFromLocalDB()
    {
        List<String> localListOfNewReg = DBRequestHandler.GetAllNewRegUser();
        if(localListOfNewReg.size() <=0) {
            // clear current list we dont wanna keep old list to be displayed
            try{
                // With an empty DB, only a one-item list (the progress row or a single user) is
                // replaced by an empty one. Longer lists keep their current rows.
                if(searchItemList.size() == 1){
                    searchItemList = new ArrayList<>();
                    searchItemAdapter2.notifyDataSetChanged();  // for progress bar item
                    searchItemAdapter2 = new SearchItemAdapter2(ownerActivity, searchItemList);
                    searchRecyclerView.setAdapter(searchItemAdapter2);
                    searchItemAdapter2.notifyDataSetChanged();
                }
            }catch(Exception e){
                // in any case didnt crash the aplication
            }
            return;
        }
        else{

            searchItemList = null;
            searchItemList = new ArrayList<>();
            searchItemAdapter2.notifyDataSetChanged();  // for progress bar item


            // Rows that fail to parse, or that lack any of the five fields, are skipped.
            for(String userInfo : localListOfNewReg){
                try{
                    JSONObject jsonObject = new JSONObject(userInfo);

                    SearchItem item = new SearchItem();
                    item.setUserName(jsonObject.getString("nn"));
                    item.setUserAge(jsonObject.getString("age"));
                    item.setUserAbout(jsonObject.getString("aboutme"));
                    item.setImageSrc(jsonObject.getString("iToken"));
                    item.setGender(jsonObject.getString("sex"));
                    item.setIsOnline(false);

                    item.setUserInfoJson(jsonObject.toString());

                    searchItemList.add(item);

                }catch (JSONException e){
                    // do nothing with this
                }
            }
            // Each call builds a new adapter on the new list, so the rows come in the DB's order.
            // Anything updateSearchItems appended earlier is dropped.
            searchItemAdapter2 = new SearchItemAdapter2(ownerActivity, searchItemList);
            searchRecyclerView.setAdapter(searchItemAdapter2);
            searchItemAdapter2.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement SearchFragment.OnChatClickListener, or attaching
            // throws ClassCastException.
            onChatClickListener = (SearchFragment.OnChatClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }

    }

    /**
     * callback function to respond device shake event
     */
    @Override
    public void hearShake() {
        // Shakes do nothing only while the list is empty; the alert receives only the activity,
        // not the listed users.
        if(!searchItemList.isEmpty()){
            ViewUtils.show_alert_for_send_message_all_new_user(ownerActivity);
        }
    }

}
