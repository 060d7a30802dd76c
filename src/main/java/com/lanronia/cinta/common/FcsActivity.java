package com.lanronia.cinta.common;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Base of the app's activities: the screens that host fragments through ViewUtils are FcsActivities.
 */
public abstract class FcsActivity extends AppCompatActivity {

    /********
     * LOG METHODS for ease in filtering out log messages*
     **********/
    public void logDebug(String message) {
        Log.d(getClass().getName(), message);
    }
}
