/*
 * Downloads the user's point history from the server on a background thread using the stored
 * token. Each entry whose history id is not yet in the local database is inserted, and a
 * "data_changed" broadcast follows. Entries already stored are left unchanged, so running it again
 * adds only new ones.
 */
package com.lanronia.cinta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cylerex.json.GetPointHistoryResponse;
import com.lanronia.cinta.common.Point;
import com.lanronia.cinta.utils.DBRequestHandler;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistoryRetrieverService extends Service {
    private String TAG = getClass().getName();
    /**
     * Created once in onCreate and reused by every processing pass.
     */
    Intent contentLoadedBroadcast;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service created");
        contentLoadedBroadcast = new Intent("data_changed");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start spawns its own thread, so overlapping starts can process results
        // concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = UserPreferences.getToken(getApplicationContext());
                GetPointHistoryResponse response = ServerRequestHandler.getPointHistory(token);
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


    private void processResult(GetPointHistoryResponse result) {
        try {

            // Any result code other than 1 leaves the database untouched and sends no broadcast.
            if (result.getResult() == 1) {
                JSONArray jarray = result.getHistorylist();
                JSONObject json;
                Point point;

                for (int i = 0; i < jarray.length(); i++) {

                    // Null slots are skipped rather than failing the whole list.
                    if (jarray.isNull(i)) continue;

                    try {
                        json = jarray.getJSONObject(i);

                        int phid = json.getInt("phid");

                        // The history id is the key for avoiding duplicates: 17 is inserted only
                        // if no point with id 17 exists.
                        if (!DBRequestHandler.isPointExist(phid)){

                            point = new Point();
                            point.setHistoryId(phid);
                            point.setEarnedAmount(json.getInt("point"));
                            point.setEarnedDate(json.getString("datecreated"));
                            DBRequestHandler.insertPoint(point);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sent once per successful response, even when no new entry was inserted.
                sendBroadcast(contentLoadedBroadcast);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
