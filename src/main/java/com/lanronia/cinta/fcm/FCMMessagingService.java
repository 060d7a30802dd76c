/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is saved in UserPreferences with
 * its server-registration flag reset to false, broadcast as "gcmRegistered" with the token as an
 * extra, and reported to analytics. Each data message is flattened to one string and passed to
 * FCMProcessMessage.handleMessage as the "message" extra of a new Bundle.
 */
package com.lanronia.cinta.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanronia.cinta.utils.FcsAnalyticsTracker;
import com.lanronia.cinta.utils.TaskUtils;
import com.lanronia.cinta.utils.UserPreferences;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //gcm token refreshed save the new token and set the gcm registered status to false
        UserPreferences.saveGcmRegistrationId(getApplicationContext(), token);
        UserPreferences.setIsGcmRegisteredToFcServer(getApplicationContext(), false);

        Intent registrationComplete = new Intent("gcmRegistered");
        registrationComplete.putExtra("gcmRegistrationId", token);
        getApplicationContext().sendBroadcast(registrationComplete);

        FcsAnalyticsTracker.reportEventAnalytics("GCM ID RECEIVED " + token, "GCM registration flow");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Map.toString wraps the payload, so a single "body" entry arrives as "{body=<json>}".
            String msg = remoteMessage.getData().toString();
            if (TaskUtils.isNotEmpty(msg)) {
                // Strip the map formatting around the body value
                msg = msg.replace("{body=", "");
                // Removes the last character, the map's closing brace, so after both steps
                // "{body={"content":"hi"}}" becomes "{"content":"hi"}".
                msg = msg.substring(0, msg.length() - 1);

                Bundle bundle = new Bundle();
                bundle.putString("message", msg);
                FCMProcessMessage pushMessage = new FCMProcessMessage(getApplicationContext());
                pushMessage.handleMessage(bundle);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
