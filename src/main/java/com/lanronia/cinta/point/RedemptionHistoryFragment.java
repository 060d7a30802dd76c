/*
 * Shows the stored mobile number, with a button to change it, above a list of redemption history
 * rows from DBRequestHandler. onCreateView builds the view and an empty adapter; onResume and
 * refreshFragmentView then load rows into it, so updatePointHistoryAdapter depends on onCreateView
 * having run. The change button opens ChangeMobileNumberFragment on the back stack.
 */
package com.lanronia.cinta.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.FcsFragment;
import com.lanronia.cinta.common.Point;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class RedemptionHistoryFragment extends FcsFragment {

	ArrayList<Point> pointsHistories;
	PointHistoryAdapter pointHistoryAdapter;
	
	public RedemptionHistoryFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View rootView = inflater.inflate(R.layout.fragment_redemption_history, container,false);
		
		TextView textViewMobileNumber =(TextView) rootView.findViewById(R.id.textViewMobileNumber);
		Button btnChangeMobileNumber =(Button) rootView.findViewById(R.id.btnChangeMobileNumber);
		btnChangeMobileNumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openChangeMobileNumberPage();
			}
		});
		log(UserPreferences.getMsisdn(ownerActivity));
		setUpActionBar();
		// The number shown is the one kept in UserPreferences, which VerificationPageFragment
		// stores after a successful verification.
		textViewMobileNumber.setText(UserPreferences.getMsisdn(ownerActivity));
		
		// Created empty here; rows arrive only through updatePointHistoryAdapter.
		pointHistoryAdapter = new PointHistoryAdapter(ownerActivity, R.layout.point_history_list_row);
		ListView historyListView = (ListView) rootView.findViewById(R.id.listViewRedemptionHistory);
		historyListView.setAdapter(pointHistoryAdapter);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume and every refreshFragmentView. Each run shows what
		// DBRequestHandler returns in place of the rows already held.
		updatePointHistoryAdapter();
	}
	
	private void updatePointHistoryAdapter(){
		List<Point> morePointsHistories =  DBRequestHandler.getPointsEarnHistory();
		// ArrayAdapter notifies the list on clear and on addAll by default, so no separate
		// notifyDataSetChanged call is made.
		pointHistoryAdapter.clear();
		pointHistoryAdapter.addAll(morePointsHistories);
	}
	
	private void openChangeMobileNumberPage(){
		ChangeMobileNumberFragment changeMobileNumberFragment = new ChangeMobileNumberFragment();
		ViewUtils.launchFragmentKeepingInBackStack(ownerActivity, changeMobileNumberFragment);
	}
	
	private void setUpActionBar() {
		setHasOptionsMenu(true);
		ownerActivity.getSupportActionBar().show();
		setActionBarTitle();
	}
	
	private void setActionBarTitle(){
		ownerActivity.getSupportActionBar().setTitle("Redemption History");
	}
	
	@Override
	public void refreshFragmentView(Intent intent) {
		super.refreshFragmentView(intent);
		updatePointHistoryAdapter();
	}
	
}
