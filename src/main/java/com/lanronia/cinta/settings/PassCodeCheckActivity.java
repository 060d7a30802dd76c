/*
 * Compares the typed text with the passcode kept in UserPreferences when the OK button is tapped.
 * A match opens MainPageActivity and finishes this screen; a mismatch clears the field and shows a
 * warning.
 */
package com.lanronia.cinta.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.common.ToolbarFcsActivity;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;
import com.lanronia.cinta.utils.ViewUtils;

/**
 * Asks for the passcode the user set before the app opens: the right one goes on to the main page,
 * a wrong one is refused.
 */
public class PassCodeCheckActivity extends ToolbarFcsActivity {

    private EditText passCodeEditText;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pass_code_check);
        passCodeEditText = (EditText) findViewById(R.id.editTextPassCode);
        findViewById(R.id.buttonPassCodeOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassCode();
            }
        });
    }

    @Override
    protected void updateToolBarTitle() {
        getSupportActionBar().setTitle(R.string.enter_passcode);
    }

    @Override
    protected void updateToolBarNavigationProperty() {
        // The toolbar shows no up arrow on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void checkPassCode() {
        String passCode = passCodeEditText.getText().toString();
        if (TaskUtils.isEqual(passCode, UserPreferences.getPasscode(this))) {
            startActivity(new Intent(this, MainPageActivity.class));
            // Finishing keeps this screen off the back stack, so Back from the main page does not
            // return to it.
            finish();
        } else {
            // The field is emptied so the next try starts from nothing.
            passCodeEditText.setText("");
            ViewUtils.alertUser(this, getString(R.string.wrong_passcode));
        }
    }
}
