/*
 * Fetches the ad provider switching settings from the server with the user token in the background
 * and passes a successful response to AdProviderTaskResponseHandler.
 */
package com.lanronia.cinta.common;

import android.content.Context;
import android.util.Log;

import com.cylerex.json.AdsSwitchingResponse;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

public class GetAdProviderTask extends CustomAsyncTask<String, Void, AdsSwitchingResponse> {
    private Context context;
    private String TAG = getClass().getName();
    private final AdProviderTaskResponseHandler taskResponseHandler;

    public GetAdProviderTask(Context context, AdProviderTaskResponseHandler taskResponseHandler) {
        super(context);
        this.context = context;
        this.taskResponseHandler = taskResponseHandler;
    }

    @Override
    protected AdsSwitchingResponse doInBackground(String... params) {
        return ServerRequestHandler.getAdsSwitchingResponse(UserPreferences.
                getToken(context));
    }

    @Override
    protected void onPostExecute(AdsSwitchingResponse response) {
        try {

            // The response is logged before its result is checked, so a null response throws here
            // and is only printed; the handler is called only for result 1.
            Log.d(TAG, "SEARCH, SHOUT AdsSwitchingResponse response.getResult= " + response.printJSONArray());
            if (response.getResult() == 1) {
                taskResponseHandler.processResult(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives only responses whose result is 1.
     */
    public interface AdProviderTaskResponseHandler {
        void processResult(AdsSwitchingResponse adsSwitchingResponse);
    }
}
