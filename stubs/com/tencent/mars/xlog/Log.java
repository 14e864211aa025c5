package com.tencent.mars.xlog;

/**
 * Stand-in for Tencent Mars xlog's logger (not served by any registry here): hands on to
 * android.util.Log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
