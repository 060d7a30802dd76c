/*
 * Wraps an AsyncTask run in an optional progress dialog: onPreExecute creates it on the main
 * thread, and onPostExecute or onCancelled, whichever AsyncTask calls, dismisses it. Subclasses
 * supply doInBackground; an override of these three callbacks that skips super leaves the dialog
 * unhandled.
 */
package com.lanronia.cinta.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the app's AsyncTasks. Given a message, it shows a progress dialog from onPreExecute until
 * onPostExecute or cancellation; a dialog needs an Activity, so with any other context none is shown.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;
    private final String title;
    private final String message;
    private final boolean cancelable;
    /**
     * Set only when a dialog was shown, and cleared on dismissal so a second dismiss does nothing.
     */
    private ProgressDialog progressDialog;

    public CustomAsyncTask(Context context) {
        // The constructors without a message never show a dialog.
        this(context, null, null, true);
    }

    public CustomAsyncTask(Context context, boolean cancelable) {
        this(context, null, null, cancelable);
    }

    public CustomAsyncTask(Context context, String message) {
        this(context, null, message, true);
    }

    public CustomAsyncTask(Context context, String message, boolean cancelable) {
        this(context, null, message, cancelable);
    }

    public CustomAsyncTask(Context context, String title, String message) {
        this(context, title, message, true);
    }

    /**
     * Title may be null and is used only when a dialog is shown.
     */
    private CustomAsyncTask(Context context, String title, String message, boolean cancelable) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (message != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            // A cancelable dialog can be closed with back, but the task itself keeps running.
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissProgressDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        // isShowing guards against a dialog that the user already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone
            }
        }
        progressDialog = null;
    }
}
