/*
 * Lets the user pick a search distance and an age range on two range seek bars, starting from the
 * saved search criteria or from the defaults 100, 18 and 36. Each bar change goes through
 * setUpAgeDistanceValue, which updates that bar's label and the matching string field. When the
 * update menu item is chosen, saveSearchParams writes those fields to UserPreferences, joins them
 * into a "sex,min,max,distance" string and hands it to the listener given by setFilterListener, if
 * one was set. Every menu item then goes back to the previous screen.
 */
package com.lanronia.cinta.search;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.extras.RangeSeekBar;
import com.lanronia.cinta.extras.RangeSeekBarAge;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import java.util.Map;

public class SearchCriteriaFragment extends FcsFragment {

    private final String TAG = SearchCriteriaFragment.class.getName();
    TextView ageTextView;
    TextView distanceTextView;
    String gender;
    /**
     * Current selection as text. setAgeNDistanceInitialValue fills these fields, bar changes
     * overwrite them, and saveSearchParams reads them.
     */
    String ageMinValue;
    String ageMaxValue;
    String distanceValue;
    /**
     * Only the selected maximum of this bar is used, as the distance.
     */
    RangeSeekBar <Integer> viewBarDistance;
    RangeSeekBarAge <Integer> viewBarAge;

    /**
     * Receives the built filter string. It stays null unless setFilterListener is called, and then
     * nothing is sent.
     */
    private SearchFragment.SearchFilter filterListener;

    @Override
    public void setFragmentName() {
        activityCallbacks.onFragmentSelected("search_criteria");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search_criteria, container, false);
        setUpActionBar();

        initializeView(view);

        setFragmentName();
        return  view;
    }

    private void initializeView(View view) {

        viewBarDistance = (RangeSeekBar)view.findViewById(R.id.seekBarDistance);

        // Both listeners pass the bar's view id to setUpAgeDistanceValue, which picks the age or
        // distance branch by that id.
        viewBarDistance.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.d("minValue", minValue +"");
                Log.d("maxValue", maxValue +"");
                int viewId = bar.getId();
                setUpAgeDistanceValue(viewId, minValue, maxValue);

            }
        });

        viewBarAge = (RangeSeekBarAge)view.findViewById(R.id.seekBarAge);

        viewBarAge.setOnRangeSeekBarChangeListener(new RangeSeekBarAge.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarAge<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                Log.d("minValue", minValue +"");
                Log.d("maxValue", maxValue +"");
                int viewId = bar.getId();
                setUpAgeDistanceValue(viewId, minValue, maxValue);

            }
        });

        distanceTextView = (TextView) view.findViewById(R.id.textViewDistanceResult);
        ageTextView = (TextView)view.findViewById(R.id.textViewAgeResult);

        // Used only for criteria that UserPreferences has not stored.
        int defaultDistance = 100, defaultAgeMin = 18, defaultAgeMax = 36;
        setAgeNDistanceInitialValue(defaultDistance, defaultAgeMin, defaultAgeMax);
    }
    private void setAgeNDistanceInitialValue(int defaultDistance, int ageMin, int ageMax) {

        String distance, age_from, age_to;

        // Each stored value is read through toString and later given to Integer.parseInt, so a
        // stored value that is not an integer throws NumberFormatException here.
        Map<String, ?> searchCriteria = UserPreferences.getSearchCriteria(ownerActivity);
        if(searchCriteria.containsKey(UserPreferences.SEARCH_DISTANCE)){
            distance = searchCriteria.get(UserPreferences.SEARCH_DISTANCE).toString();
        }else {
            distance = defaultDistance + ""; //default
        }

        if(searchCriteria.containsKey(UserPreferences.SEARCH_AGE_MIN)){
            age_from = searchCriteria.get(UserPreferences.SEARCH_AGE_MIN).toString();
        }else {
            age_from = ageMin + "";
        }

        if(searchCriteria.containsKey(UserPreferences.SEARCH_AGE_MAX)){
            age_to = searchCriteria.get(UserPreferences.SEARCH_AGE_MAX).toString();
        }else {
            age_to = ageMax + "";
        }
        // Only the maximum is set on the distance bar, which matches setUpAgeDistanceValue reading
        // only maxValue for distance.
        viewBarDistance.setSelectedMaxValue(Integer.parseInt(distance));

        viewBarAge.setSelectedMinValue(Integer.parseInt(age_from));
        viewBarAge.setSelectedMaxValue(Integer.parseInt(age_to));

        // The fields take the loaded strings, so saving without moving a bar writes the loaded
        // values back unchanged.
        distanceValue = distance + "";
        ageMinValue  = age_from + "";
        ageMaxValue = age_to + "";

        // Both labels are built from the bars' selected values, using the same formats as
        // setUpAgeDistanceValue.
        String userVisibleDistance = getDistanceValue(viewBarDistance.getSelectedMaxValue());
        distanceTextView.setText(userVisibleDistance);
        ageTextView.setText(viewBarAge.getSelectedMinValue() + " " + getString(R.string.to) + " " + viewBarAge.getSelectedMaxValue());
    }

    /**
     * An id that matches neither bar changes nothing.
     */
    protected void setUpAgeDistanceValue(int viewId, Integer minValue, Integer maxValue) {
        switch (viewId) {
            case R.id.seekBarAge:
                ageTextView.setText(minValue + " " + getString(R.string.to) + " " + maxValue);
                ageMinValue = minValue.toString();
                ageMaxValue = maxValue.toString();
                break;
            case R.id.seekBarDistance:
                String userVisibleDistance = getDistanceValue(maxValue);
                distanceTextView.setText(userVisibleDistance);
                distanceValue = maxValue.toString();
                break;
        }
    }

    /**
     * Values below 100 are shown in kilometres, for example 42 gives "42km". Any value of 100 or
     * more shows the unlimited text, so the default of 100 starts as unlimited.
     */
    private String getDistanceValue(Integer value) {
        String dist = "";
        if (value < 100) {
            dist = value + "km";
        } else {
            dist = getString(R.string.unlimited_value);
        }
        return dist;
    }

    public SearchCriteriaFragment() {
    }

    private void setUpActionBar() {

        setHasOptionsMenu(true);
        ActionBar actionBar = ownerActivity.getSupportActionBar();
        actionBar.setTitle(R.string.search_criteria_page_title);
    }

    /**
     * Returns true unconditionally, so saveSearchParams always builds and saves the parameters.
     */
    private Boolean isSetResult() {
        boolean isChanged = true;

        return isChanged;
    }

    private void saveSearchParams(){

        String searchParam = "";
        if(isSetResult()){
            // The sex code is 2 when the logged-in user is male and 1 otherwise.
            searchParam = TaskUtils.isLoggedInUserMale(ownerActivity) == true ? 2 + "," : 1 + ",";

            // For example, a male user with ages 18 to 36 and distance 100 gives "2,18,36,100".
            // SearchFragment.onCreate builds the same format from the saved criteria.
            searchParam = searchParam +
                    ageMinValue + "," +
                    ageMaxValue + "," +
                    distanceValue;

            // save in shared preference
            UserPreferences.saveSearchCriteria(ownerActivity, distanceValue, ageMinValue, ageMaxValue);
        }

        Log.d(TAG, searchParam);
        // Setting SearchFragment.is_firstLoad makes SearchFragment fetch again with the new filter
        // when it resumes.
        if(TaskUtils.isNotEmpty(searchParam) && filterListener != null){
            filterListener.filterSearchResult(searchParam);
            SearchFragment.is_firstLoad = true;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_me_update){
            saveSearchParams();
        }

        ownerActivity.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        ownerActivity.getMenuInflater().inflate(R.menu.edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Call this before the fragment is shown, or the saved filter is not passed on.
     */
    public void setFilterListener(SearchFragment.SearchFilter filterListener) {
        this.filterListener = filterListener;
    }
}
