/*
 * Checks that starting the application creates its tracker, stores a nonzero install app id, opens
 * the chat database with no sessions and makes Picasso available.
 */
package com.lanronia.cinta;

import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;
import com.squareup.picasso.Picasso;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What FcsApplication does when Android creates it (Robolectric creates it before each test).
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startCreatesTrackerStoresInstallAppIdAndOpensDatabaseAndImageCache() throws Exception {
        assertNotNull(FcsApplication.fcsTracker);
        // The id may not be set when the test begins, so waitFor idles the main looper until it is
        // nonzero, failing after about thirty seconds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserPreferences.getIaId(context()) != 0;
            }
        });
        assertTrue(DBRequestHandler.chatSessionIsEmpty());
        assertNotNull(Picasso.get());
    }
}
