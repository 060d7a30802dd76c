/*
 * Declares one callback with no arguments and no result, for dialog button clicks.
 */
package com.lanronia.cinta.dialogbox;

public interface DialogButtonListener {
    void onDialogButtonClick();
}
