/*
 * Logging for the anti-addiction code: info lines print only when ULIdCheckManager reports debug
 * mode, while error lines always print.
 */
package cn.norrovia.idcheck.tools;

import android.util.Log;

import cn.norrovia.idcheck.ULIdCheckManager;

/**
 * 防沉迷日志，普通日志仅在调试模式下打印
 */
public class IdCheckLog {

    public static void i(String tag, String msg) {
        if (!ULIdCheckManager.isDebug()) return;
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
