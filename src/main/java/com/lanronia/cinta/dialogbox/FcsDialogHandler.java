/*
 * Builds and shows an AlertDialog in one static call; nothing is kept, so each call makes a new
 * dialog and the caller gets no handle to it.
 */
package com.lanronia.cinta.dialogbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the app's alert dialogs: an optional title, a message and up to two buttons. A button with no
 * text is left out; a button's listener (if any) runs after the dialog closes.
 */
public class FcsDialogHandler {

    public static void showDialog(Context context, String title, String message,
                                  String positiveButtonText, final DialogButtonListener positiveButtonListener,
                                  String negativeButtonText, final DialogButtonListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (positiveButtonText != null) {
            // A null listener gives a button that only closes the dialog.
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onDialogButtonClick();
                    }
                }
            });
        }
        if (negativeButtonText != null) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onDialogButtonClick();
                    }
                }
            });
        }
        // show needs a context that can host a window, in practice an Activity.
        builder.show();
    }
}
