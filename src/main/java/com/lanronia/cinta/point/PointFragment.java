/*
 * Shows the user's point total as the first row of a list, followed by three option rows, and
 * sends taps on those rows to other screens. onCreate starts background retrieval services and
 * onPause stops them. The total row is rebuilt from UserPreferences on each resume and each
 * refreshFragmentView call. The adapter and listItem are shared state: initializeView, run from
 * onCreateView, must fill the four rows before updateListView edits row 0.
 */
package com.lanronia.cinta.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.point.adapters.PointsAdapter;
import com.lanronia.cinta.services.PointHistoryRetrieverService;
import com.lanronia.cinta.services.TotalPointRetrieverService;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the total points and the points options: buy points, earn free points and member points
 * 
 */
public class PointFragment extends FcsFragment {
	PointsAdapter adapter;
	ListView listView;
	/**
	 * Backing list handed to the adapter; it is changed in place, and the adapter shows the
	 * changes after notifyDataSetChanged.
	 */
	List<String> listItem = new ArrayList<String>();
	private Intent pointHistoryRetriever;
	private Intent totalPointRetriever;
	public PointFragment() {}

	public static PointFragment newInstance(){
		return new PointFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pointHistoryRetriever = new Intent(ownerActivity, PointHistoryRetrieverService.class);
		// The history service is started on every creation, with no check on stored data.
		ownerActivity.startService(pointHistoryRetriever);
		
		totalPointRetriever = new Intent(ownerActivity, TotalPointRetrieverService.class);
		// The total service starts only when the stored total is below 1, so a stored 0 starts it
		// and a stored 5 skips it.
		if(UserPreferences.getTotalPoint(ownerActivity)<1){
			ownerActivity.startService(totalPointRetriever);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_point, container, false);
		initializeView(root);
		setUpActionBar();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateListView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both services are stopped on pause, and onResume does not start them again, so retrieval
		// runs only between creation and the first pause.
		ownerActivity.stopService(pointHistoryRetriever);
		ownerActivity.stopService(totalPointRetriever);
	}
	
	private void updateListView(){
		int totalPoint = UserPreferences.getTotalPoint(ownerActivity);
		// Row 0 is replaced only for a positive total: a stored 12 becomes " 12 p". For 0 or less,
		// row 0 keeps whatever text it already held.
		if(totalPoint>0){
			// Removing and then inserting at index 0 keeps the three option rows at positions 1 to
			// 3, which the click handler relies on.
			listItem.remove(0);
			listItem.add(0, " "+ totalPoint + " p");
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initializeView(View rootView) {
		List<String> listItems = getListItems();
		// Clearing first keeps a recreated view from stacking a second set of four rows onto the
		// shared list.
		listItem.clear();
		listItem.addAll(listItems);
		adapter = new PointsAdapter(ownerActivity, R.layout.point_history_list_row,listItem);
		listView = (ListView) rootView.findViewById(R.id.listViewPoint);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				// Positions follow the order in getListItems: 0 is the total and does nothing, 1
				// is buy, 2 is earn and 3 is member points.
				if (position == 1) {
					openBuyPointsPage();
				} else if (position == 2) {
					openEarnFreePointsPage();
				}  else if(position==3){
					// With a stored MSISDN the member row opens the redemption history; without
					// one it opens the member points page.
					if(UserPreferences.isMsidnSet(ownerActivity)){
						openHistoryPage();
					} else {
						openCheckPointPage();
					}
				}
			}
		});
	}
	
	private List<String> getListItems() {
		ArrayList<String> items = new ArrayList<String>();
		// Placeholder total row at index 0, later overwritten by updateListView once a positive
		// total is stored.
		items.add("0 p");
		items.add(getString(R.string.buy_points));
		items.add(getString(R.string.earn_points));
		items.add(getString(R.string.member_points));
		return items;
	}
	
	private void openBuyPointsPage() {
		BuyPointsFragment buyPointFragment = new BuyPointsFragment();
		// Replaces content_frame, tags the fragment with its class name and adds the transaction
		// to the back stack, so Back returns here.
		ownerActivity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, buyPointFragment,
						buyPointFragment.getClass().getName())
				.addToBackStack(null).commit();
	}

	private void openEarnFreePointsPage() {
		EarnFreePointFragment earnFreePointFragment = new EarnFreePointFragment();
		ownerActivity.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, earnFreePointFragment,
						earnFreePointFragment.getClass().getName()).addToBackStack(null)
				.commit();

	}

	private void openCheckPointPage() {
		CylerexMemberPointsFragment checkPointsFragment = new CylerexMemberPointsFragment();
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, checkPointsFragment);

	}
	
	private void openHistoryPage(){
		RedemptionHistoryFragment historyFragment = new RedemptionHistoryFragment();
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, historyFragment);
	}

	private void setUpActionBar() {
		setHasOptionsMenu(true);
		ownerActivity.getSupportActionBar().show();
		ownerActivity.getSupportActionBar().setTitle(getString(R.string.alert_get_point));
	}

	@Override
	public void refreshFragmentView(Intent intent) {
		super.refreshFragmentView(intent);
		updateListView();
	}
}
