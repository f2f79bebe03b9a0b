/*
 * Wraps android.util.Log and prefixes each tag, so tag ULConfig is logged as NORROVIA:ULConfig.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * sdk日志
 */
public class ULLog {
    public static final String TAG = "NORROVIA:";

    public static void i(String tag, String msg) {
        Log.i(TAG + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG + tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG + tag, msg);
    }
}
