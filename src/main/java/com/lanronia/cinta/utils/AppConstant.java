/*
 * Holds app-wide constants: the app name, the free shout, comment and message allowances, a
 * message-sending service interval, and permission request codes. Of the allowances, only the
 * weekly free messages are nonzero.
 */
package com.lanronia.cinta.utils;

public class AppConstant {
    public static final String APP_NAME = "Peri Cinta";
    public static final int FREE_SHOUT_NO = 0;
    public static final int WEEKLY_FREE_SHOUT_NO = 0;
    public static final int FREE_SHOUT_COMMENT_NO = 0;
    public static final int WEEKLY_FREE_SHOUT_COMMENT_NO = 0;
    public static final int FREE_MESSAGE_NO = 0;
    public static final int WEEKLY_FREE_MESSAGE_NO = 30;
    public static final long MESSAGE_SENDING_SERVICE_INTERVAL = 1000;

    /**
     * Each permission request uses a distinct code from 1 to 4, so the results of different
     * requests can be told apart.
     */
    public static final int PERMISSION_CODE_STORAGE = 1;
    public static final int PERMISSION_CODE_CAMERA = 2;
    public static final int PERMISSION_CODE_CONTACT = 3;
    public static final int PERMISSION_CODE_CAMERA_AND_STORAGE = 4;
}
