/*
 * Fetches the user's total point balance with the stored token on a background thread. It saves
 * the balance to preferences and announces it with a "data_changed" broadcast when the server
 * reports success.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cylerex.json.GetTotalPointBalanceResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

public class TotalPointRetrieverService extends Service {
    private String TAG = getClass().getName();
    Intent contentLoadedBroadcast;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once and reused for every successful result.
        contentLoadedBroadcast = new Intent("data_changed");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserPreferences.getToken(getApplicationContext());
                GetTotalPointBalanceResponse response = ServerRequestHandler.getTotalPointBalance(token);
                processResult(response);
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void processResult(GetTotalPointBalanceResponse result) {
        try {

            // Only result code 1 updates the saved total; anything else leaves the old value and
            // sends nothing.
            if (result.getResult() == 1) {
                UserPreferences.saveTotalPoint(getApplicationContext(), result.getTotal_points());
                sendBroadcast(contentLoadedBroadcast);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
