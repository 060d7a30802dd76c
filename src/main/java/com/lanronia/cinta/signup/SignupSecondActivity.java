package com.lanronia.cinta.signup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.common.ToolbarFcsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The second sign-up step, opened while the first step's details are kept in the "signUpInfo"
 * preferences. It lists those details and carries on to the sign-up form, which now asks for all of
 * them; the kept details are then dropped, so the step is not offered again.
 */
public class SignupSecondActivity extends ToolbarFcsActivity {

    private SharedPreferences signUpInfo;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_signup_second);
        signUpInfo = getSharedPreferences("signUpInfo", Context.MODE_PRIVATE);

        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : signUpInfo.getAll().entrySet()) {
            items.add(String.valueOf(entry.getValue()));
        }
        ((ListView) findViewById(R.id.listViewSignUpInfo)).setAdapter(new SignUpSecondAdapter(this, items));

        findViewById(R.id.buttonSignUpSecondNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpInfo.edit().clear().apply();
                startActivity(new Intent(SignupSecondActivity.this, SignupActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void updateToolBarTitle() {
        getSupportActionBar().setTitle(R.string.sign_up);
    }
}
