/*
 * Callback with one flag telling whether a task completed.
 */
package com.lanronia.cinta.common;

public interface OnTaskComplete {
    void onSuccess(boolean completed);
}
