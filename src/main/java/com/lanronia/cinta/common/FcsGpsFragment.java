/*
 * Adds fused-location access to a fragment through a GoogleApiClient tied to the fragment's
 * lifecycle. onCreate builds and connects the client, onPause disconnects it, and onResume
 * reconnects it when it is not connected. Connection success and failure are passed to the
 * subclass hooks. getGpsLocation returns the last fused location and saves it to UserPreferences;
 * when none is available, it builds a location from the last saved coordinates.
 */
package com.lanronia.cinta.common;

import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lanronia.cinta.environment.FcsEnvironment;
import com.lanronia.cinta.utils.GCMRegistration;
import com.lanronia.cinta.utils.UserPreferences;

/**
 * If any fragment needs GPS location, it should extend this class. This class takes care of connecting client with google
 * api client. It also intializes google api client
 */
public abstract class FcsGpsFragment extends FcsFragment {
    protected GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeGoogleApiClient();
        mGoogleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Initialise Google API client and connect
        if (mGoogleApiClient.isConnected() == false) {
            initializeGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    /**
     * Builds the client only once, and later calls keep the existing instance and its callbacks.
     * The builder uses ownerActivity, so this must run after onAttach.
     */
    protected synchronized void initializeGoogleApiClient() {
        if (mGoogleApiClient != null) {
            return;
        }
        mGoogleApiClient = new GoogleApiClient.Builder(ownerActivity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        log("google api connected");
                        if(FcsEnvironment.getAppEnvironment().getType() == 1){
                            // Only when the environment type is 1, a toast shows the current
                            // location, and calling getGpsLocation also saves it.
                            Toast.makeText(ownerActivity, "GPS connected. lat: "+getGpsLocation().getLatitude()+", lon: "+getGpsLocation().getLongitude(), Toast.LENGTH_SHORT).show();
                        }
                        onGpsConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        logError("google api connection suspended");
                        // A suspended connection is retried at once.
                        mGoogleApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        logError("google api connection failed : error code = " + connectionResult.getErrorCode());

                        onGpsConnectionFailed();
                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    protected abstract void onGpsConnected();

    protected abstract void onGpsConnectionFailed();


    protected Location getGpsLocation() {
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            saveLatLang(location.getLatitude(), location.getLongitude());
        } else {//lets take last latitude and longitude
            // The result of this check is not used, and any exception from it is printed and
            // ignored.
            try {
                GCMRegistration.isPlayServiceAvailable(ownerActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Index 0 is read as latitude and index 1 as longitude, under the provider name
            // LastSavedGps.
            Double[] previousLatLon = UserPreferences.getCurrentLatLon(ownerActivity);
            location = new Location("LastSavedGps");
            location.setLatitude(previousLatLon[0]);
            location.setLongitude(previousLatLon[1]);
        }
        return location;
    }

    private void saveLatLang(double latitude, double longitude) {
        log("lat, lon: " + latitude + ", " + longitude);
        UserPreferences.saveCurrentLocation(ownerActivity, latitude, longitude);
    }

}
