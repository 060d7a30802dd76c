/*
 * Checks which services the main page starts after login, and the profile fetch among them. After
 * a sign-up and login, the test drains every service start that Robolectric recorded and keeps the
 * UserInfoRetrieverService intent. It then runs that service by hand with the same intent and
 * waits for the drawer header to show the nickname.
 */
package com.lanronia.cinta.services;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.MainPageActivity;
import com.lanronia.cinta.R;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login the main page starts the profile fetch (with the chat sync and the message sender);
 * the profile is stored and the main page hears of it through "data_changed".
 */
public class UserInfoRetrieverServiceTest extends AppTestBase {

    @Test
    public void theMainPageFetchesTheProfileAndLearnsOfItThroughDataChanged() throws Exception {
        signUpAndLogIn(uniqueEmail("profile"), "Putri", "F");
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Set<String> started = new HashSet<>();
        Intent profileFetch = null;
        // Each call to getNextStartedService takes the next recorded start, so looping until null
        // drains every start made during setup. Intents without a component are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null) {
                started.add(i.getComponent().getClassName());
                if (i.getComponent().getClassName().equals(UserInfoRetrieverService.class.getName())) {
                    profileFetch = i;
                }
            }
        }
        assertTrue(started.contains(ChatSessionsRetrieverService.class.getName()));
        assertTrue(started.contains(MessageSenderService.class.getName()));

        // Robolectric does not run started services by itself, so the captured intent is replayed
        // here. The service then sees whatever extras the main page gave it.
        Robolectric.buildService(UserInfoRetrieverService.class, profileFetch).create().startCommand(0, 1);
        final TextView nickName = (TextView) ((NavigationView) activity.findViewById(R.id.navigation_view))
                .getHeaderView(0).findViewById(R.id.textViewNickNameDrawer);
        // The header text changes only once the main page has heard of the stored profile, so this
        // wait covers the notice path. The stored nickname is checked after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Putri".equals(nickName.getText().toString());
            }
        });
        assertEquals("Putri", UserPreferences.getLoggedInUserNickName(context()));
    }
}
