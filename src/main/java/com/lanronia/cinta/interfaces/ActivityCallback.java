/*
 * Declares one callback for implementers that takes no arguments and returns nothing.
 */
package com.lanronia.cinta.interfaces;

public interface ActivityCallback {
    public void onTaskDone();
}
