/*
 * Sign-up screen that collects nickname, email, password twice, gender, interest, birthday and
 * country, checks them in a fixed order, hashes the password and sends everything with the device
 * ID through SignUpTask on a background thread. Three EditTexts act as launchers for hidden
 * Spinners and copy the chosen item back into themselves. The birthday field opens a date picker
 * capped at one day before eighteen years ago. GetCountryCodeByIP pre-fills the country from IP
 * lookups at startup. A code-1 reply stores the token and email and opens MainPageActivity, while
 * focus changes and lifecycle events report progress steps through TaskUtils and
 * LastSyncUpdateAsyncTask.
 */
package com.lanronia.cinta.signup;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cylerex.model.EnterEmail;
import com.cylerex.model.SignupFail;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.CustomAsyncTask;
import com.lanronia.cinta.common.LastSyncUpdateAsyncTask;
import com.lanronia.cinta.common.ToolbarFcsActivity;
import com.lanronia.cinta.dialogbox.MyDatePickerDialog;
import com.lanronia.cinta.utils.DeviceInfo;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.ServerWarningResponseHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.User;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click and touch listener for its own views; onClick and onTouch dispatch on the view
 * ID.
 */
public class SignupActivity extends ToolbarFcsActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Request id for the showDialog/onCreateDialog path; onCreateDialog builds a DatePickerDialog
     * only for this id and returns null for any other.
     */
    static final int DATE_DIALOG_ID = 999;
    /**
     * Request code that ties the READ_PHONE_STATE request in getDeviceIdOrRequestPermission to its
     * answer in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_DEVICE_ID = 100;
    EditText passEditText;
    EditText RePassEditText;
    AutoCompleteTextView emailEditText;
    SignUpTask signUpTask;
    /**
     * Spinner index of the chosen gender, read at submit time and saved and restored with the
     * instance state; position 0 is sent as "M" and any other position as "F".
     */
    private int selectedGenderPosition;
    private String nickName;
    /**
     * Interest value sent to the server, not the raw spinner index: 1 to 3 when the user picked an
     * entry, otherwise derived from gender in validateUserInput.
     */
    private int selectedInterestPosition;
    private String birthDate;
    /**
     * year, month and day feed only datePickerListener and onCreateDialog; month is zero-based as
     * DatePicker delivers it, which is why the text shows month + 1.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Birthday text read back from the birthday field on submit, in the yyyy-MM-dd form that
     * setBirtDate writes.
     */
    private String userBirthDate;
    private DatePickerDialog.OnDateSetListener birthDateListener;
    private TextView birthDateTextView;
    private Spinner genderSelectionSpinner, interestSelectionSpinner;
    private EditText birthDay;
    private EditText edGender;
    private EditText edInterested;
    private EditText edCountry;
    private Spinner countrySelectionSpinner;
    private EditText edNickname;
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String length = String.valueOf(s.length());
        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Progress dialog shown while the signup request runs; it is null whenever no dialog is
     * showing, which showLoadingDialog(false) checks.
     */
    private ProgressDialog mWaitingDialog = null;
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Keeps the picked date so a later onCreateDialog reopens the picker at it.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date into textview
            birthDateTextView.setText(new StringBuilder().append(day)
                    .append("-").append(month + 1).append("-").append(year)
                    .append(" "));

        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        // These three views are bound before inializeView because the focus listeners it installs
        // need them.
        setContentView(R.layout.activity_signup_page);
        emailEditText = (AutoCompleteTextView) findViewById(R.id.et_signup_email);
        passEditText = (EditText) findViewById(R.id.et_signup_pass);
        RePassEditText = (EditText) findViewById(R.id.et_signup_repass);
        inializeView();
        setupAutoCompleteAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume step; a field that already holds focus gets no new focus-change
        // callback, so the email step is reported here as well when the email field is focused.
        TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "signup_page_resume");
        if (emailEditText.hasFocus()) {
            new LastSyncUpdateAsyncTask(SignupActivity.this, new EnterEmail()).execute();
        }
    }

    private void inializeView() {

        edNickname = (EditText) findViewById(R.id.activitySignUp2NickName);
        genderSelectionSpinner = (Spinner) findViewById(R.id.gender_sp);
        // List order matters: validateUserInput maps position 0 to "M", so male has to stay first.
        List<String> genderList = new ArrayList<String>();
        genderList.add(getString(R.string.male));
        genderList.add(getString(R.string.female));


        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(SignupActivity.this,
                R.layout.spinner_color, genderList);
        genderSelectionSpinner.setAdapter(genderAdapter);
        genderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        interestSelectionSpinner = (Spinner) findViewById(R.id.interested_sp);
        // List order matters: validateUserInput sends position + 1, so boy is 1, girl 2 and both
        // 3.
        List<String> interestedList = new ArrayList<String>();
        interestedList.add(getString(R.string.boy));
        interestedList.add(getString(R.string.girl));
        interestedList.add(getString(R.string.both));


        ArrayAdapter<String> interestedAdapter = new ArrayAdapter<String>(SignupActivity.this,
                R.layout.spinner_color, interestedList);
        interestSelectionSpinner.setAdapter(interestedAdapter);
        interestedAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        countrySelectionSpinner = (Spinner) findViewById(R.id.country_sp);
        // The chosen country name is later turned back into a code with TaskUtils.getCountryCode.
        ArrayList<String> userCountry = TaskUtils.getAllCountries();
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(SignupActivity.this,
                R.layout.spinner_color, userCountry);
        countrySelectionSpinner.setAdapter(countryAdapter);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current instant and overwrites only year, month and day, so the
                // time of day is today's; setBirtDate keeps just the yyyy-MM-dd part in the
                // default time zone.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setBirtDate(c.getTimeInMillis());
            }
        };
        birthDateTextView = (TextView) findViewById(R.id.activitySignUpSetBirthday);
        birthDateTextView.setOnClickListener(this);
        // The picker opens on focus as well as on click, so reaching the field by keyboard
        // navigation also shows it; only the click path hides the soft keyboard first.
        birthDateTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePickerDialog();
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "select_dob");
                }
            }
        });
        findViewById(R.id.sign_up_2_next_btn).setOnClickListener(this);
        edGender = (EditText) findViewById(R.id.gender_edit_text);
        edInterested = (EditText) findViewById(R.id.interested_edit_text);
        edCountry = (EditText) findViewById(R.id.country_edit_text);
        // Touching one of these fields opens its matching spinner through onTouch.
        edGender.setOnTouchListener(this);
        edInterested.setOnTouchListener(this);
        edCountry.setOnTouchListener(this);

        findViewById(R.id.textView4).setOnClickListener(this);

        // Runs the IP country lookup in the background; its result lands in edCountry unless the
        // lookup fails.
        GetCountryCodeByIP countryByIP = new GetCountryCodeByIP();
        countryByIP.execute();
        setFocusChangeListener();

    }

    /**
     * Each listener reports a named signup step whenever its field gains focus; the email field
     * alone posts an EnterEmail model through LastSyncUpdateAsyncTask instead of a step name.
     */
    private void setFocusChangeListener() {
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    new LastSyncUpdateAsyncTask(SignupActivity.this, new EnterEmail()).execute();
            }
        });

        edNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "enter_nickname");
            }
        });

        passEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "enter_pw");
            }
        });

        RePassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "enter_retype-pw");
            }
        });

        edGender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "select_gender");
            }
        });

        edInterested.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "select_interestedin");
            }
        });

        edCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "select_country");
            }
        });
    }

    protected void onGenderSelectBoxItemSelected(View view, int pos, long id) {

        // Uses the spinner's selected item rather than pos; inside onItemSelected both point at
        // the same entry.
        logDebug(genderSelectionSpinner.getSelectedItem().toString());
        edGender.setText("" + genderSelectionSpinner.getSelectedItem().toString());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activitySignUpSetBirthday:
                ViewUtils.hideSoftKeyboard(this);
                showDatePickerDialog();
                break;
            case R.id.imageViewProfilePicDrawer:
                registerForContextMenu(v);
                openContextMenu(v);
                break;
            // The request goes out only if every check in validateUserInput passes.
            case R.id.sign_up_2_next_btn:
                validateUserInput();
                break;
            case R.id.textView4:
                Intent intent = new Intent(SignupActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
                break;
        }

    }

    private boolean isPermissionAllowed(int permissionId) {
        return TaskUtils.isPermissionAllowed(this,permissionId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch opens the matching spinner and attaches a fresh selection listener that
        // copies the choice into the touched field; returning false lets the EditText handle the
        // touch as well.
        switch (v.getId()) {
            case R.id.gender_edit_text:
                ViewUtils.hideSoftKeyboard(this);
                genderSelectionSpinner.performClick();
                genderSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        onGenderSelectBoxItemSelected(itemView, pos, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
                break;
            case R.id.interested_edit_text:
                ViewUtils.hideSoftKeyboard(this);
                interestSelectionSpinner.performClick();
                interestSelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        onInterestedSelectBoxItemSelected(itemView, pos, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;
            case R.id.country_edit_text:
                ViewUtils.hideSoftKeyboard(this);
                countrySelectionSpinner.performClick();
                countrySelectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
                        onCountrySelectBoxItemSelected(itemView, pos, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;
        }

        return false;
    }


    protected void onInterestedSelectBoxItemSelected(View view, int pos, long id) {

        edInterested.setText("" + interestSelectionSpinner.getSelectedItem().toString());

    }

    protected void onCountrySelectBoxItemSelected(View view, int pos, long id) {

        edCountry.setText("" + countrySelectionSpinner.getSelectedItem().toString());

    }

    /**
     * Formats the picked millis as yyyy-MM-dd in the device time zone and writes it into the
     * birthday field, which validateUserInput later reads back as userBirthDate.
     */
    protected void setBirtDate(long date) {
        birthDate = TaskUtils.getDateInFormat(date, "yyyy-MM-dd", TimeZone.getDefault());
        birthDay = (EditText) findViewById(R.id.activitySignUpSetBirthday);
        birthDay.setText(birthDate);
        Log.d("==>", "birthdate " + birthDate);
    }


    private void showDatePickerDialog() {
        Context context = SignupActivity.this;
        // When isBrokenSamsungDevice is true, the dialog gets a Holo Light dialog theme through a
        // wrapped context instead of the DialogTheme style passed in the other branch.
        if (isBrokenSamsungDevice()) {
            context = new ContextThemeWrapper(SignupActivity.this, android.R.style.Theme_Holo_Light_Dialog);
        }

        MyDatePickerDialog birthdayDatePicker = null;
        if (isBrokenSamsungDevice()) {
            // Month arguments follow Calendar's zero-based numbering, so the 1 here is the second
            // month.
            birthdayDatePicker = new MyDatePickerDialog(context, birthDateListener, 1998, 1, 1);
        } else {
            birthdayDatePicker = new MyDatePickerDialog(context, R.style.DialogTheme, birthDateListener, 1998, 1, 1);
        }
        // The latest allowed birthday is one day before the date exactly eighteen years ago: if
        // today is day 10 of a month, the maximum is day 9 of that month eighteen years back.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -18);
        cal.add(Calendar.DATE, -1);
        Date eighteenYearsOldDate = cal.getTime();
        // SimpleDateFormat "MM" yields 1 to 12, so subtracting 1 gives the zero-based month that
        // GregorianCalendar expects; for example "03" becomes 2.
        int DATE = Integer.valueOf(new SimpleDateFormat("dd").format(eighteenYearsOldDate));
        int MONTH = Integer.valueOf(new SimpleDateFormat("MM").format(eighteenYearsOldDate)) - 1;
        int YEAR = Integer.valueOf(new SimpleDateFormat("yyyy").format(eighteenYearsOldDate));
        // GregorianCalendar months are zero-based, so month 1 in the minimum date is the second
        // month of that year.
        birthdayDatePicker.getDatePicker().setMinDate(new GregorianCalendar(1925, 1, 1).getTimeInMillis());
        birthdayDatePicker.getDatePicker().setMaxDate(new GregorianCalendar(YEAR, MONTH, DATE).getTimeInMillis());

        birthdayDatePicker.setPermanentTitle(getString(R.string.birthday));
        birthdayDatePicker.show();
    }

    /**
     * True only when the manufacturer string matches case-insensitively and the SDK level is 21 or
     * 22; isBetweenAndroidVersions includes both bounds.
     */
    private static boolean isBrokenSamsungDevice() {
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isBetweenAndroidVersions(
                Build.VERSION_CODES.LOLLIPOP,
                Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    private static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    private void validateUserInput() {
        String pass = passEditText.getText().toString();
        String enteredNickName = edNickname.getText().toString();
        String repeatedPassword = RePassEditText.getText().toString();
        String email = emailEditText.getText().toString();

        // Asking for the ID before the other checks means a missing permission brings up the
        // system prompt right away; the empty result then stops submission at the device-ID
        // branch, and onRequestPermissionsResult runs this method again once the permission is
        // granted.
        String deviceId = getDeviceIdOrRequestPermission();
        Log.d("SignupActivityalex", "email " + email + " deviceId: " + deviceId);

        // Checks run in this order and only the first failure is shown. For the nickname, "a"
        // fails on length, and two spaces pass the length test but fail the trim test.
        if (TaskUtils.isEmpty(enteredNickName) || enteredNickName.length() < 2 || enteredNickName.trim().length() == 0) {
            ViewUtils.alertUser(SignupActivity.this, getResources().getString(R.string.nickname_minimum_3_chracter));
        } else if (TaskUtils.isEmpty(email) || TaskUtils.isEmpty(pass) || TaskUtils.isEmpty(repeatedPassword)) {
            ViewUtils.alertUser(SignupActivity.this, getResources().getString(R.string.please_key_in_all_information));
            Log.d("Signup Activity", "startSignup please_key_in_all_information");
        } else if (!TaskUtils.isValidEmail(email)) {
            ViewUtils.alertUser(SignupActivity.this, getResources().getString(R.string.email_address_not_valid));
            Log.d("Signup Activity", "startSignup email_address_not_valid");
        } else if (!TaskUtils.isEqual(pass, repeatedPassword)) {
            ViewUtils.alertUser(SignupActivity.this, getResources().getString(R.string.password_doesnt_match));
            Log.d("Signup Activity", "startSignup password_doesnt_match");
        } else if (TaskUtils.isEmpty(deviceId)) {

            Toast.makeText(SignupActivity.this, R.string.need_parmission, Toast.LENGTH_LONG).show();
            Log.d("Signup Activity", "startSignup need_parmission");
        } else {

            // Only the MD5 hash of the password reaches SignUpTask; the comparison with the
            // retyped password happens on the plain text above.
            pass = TaskUtils.toMD5(pass);

            // If no date was ever picked, birthDay is still null, so reading it throws and the
            // catch swallows the exception; userBirthDate and nickName then keep their previous
            // values, and the checks below decide what happens.
            try {
                selectedGenderPosition = genderSelectionSpinner.getSelectedItemPosition();
                userBirthDate = birthDay.getText().toString();
                nickName = TaskUtils.customTrim(edNickname.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getSelectedItemPosition returns -1 when nothing is selected, and this check rejects
            // that value.
            if (!isValidSelection(selectedGenderPosition)) {
                alertUser();
                return;
            }

            if (!isValidInput(userBirthDate)) {
                alertUser();
                return;
            }

            if (!isValidInput(nickName)) {
                alertUser();
                return;
            }

            String gender;

            if (genderSelectionSpinner.getSelectedItemPosition() == 0) {
                gender = "M";
            } else {
                gender = "F";
            }

            // Examples: a male user who never touched the interest field gets 2, the same as
            // picking girl; a female user gets 1, the same as boy; picking both sends 3.
            if (TaskUtils.isNotEmpty(edInterested.getText().toString())) {
                selectedInterestPosition = interestSelectionSpinner.getSelectedItemPosition() + 1;
            } else if (gender.equalsIgnoreCase("M")) {
                selectedInterestPosition = 2;
            } else {
                selectedInterestPosition = 1;
            }

            User user = new User(nickName, email, gender, selectedInterestPosition, userBirthDate);
            // Converts the displayed country name back to a code for the server.
            user.setUserCountryCode(TaskUtils.getCountryCode(edCountry.getText().toString()));

            Toast.makeText(SignupActivity.this, "bithday= " + userBirthDate, Toast.LENGTH_LONG).show();
            // The dialog opened here is dismissed in handleResult.
            showLoadingDialog(true);
            signUpTask = new SignUpTask(user, SignupActivity.this);
            // params[0] is the hashed password and params[1] the device ID, in the order
            // doInBackground reads them.
            signUpTask.execute(pass, deviceId);
        }
    }

    @Override
    protected void updateToolBarNavigationProperty() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }


    /**
     * Reads the value stored under "email" in the private aiaiuserInfo preferences, or null if
     * none was saved.
     */
    private String getUserEmail() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "aiaiuserInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("email", null);
    }

    private void alertUser() {
        alertUser(getResources().getString(R.string.please_key_in_all_information));
    }

    private void alertUser(String message) {
        ViewUtils.alertUser(this, message);
    }

    /**
     * A string counts as valid when TaskUtils.isEmpty does not report it as empty.
     */
    private boolean isValidInput(String str) {
        return !TaskUtils.isEmpty(str);
    }

    /**
     * Replaces the birthday field's click listener with the deprecated showDialog path, which ends
     * in onCreateDialog with DATE_DIALOG_ID.
     */
    public void addListenerOnButton() {
        birthDateTextView
                .setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        showDialog(DATE_DIALOG_ID);
                    }

                });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);
        }
        return null;
    }

    /**
     * Runs on the UI thread after SignUpTask has already stored the session for code 1. Code 1
     * shows a toast, reports success and moves on; any other code posts a SignupFail event and
     * lets ServerWarningResponseHandler react to that code. A reply without "result" only prints
     * the exception.
     */
    private void handleResult(JSONObject result) {
        showLoadingDialog(false);
        try {
            int resultCode = result.getInt("result");
            switch (resultCode) {
                case 1:
                    Toast.makeText(SignupActivity.this, getString(R.string.toast_post_submit), Toast.LENGTH_LONG).show();
                    TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "signup_success");
                    startMainActivity();
                    break;
                default:
                    new LastSyncUpdateAsyncTask(this, new SignupFail()).execute();
                    ServerWarningResponseHandler.handleResult(this, resultCode);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startMainActivity() {
        // Waits 300 ms on a worker thread, then starts MainPageActivity on the UI thread; finish
        // removes this screen from the back stack.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(SignupActivity.this, MainPageActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Returns the device ID when READ_PHONE_STATE is held. Otherwise it starts the asynchronous
     * permission request and returns an empty string at once, because the answer arrives later in
     * onRequestPermissionsResult.
     */
    private String getDeviceIdOrRequestPermission() {
        if (ContextCompat.checkSelfPermission(SignupActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {

            Log.d("Signup Activity", "onRequestPermissionsResult permission already granted ");
            return DeviceInfo.getDeviceId(this);
        } else {

            Log.d("Signup Activity", "onRequestPermissionsResult permission requested");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_DEVICE_ID);

            return "";

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {


        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_DEVICE_ID:

                // An empty grantResults array is handled the same way as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d("Signup Activity", "onRequestPermissionsResult permission was granted ");
                    // Running validation again picks up the granted permission and submits if the
                    // rest of the input still passes.
                    validateUserInput();
                } else {

                    Log.d("Signup Activity", "onRequestPermissionsResult permission was denied ");
                    Toast.makeText(SignupActivity.this, R.string.need_parmission, Toast.LENGTH_LONG).show();
                    ViewUtils.showSnackBarForPermission(findViewById(R.id.signup_1_main), SignupActivity.this);
                }
                break;
        }
    }

    private void setupAutoCompleteAdapter() {
        // The suggestion list comes from TaskUtils.getUserEmails; it is fetched twice, once for
        // the log and once for the adapter.
        Log.d("LoginActivity", "emails size= " + TaskUtils.getUserEmails(this).size());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.text_sugestion_row, TaskUtils.getUserEmails(this));
        emailEditText.setAdapter(adapter);
    }

    @Override
    protected void updateToolBarTitle() {
        getSupportActionBar().setTitle(R.string.sign_up);
    }

    @Override
    protected void onPause() {
        // Reports the pause step before calling super.onPause.
        TaskUtils.lastSyncUpdateForNormalDetails(SignupActivity.this, "signup_page_pause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a request still in flight and interrupts its thread.
        if (signUpTask != null) {
            signUpTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty values are not saved; onRestoreInstanceState then falls back to "".
        if (TaskUtils.isNotEmpty(nickName))
            outState.putString("nickname", nickName);

        if (TaskUtils.isNotEmpty(userBirthDate))
            outState.putString("dateOfBirth", userBirthDate);

        outState.putInt("interestIn", selectedInterestPosition);
        outState.putInt("gender", selectedGenderPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores only these fields; nothing here writes them back into the views.
        nickName = savedInstanceState.getString("nickname", "");
        userBirthDate = savedInstanceState.getString("dateOfBirth", "");
        selectedInterestPosition = savedInstanceState.getInt("interestIn", 0);
        selectedGenderPosition = savedInstanceState.getInt("gender", 0);
    }

    /**
     * Passing true creates and shows a new non-cancellable dialog. Passing false dismisses the
     * current dialog and clears the reference, and does nothing when no dialog is showing.
     */
    private void showLoadingDialog(boolean isStart) {
        if (isStart) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(this.getString(R.string.add_fren_loading_title));
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.show();
        } else {
            if (mWaitingDialog != null) {
                mWaitingDialog.hide();
                mWaitingDialog.cancel();
                mWaitingDialog = null;
            }
        }
    }

    private boolean isValidSelection(int position) {
        return (position >= 0);
    }

    /**
     * Sends the signup on a background thread and, on a code-1 reply, stores the session before
     * handing the reply to handleResult.
     */
    class SignUpTask extends CustomAsyncTask<String, Void, JSONObject> {
        User user;
        ProgressDialog progressDialog;
        Context mContext;

        public SignUpTask(User user, Context context) {
            super(context, getString(R.string.please_wait), getString(R.string.signing_up));
            this.user = user;
            this.mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread, with parameters in the order validateUserInput passes them:
            // hashed password, then device ID.
            return ServerRequestHandler.signUp(user, params[0], getApplicationContext(), params[1]);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // A null reply skips everything, including handleResult.
            if (result != null) {
                super.onPostExecute(result);
                try {
                    int resultCode = result.getInt("result");
                    if (resultCode == 1) {
                        // Runs before the writes below, so the stored token, email and
                        // just-logged-in flag all come from this reply.
                        TaskUtils.clearUserInfo(getApplicationContext());
                        UserPreferences.saveToken(getApplicationContext(), result.getString("aToken"));
                        UserPreferences.saveEmail(getApplicationContext(), user.getEmail());
                        TaskUtils.setUserJustLoginFlag(getApplicationContext(), true);
                    }
                    handleResult(result);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up a country code from the device's public IP and tries a second service when the
     * first one answers with an empty code.
     */
    private class GetCountryCodeByIP extends AsyncTask<Void, Void, Void> {
        String cc = null;

        @Override
        protected Void doInBackground(Void... arg) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL("http://api.ipinfodb.com/v3/ip-country/?key=YOUR_IPINFODB_API_KEY&format=json");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                int responseCode = urlConnection.getResponseCode();

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = null;
                String response = "";
                // Joins the lines without separators, which is enough to parse a single JSON
                // object.
                while ((line = reader.readLine()) != null) {
                    response += line;
                }
                reader.close();

                JSONObject json = new JSONObject(response);
                // fall back to a second lookup service when the first one gives no country
                if (json.getString("countryCode").isEmpty()) {
                    url = new URL("http://freegeoip.net/json/");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    urlConnection.setDoOutput(false);
                    urlConnection.setDoInput(true);
                    responseCode = urlConnection.getResponseCode();
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    line = null;
                    response = "";
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    reader.close();

                    json = new JSONObject(response);
                    // The second service names the field country_code rather than countryCode.
                    cc = json.getString("country_code");
                } else {
                    cc = new JSONObject(response).getString("countryCode");
                }

            } catch (Exception e) {

            } finally {
                // Closes the reader and drops the connection whether or not a step failed; any
                // failure above leaves cc null.
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null or empty cc, as left by a failed lookup, leaves the country field unchanged;
            // otherwise the code is shown as a country name.
            if (TaskUtils.isEmpty(cc))
                return;
            edCountry.setText(TaskUtils.getCountryNameByCode(cc));
        }

    }

}
