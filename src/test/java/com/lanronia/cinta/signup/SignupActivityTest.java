/*
 * Exercises the sign-up form against the server. Before each test the phone-state permission is
 * granted and the screen is set up, and the controller is kept so a test can send the screen to
 * the background. fill enters email, passwords, nickname and country, picks a birthday through the
 * date picker and taps next. The sign-up runs asynchronously, so the tests then wait for its
 * result. They cover a full sign-up, an interest choice that must survive leaving the screen,
 * input refused before anything is sent, and the privacy link.
 */
package com.lanronia.cinta.signup;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignupActivityTest extends AppTestBase {

    private ActivityController<SignupActivity> controller;
    private SignupActivity activity;

    @Before
    public void openSignUp() {
        // The permission is granted on the application before setup, so it is in place from the
        // screen's first lifecycle calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup runs create, start and resume; the controller is kept for the pause and stop in
        // the background test.
        controller = Robolectric.buildActivity(SignupActivity.class).setup();
        activity = controller.get();
    }

    private void fill(String email, String password, String retyped, String nickname) {
        ((EditText) activity.findViewById(R.id.et_signup_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_signup_pass)).setText(password);
        ((EditText) activity.findViewById(R.id.et_signup_repass)).setText(retyped);
        ((EditText) activity.findViewById(R.id.activitySignUp2NickName)).setText(nickname);
        ((EditText) activity.findViewById(R.id.country_edit_text)).setText(TaskUtils.getCountryNameByCode("MY"));
        activity.findViewById(R.id.activitySignUpSetBirthday).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here, so 4 is May: the birthday becomes 1 May 1990.
        datePicker.updateDate(1990, 4, 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main thread, so the birthday is set before
        // next is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.sign_up_2_next_btn).performClick();
    }

    private int signInResult(String email, String password) {
        // Signs in on the server with the MD5 of the password and returns the bare result code.
        return ServerRequestHandler.signIn(email, TaskUtils.toMD5(password), context()).getResult();
    }

    @Test
    public void signUpCreatesTheAccountStoresTheTokenAndOpensTheMainPage() throws Exception {
        String email = uniqueEmail("sign");
        fill(email, "secret1", "secret1", "Sinta");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, UserPreferences.getEmail(context()));
        // Result 1 shows the account exists on the server with the typed password.
        assertEquals(1, signInResult(email, "secret1"));
        assertNotNull(UserPreferences.getToken(context()));
    }

    /** "Both" picked as interest is what the server keeps; leaving the screen meanwhile loses no sign-up. */
    @Test
    public void thePickedInterestIsSentAndASignUpLeftInTheBackgroundStillCompletes() throws Exception {
        String email = uniqueEmail("both");
        // The interest field is touched first; then entry 2 of the spinner is selected and the
        // main looper is idled, so the field shows the text for both.
        activity.findViewById(R.id.interested_edit_text).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        ((Spinner) activity.findViewById(R.id.interested_sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.both),
                ((EditText) activity.findViewById(R.id.interested_edit_text)).getText().toString());
        fill(email, "secret1", "secret1", "Sinta");
        // The screen is paused and stopped right after next is tapped, so the wait polls for the
        // stored token instead of a started screen.
        controller.pause().stop();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPreferences.getToken(context()) != null;
            }
        });
        // The server keeps interest 3 for the both choice.
        assertEquals(3, ServerRequestHandler.getUserProfileResponse(UserPreferences.getToken(context())).getInterestin());
    }

    @Test
    public void incompleteOrWrongInputIsRefusedAndNothingIsSent() {
        String email = uniqueEmail("refused");
        // Each row holds email, password, retyped password and the message the alert must show.
        String[][] cases = {
                {"", "secret1", "secret1", activity.getString(R.string.please_key_in_all_information)},
                {"not-an-email", "secret1", "secret1", activity.getString(R.string.email_address_not_valid)},
                {email, "secret1", "secret2", activity.getString(R.string.password_doesnt_match)}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], "Sinta");
            assertEquals(c[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        assertNull(UserPreferences.getToken(context()));
        // The third row's email passed the format checks, yet signing in with it gives 4 rather
        // than the 1 a created account gives.
        assertEquals(4, signInResult(email, "secret1"));
    }

    @Test
    public void thePrivacyLinkOpensThePolicyPageOfTheServer() throws Exception {
        activity.findViewById(R.id.textView4).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        String page = shadowOf((WebView) policy.findViewById(R.id.wv)).getLastLoadedUrl();
        // The page is the server address from the fcs.server system property plus the policy path;
        // the next line checks over the network that the page answers 200.
        assertEquals(System.getProperty("fcs.server") + "html/support/privacy.html", page);
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
    }
}
