/*
 * Checks that a screen report reaches the server under this install's id. The test first waits
 * until the app has an install-app id, where 0 means none yet. Only then does it open the login
 * screen, and it polls the server's stored events for that id until one detail contains
 * "login_page_resume". The id is copied into a final local because the anonymous Callable reads
 * it.
 */
package com.lanronia.cinta.common;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.signup.LoginActivity;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Screens report what the user does (LastSyncUpdateAsyncTask); the server keeps each report under
 * the install-app id.
 */
public class EventReportTest extends AppTestBase {

    @Test
    public void aScreenReportArrivesAtTheServerWithTheInstallAppId() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPreferences.getIaId(context()) != 0;
            }
        });
        final int iaId = UserPreferences.getIaId(context());
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, Object> event : server().getEvents(iaId)) {
                    if (String.valueOf(event.get("detail")).contains("login_page_resume")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
