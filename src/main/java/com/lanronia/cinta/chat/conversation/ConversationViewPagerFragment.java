/*
 * Shows chat sessions as swipeable pages, with Previous and Next buttons that step through them.
 * onCreate reads the sessions and the starting index from the fragment arguments. onCreateView
 * builds the pager and attaches a listener that greys out and disables whichever button has
 * nowhere to go; a reflection step then sets a transition duration of 300. Refreshes are passed to
 * the page on screen, and onDestroy calls the adapter's static deleteAllFragments.
 */
package com.lanronia.cinta.chat.conversation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.lanronia.cinta.R;
import com.lanronia.cinta.chat.adapters.ConversationViewPagerAdapter;
import com.lanronia.cinta.chat.content.ChatSession;
import com.lanronia.cinta.common.FcsFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ConversationViewPagerFragment extends FcsFragment
{

	ViewPager mPager;
	ConversationViewPagerAdapter mPagerAdapter;
	ArrayList<ChatSession> chatSessions;
	int itemNo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getArguments() must be set before onCreate runs. A missing int key yields 0, so the
		// pager then opens at the first session.
		chatSessions = getArguments().getParcelableArrayList("chat_sessions_for_conversation_view_pager");
		itemNo = getArguments().getInt("item_no_for_conversation_view_pager");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_view_pager_conversation, container, false);
		mPager = (ViewPager) view.findViewById(R.id.converstation_view_pager);
		final Button btnNextChat = (Button) view.findViewById(R.id.btn_next_chat);
		final Button btnPrevChat = (Button) view.findViewById(R.id.btn_prev_chat);

		btnNextChat.setTextColor(Color.BLACK);
		btnPrevChat.setTextColor(Color.BLACK);

		// Instantiate a PagerAdapter.
		mPagerAdapter = new ConversationViewPagerAdapter(getChildFragmentManager(), chatSessions);

		mPager.setAdapter(mPagerAdapter);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// When the pager is already on page 0, setCurrentItem(0) makes no onPageSelected call.
			// So the first settled scroll report at page 0 triggers onPageSelected once by hand.
			Boolean first = true;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if( first && positionOffset == 0 && positionOffsetPixels == 0 && position==0) {
					onPageSelected(0);
					first = false;
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					btnPrevChat.setTextColor(Color.GRAY);
					btnPrevChat.setClickable(false);
				} else {
					// Clickability doubles as the record of the button's colour, so black is
					// restored only when the button is coming back from the disabled grey state.
					if (!btnPrevChat.isClickable()) {
						btnPrevChat.setClickable(true);
						btnPrevChat.setTextColor(Color.BLACK);
					}
				}

				if (position == mPagerAdapter.getCount() - 1) {
					btnNextChat.setTextColor(Color.GRAY);
					btnNextChat.setClickable(false);
				} else {
					if (!btnNextChat.isClickable()) {
						btnNextChat.setClickable(true);
						btnNextChat.setTextColor(Color.BLACK);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		// Called after the listener is attached, so a jump to a non-zero itemNo reaches
		// onPageSelected and sets the button states.
		mPager.setCurrentItem(itemNo);

		// setOnClickListener marks the button clickable again, so Next takes back below the state
		// onPageSelected gave it. The bound check inside onClick is what keeps the pager in range.
		btnPrevChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mPager.getCurrentItem();
				if (position > 0) {
					mPager.setCurrentItem(position - 1, true);
				}
			}
		});

		btnNextChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mPager.getCurrentItem();
				if (position < mPagerAdapter.getCount() - 1) {
					mPager.setCurrentItem(position + 1, true);
				}
			}
		});
		// For example, with three sessions opened at itemNo 2, the check 2 < 2 is false and Next
		// stays unclickable.
		btnNextChat.setClickable(mPager.getCurrentItem() < mPagerAdapter.getCount() - 1);

		addTransformDurationViewPager(300);
		return view;
	}

	/**
	 * To add transformation duration
	 */
	private void addTransformDurationViewPager(int duration)
	{
		// Uses reflection to put a CustomScroller with a linear interpolator and the given
		// duration into ViewPager's private mScroller field; mPager must already be assigned. If
		// the field is missing or inaccessible, the stack trace is printed and the default
		// scroller stays.
		try
		{
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			CustomScroller scroller = new CustomScroller(ownerActivity, new LinearInterpolator(), duration);
			mScroller.set(mPager, scroller);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void refreshFragmentView(@Nullable Intent intent)
	{
		// After the base refresh, the intent goes to the fragment the adapter returns for the
		// current page. That fragment must be an FcsFragment for the cast to succeed.
		super.refreshFragmentView(intent);
		((FcsFragment)mPagerAdapter.getItem(mPager.getCurrentItem())).refreshFragmentView(intent);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This is a static call, so it acts on the adapter class rather than on this fragment's
		// mPagerAdapter instance.
		ConversationViewPagerAdapter.deleteAllFragments();
	}
}
