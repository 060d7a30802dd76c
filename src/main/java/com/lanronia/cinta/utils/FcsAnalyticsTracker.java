/*
 * Sends Google Analytics hits through the shared tracker held on FcsApplication. Each method first
 * sets the tracker's screen name and then sends one hit, so the hit is filed under that name. The
 * screen name stays set on the tracker for any later hits until another call changes it.
 */
package com.lanronia.cinta.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.lanronia.cinta.FcsApplication;
import com.lanronia.cinta.common.LoggedInUser;

public class FcsAnalyticsTracker {

    /**
     * Action labels for event reports. Each label is also used as the screen name when passed to
     * reportEventAnalytics.
     */
    public static class SCREENS {
        public static final String CAMERA_SOURCE_SELECTED = "camera source selected";
        public static final String GALLERY_SOURCE_SELECTED = "gallery source selected";
        public static final String SIGNUP_SUCCESSFUL = "sign up successful";
        public static final String SIGNUP_FAIL = "sign up fail";
        public static final String LOGIN_SUCCESSFUL = "login successful";
        public static final String LOGIN_FAIL = "login fail";
        public static final String SHARED_ON_FB = "shared on facebook";
        public static final String SHARING = "sharing";
    }

    /**
     * Builds the event category from the logged-in user's email, so LoggedInUser must already hold
     * a user when this is called.
     */
    public static void reportEventAnalyticsWithUserInfo(String action) {
        String userInfo = LoggedInUser.getInstance().getEmail()+ " - "+LoggedInUser.getInstance().getEmail();
        reportEventAnalytics(action, userInfo);
    }
    public static void reportEventAnalytics(String action, String userInfo){
        FcsApplication.fcsTracker.setScreenName(action);
        FcsApplication.fcsTracker.send(new HitBuilders.EventBuilder().setCategory(userInfo).setAction(action).build());
    }
    
    /**
     * The error message is used both as the screen name and as the exception description.
     */
    public static void reportExceptionAnalytics(String errorMsg){
    	FcsApplication.fcsTracker.setScreenName(errorMsg);
        FcsApplication.fcsTracker.send(new HitBuilders.ExceptionBuilder().setDescription(errorMsg).build());
    }
    
    /**
     * The variable and label are fixed to the same text, so timings differ only by category and
     * value. A null timeTaken throws when it is unboxed for setValue.
     */
    public static void reportTimingAnalytics(String screen, String category, Long timeTaken){
    	FcsApplication.fcsTracker.setScreenName(screen);
    	FcsApplication.fcsTracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(timeTaken).setVariable("User Time On Screen").setLabel("User Time On Screen").build());
    }
    
    public static void reportScreenAnalytics(String screenName){
        FcsApplication.fcsTracker.setScreenName(screenName);
        FcsApplication.fcsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
