/*
 * Deletes every stored push notification record through DBRequestHandler whenever its broadcast
 * arrives, ignoring the intent's contents.
 */
package com.lanronia.cinta.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanronia.cinta.utils.DBRequestHandler;

public class NotificationClearedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DBRequestHandler.removeAllPushNotification();
    }
}
