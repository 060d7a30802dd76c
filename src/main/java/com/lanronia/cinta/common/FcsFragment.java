/*
 * Base fragment that binds to its host activity and gives subclasses empty hooks and tagged
 * logging. onAttach keeps the host both as an AppCompatActivity and as FragmentCallbacks, onCreate
 * runs the setPermission hook, and onResume shows the host's action bar.
 */
package com.lanronia.cinta.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.lanronia.cinta.extras.FragmentCallbacks;
import com.lanronia.cinta.utils.TaskUtils;

/**
 * Base class for the app's fragments
 */
public abstract class FcsFragment extends Fragment {
    protected AppCompatActivity ownerActivity;
    protected FragmentCallbacks activityCallbacks;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPermission();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity that implements FragmentCallbacks, or these casts
        // throw ClassCastException.
        ownerActivity = (AppCompatActivity) activity;
        activityCallbacks = (FragmentCallbacks) activity;
    }

    public void setPermission() {

    }


    public void setFragmentName() {

    }

    public void showNoItemView(int type) {

    }

    public void refreshFragmentView(@Nullable Intent intent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must have a support action bar; without one this call throws a
        // NullPointerException.
        ownerActivity.getSupportActionBar().show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /********
     * LOG METHODS for ease in filtering out log messages*
     **********/
    public void log(String message) {
        Log.d(getTagText(), message);
    }

    public void logInfo(String message) {
        Log.i(getTagText(), message);

    }

    public void logError(String message) {
        Log.e(getTagText(), message);
    }

    /**
     * Falls back to the fully qualified class name when TaskUtils.isEmpty reports the fragment tag
     * empty.
     */
    private String getTagText() {
        String tag = "";
        if (TaskUtils.isEmpty(this.getTag())) {
            tag = this.getClass().getName();
        } else {
            tag = getTag();
        }
        return tag;
    }
}
