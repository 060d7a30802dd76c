/*
 * Asks the server for an install app id for this device and stores it in user preferences,
 * retrying on a background thread until one is stored.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cylerex.json.InstallAppResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class InstallAppIdRetrieverService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * This runs on a new thread. It makes up to 5 requests 500 ms apart while no install app id is
     * stored, about 2.5 s at most, and stops at the first pass that finds one.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int trialCount = 0;
                while (trialCount < 5) {
                    if (TaskUtils.isInstallAppIDNotExist(getApplicationContext())) {
                        String deviceId = TaskUtils.getDeviceId(getApplicationContext());
                        String token = UserPreferences.getToken(getApplicationContext());
                        // When no token is stored, a fixed placeholder string is sent instead, so
                        // the request is still made.
                        if (TaskUtils.isEmpty(token))
                            token = "noatoken";
                        InstallAppResponse response = ServerRequestHandler.getIaId(token, deviceId);
                        // The reply is stored as returned. Whether the next pass repeats the
                        // request depends only on isInstallAppIDNotExist reading it back.
                        UserPreferences.setIaId(getApplicationContext(), response.getIaid());
                        trialCount++;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // Interruption asks the service to stop, but the loop still runs until
                            // the count reaches 5 or an id is found.
                            stopSelf();
                        }
                    } else {
                        break;
                    }

                }
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }
}
