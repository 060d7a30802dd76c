/*
 * Shares a link to the app's store listing through the Facebook SDK share dialog. One static
 * instance is kept and rebuilt whenever a different activity asks for it. The constructor
 * initializes the SDK, creates the dialog and registers shareCallback with a CallbackManager. Both
 * share methods build the same link content with the app name as title and differ only in the
 * description. Share outcomes are only logged.
 */
package com.lanronia.cinta.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lanronia.cinta.R;

public class FacebookShare {
    private static FacebookShare facebookShare;
    private final Activity mActivity;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private boolean canPresentShareDialog;
    private String TAG = getClass().getName();

    private FacebookShare(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        // This is checked once at construction; if the dialog cannot show link content, both share
        // methods return without any feedback.
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
    }

    /**
     * The instance is bound to the calling activity; a call from another activity binds a new one.
     */
    public static FacebookShare getInstance(Activity activity) {
        // The activity is compared by reference, so the same activity reuses the instance and its
        // registered dialog.
        if (facebookShare == null || facebookShare.mActivity != activity)
            facebookShare = new FacebookShare(activity);

        return facebookShare;
    }

    private void showAlertDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).
                setTitle(title).setMessage(message).
                setPositiveButton("ok", null).
                show();
    }

    public void shareGooglePlayStoreDownloadLink() {
        ShareLinkContent shareLinkContent =
                new ShareLinkContent.Builder()
                        .setContentTitle(mActivity.getString(R.string.app_name))
                        .setContentDescription(
                                "GET it now >>> ")
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.lanronia.cinta"))
                        .build();

        if (canPresentShareDialog) {
            shareDialog.show(shareLinkContent);
        }
    }

    /**
     * The text becomes the link description; the title and the link stay fixed.
     */
    public void share(String text) {

        ShareLinkContent shareLinkContent =
                new ShareLinkContent.Builder()
                        .setContentTitle(mActivity.getString(R.string.app_name))
                        .setContentDescription(text)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.lanronia.cinta"))
                        .build();

        if (canPresentShareDialog) {
            shareDialog.show(shareLinkContent);
        }
    }


    /**
     * Field initializers run before the constructor body, so this callback is already set when
     * registerCallback uses it.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, String.format("Error: %s", error.toString()));
            String title = "Error";
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(TAG, "Success! sharing post");
            // A success without a post id gets only the log line above.
            if (result.getPostId() != null) {
                String title = "Success";
                String alertMessage = "Successfully Posted over FB";
                showResult(title, alertMessage);
            }
        }

        // Shows nothing: the title is ignored and only the message is logged.
        private void showResult(String title, String alertMessage) {
            Log.d(TAG, " FACEBOOK RESPONSE RESUTL " + alertMessage);
        }
    };
}
