/*
 * Shows the privacy policy in a WebView, loaded from a fixed path under the app server URL for the
 * current environment.
 */
package com.lanronia.cinta.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.lanronia.cinta.R;
import com.lanronia.cinta.environment.FcsEnvironment;

public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView wv = (WebView) findViewById(R.id.wv);
        // The path is appended directly, so the server URL must end with a path separator.
        wv.loadUrl(FcsEnvironment.getAppEnvironment().getAppServerUrl() + "html/support/privacy.html");
    }
}
