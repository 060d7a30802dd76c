package com.lanronia.cinta.fcm;

import android.content.Context;

import com.lanronia.cinta.R;

/**
 * Names of the notification channels used in the app.
 */
class NotificationChannelDetails {

    /**
     * Name of the who viewed my profile channel
     */
    /* package */static String whoViewMyProfile(Context context) {
        // Channel names come from localized string resources, so they follow the device language
        // shown in system notification settings.
        return context.getString(R.string.visited_profile_page_title);
    }

    /**
     * Name of the messages channel
     */
    /* package */static String message(Context context) {
        return context.getString(R.string.nav_chat);
    }

    /**
     * Name of the shout/confession channel
     */
    /* package */static String shout(Context context) {
        return context.getString(R.string.nav_shout);
    }

}
