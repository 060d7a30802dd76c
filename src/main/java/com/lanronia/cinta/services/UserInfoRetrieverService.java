/*
 * Loads the signed-in user's profile from the server on a background thread using the stored
 * token. On success it fills the shared LoggedInUser instance, saves the profile (and phone number
 * when present) to preferences, and sends a "data_changed" broadcast flagged as loaded.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cylerex.json.GetUserProfileResponse;
import com.lanronia.cinta.common.LoggedInUser;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class UserInfoRetrieverService extends Service {

    private static final String TAG = UserInfoRetrieverService.class.getCanonicalName();
    private Intent infoLoaded;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once; every broadcast carries "profileLoaded" true and "profileCompleted" false.
        infoLoaded = new Intent("data_changed");
        infoLoaded.putExtra("profileLoaded", true);
        infoLoaded.putExtra("profileCompleted", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        new Thread(new Runnable() {
            @Override
            public void run() {

                String token = UserPreferences.getToken(getBaseContext());

                GetUserProfileResponse result =
                        ServerRequestHandler.getUserProfileResponse(token);

                // On any other result nothing is saved and no broadcast is sent.
                if (result.getResult() == 1) {

                    infoLoaded.putExtra("profileLoaded", true);
                    // init runs before setResult on the shared instance, giving it a context
                    // before the data is applied.
                    LoggedInUser.getInstance().init(getBaseContext());
                    LoggedInUser.getInstance().setResult(result);

                    UserPreferences.LoggedInUserInfo.saveUserProfile(getBaseContext(), result);

                    // An empty number is not saved, so a previously stored one is kept.
                    if (!TaskUtils.isEmpty(result.getMsisdn())) {
                        UserPreferences.setMsisdn(getBaseContext(), result.getMsisdn());
                    }

                    sendBroadcast(infoLoaded);
                }


            }
        }).start();


        return super.onStartCommand(intent, flags, startId);
    }




    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
