/*
 * Acts as the entry screen, sending returning users to the main page and showing new users a
 * tutorial. When a token is stored it opens MainPageActivity and finishes. Otherwise it builds a
 * four-page pager with a circle indicator, a title and body text, and a skip button. The
 * indicator's page listener changes the text on each page change. On the last page (index 3) it
 * hides the text and the skip button and shows Login and Sign up buttons built in code. Reaching
 * that page, resuming and pausing are all recorded through TaskUtils with a label.
 */
package com.lanronia.cinta.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.customviewpagerindicator.CirclePageIndicator;
import com.lanronia.cinta.signup.LoginActivity;
import com.lanronia.cinta.signup.SignupActivity;
import com.lanronia.cinta.signup.SignupSecondActivity;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.util.Random;

public class TutorialIndicatorActivity extends AppCompatActivity {
	private static final Random RANDOM = new Random();
	TutorialFragmentAdapter mAdapter;
	ViewPager mPager;
	CirclePageIndicator mIndicator;
	Button btnSkipTutorial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() removes this screen, so Back from the main page does not return here; the views
		// and fields below are never set on this path.
		if (UserPreferences.getToken(TutorialIndicatorActivity.this) != null) {
			// not the first time
			Log.d("Tutorial page", "token stored");
			startActivity(new Intent(TutorialIndicatorActivity.this,
					MainPageActivity.class));
			finish();
		} else {
			// this is the first time
			setContentView(R.layout.activity_tutorial_view_pager_circle);

            // This can start SignupSecondActivity, but this activity still builds its UI and stays
            // underneath it.
            controlTutorialVisibility();

			mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager());

			// Four pages match the four ICONS entries and the fixed index 3 that the code below
			// treats as the last page.
			mAdapter.setCount(4);

			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);

			// The Login and Sign up buttons are added to the root layout but start GONE, so they
			// appear only when page 3 is selected.
			viewLoginSignupButton = getLoginSignupButtonView();
			viewLoginSignupButton.setVisibility(View.GONE);

			relativeLayoutTutorialPage = (RelativeLayout) findViewById(R.id.relativeLayoutTutorialPage);
			relativeLayoutTutorialPage.addView(viewLoginSignupButton);

			tvTitle = (TextView) findViewById(R.id.tvTitleText);
			tvBody = (TextView) findViewById(R.id.tvBodyText);

			btnSkipTutorial = (Button) findViewById(R.id.btnSkipTutorial);
			btnSkipTutorial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumps to index 3, the last page; the page listener then shows the Login and
					// Sign up buttons and hides this button.
					mPager.setCurrentItem(3);
				}
			});

			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			// The listener is registered on the indicator, which is bound to mPager just above, so
			// page changes reach it through the indicator.
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					Log.d("onPageSelected arg0", "= " + arg0);
					// For example, moving from page 2 to page 3 makes Skip INVISIBLE, which keeps
					// its space, shows the buttons, and sets the title and body to GONE. Moving
					// back to page 2 reverses all three.
					btnSkipTutorial.setVisibility(arg0 == 3 ? View.INVISIBLE
							: View.VISIBLE);

					if (arg0 == 3) {
						viewLoginSignupButton.setVisibility(View.VISIBLE);
					} else
						viewLoginSignupButton.setVisibility(View.GONE);

					tvTitle.setVisibility(arg0 == 3 ? View.GONE : View.VISIBLE);
					tvBody.setVisibility(arg0 == 3 ? View.GONE : View.VISIBLE);

					if (arg0 == 0) {
						tvTitle.setText(R.string.tutorial_title_1);
						tvBody.setText(R.string.tutorial_description_1);

					} else if (arg0 == 1) {
						tvTitle.setText(R.string.tutorial_title_2);
						tvBody.setText(R.string.tutorial_description_2);

					} else if (arg0 == 2) {
						tvTitle.setText(R.string.tutorial_title_3);
						tvBody.setText(R.string.tutorial_description_3);

					}  else if (arg0 == 3) {
						// Records the arrival at the login/sign-up page; the text set after this
						// call is not visible, because the title and body were set GONE above.
						TaskUtils.lastSyncUpdateForNormalDetails(TutorialIndicatorActivity.this, "signup-login_page");
						tvTitle.setText(R.string.tutorial_title_3);
						tvBody.setText(R.string.tutorial_description_3);

					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					// Both branches set VISIBLE, so the indicator stays shown during every scroll.
					if (arg0 == 1) {
						mIndicator.setVisibility(View.VISIBLE);
					} else {
						mIndicator.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Like onPause below, this records a lifecycle label through TaskUtils each time it runs.
		TaskUtils.lastSyncUpdateForNormalDetails(TutorialIndicatorActivity.this, "tutorial_page_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TaskUtils.lastSyncUpdateForNormalDetails(TutorialIndicatorActivity.this, "tutorial_page_pause");
	}

	/**
	 * These are set only in the first-run branch of onCreate; they stay null when a token was
	 * found.
	 */
	View viewLoginSignupButton;
	RelativeLayout relativeLayoutTutorialPage;
	TextView tvTitle, tvBody;

	/**
	 * Builds a vertical LinearLayout holding Login above Sign up, pinned to the bottom centre of
	 * the tutorial's RelativeLayout.
	 */
	private View getLoginSignupButtonView() {
		// Both buttons share these params: 150dp wide, converted to pixels by dpToPx, and
		// wrap-content high. The margins are raw pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(TaskUtils.dpToPx(150.0F,
				TutorialIndicatorActivity.this),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 8, 5, 8);

		Button btnLogin = new Button(TutorialIndicatorActivity.this);
		btnLogin.setText(getString(R.string.login));
		btnLogin.setTextColor(getResources().getColor(
				android.R.color.white));
		btnLogin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_selector_fcs));
		btnLogin.setLayoutParams(layoutParams);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an install app id, the user gets a try-again alert and LoginActivity is
				// not opened; Sign up below uses the same check.
				if (TaskUtils.isInstallAppIDNotExist(TutorialIndicatorActivity.this)) {
					ViewUtils.alertUser(TutorialIndicatorActivity.this,
							TutorialIndicatorActivity.this
									.getString(R.string.error_try_again));
				} else {
					Intent intent = new Intent(TutorialIndicatorActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		Button btnSignup = new Button(TutorialIndicatorActivity.this);
		btnSignup.setText(getString(R.string.sign_up));
		btnSignup.setTextColor(getResources().getColor(
				android.R.color.white));
		btnSignup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_selector_fcs));
		btnSignup.setLayoutParams(layoutParams);
		btnSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TaskUtils.isInstallAppIDNotExist(TutorialIndicatorActivity.this)) {
					ViewUtils.alertUser(TutorialIndicatorActivity.this,
							TutorialIndicatorActivity.this
									.getString(R.string.error_try_again));
				} else {
					Intent intent = new Intent(TutorialIndicatorActivity.this,
							SignupActivity.class);
					startActivity(intent);
				}
			}
		});

		LinearLayout loginSignupButtonRLayout = new LinearLayout(
				TutorialIndicatorActivity.this);
		loginSignupButtonRLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The cast works because RelativeLayout params were set just above; they must be
		// RelativeLayout params because the parent is a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginSignupButtonRLayout
				.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loginSignupButtonRLayout.setLayoutParams(params);
		loginSignupButtonRLayout.setOrientation(LinearLayout.VERTICAL);
		// The 50px bottom padding lifts the buttons off the screen's bottom edge.
		loginSignupButtonRLayout.setPadding(10, 10, 10, 50);
		loginSignupButtonRLayout.addView(btnLogin);
		loginSignupButtonRLayout.addView(btnSignup);

        return loginSignupButtonRLayout;
	}

	/**
	 * Control the visibility of the Tutorial page
	 * */
	private void controlTutorialVisibility() {
		// if the user have finished the first step of sign up, but not the second step
        SharedPreferences signUpInfo = getSharedPreferences("signUpInfo", Context.MODE_PRIVATE);
        // An "email" entry in the signUpInfo preferences means the first sign-up step was
        // completed, so the user is sent on to the second step.
        if (signUpInfo.contains("email")) {
			startActivity(new Intent(TutorialIndicatorActivity.this, SignupSecondActivity.class));
		}

	}
}
