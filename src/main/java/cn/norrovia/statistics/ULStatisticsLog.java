/*
 * Wraps Android Log behind a switch that stays off until setLogOpen(true). The two-argument forms
 * prefix the given tag with "NORROVIA:", so "ULStatisticsService" logs as
 * "NORROVIA:ULStatisticsService".
 */
package cn.norrovia.statistics;

import android.util.Log;

/**
 * 打印日志管理器
 */

public class ULStatisticsLog {
    public static final String TAG = "NORROVIA:";

    /**
     * Defaults to false, so nothing is logged before setLogOpen is called.
     */
    private static boolean isLogOpen;

    protected static void setLogOpen(boolean isLogOpen){
        ULStatisticsLog.isLogOpen = isLogOpen;
    }

    protected static void logi(String msg) {
        if (!isLogOpen) return;
        Log.i(TAG, msg);
    }

    protected static void logi(String TAG, String msg) {
        if (!isLogOpen) return;
        Log.i(ULStatisticsLog.TAG + TAG, msg);
    }

    protected static void loge(String msg) {
        if (!isLogOpen) return;
        Log.e(TAG, msg);
    }

    protected static void loge(String TAG, String msg) {
        if (!isLogOpen) return;
        Log.e(ULStatisticsLog.TAG + TAG, msg);
    }
}
