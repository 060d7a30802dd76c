package com.lanronia.cinta.services;

import com.lanronia.cinta.AppTestBase;
import com.lanronia.cinta.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertTrue;

public class InstallAppIdRetrieverServiceTest extends AppTestBase {

    /** The request and its pauses run off the main thread, which the start returns to at once. */
    @Test
    public void theInstallAppIdIsFetchedOffTheMainThread() throws Exception {
        waitFor(() -> UserPreferences.getIaId(context()) != 0); // the app's own fetch at its start
        UserPreferences.setIaId(context(), 0);
        ServiceController<InstallAppIdRetrieverService> service = Robolectric.buildService(InstallAppIdRetrieverService.class).create();
        long start = System.nanoTime();
        service.startCommand(0, 1);
        assertTrue(System.nanoTime() - start < 500_000_000L);
        waitFor(() -> UserPreferences.getIaId(context()) != 0);
    }
}
