/*
 * Keeps one shared recorder that joins record items with "|" and writes each record to the info
 * log.
 */
package cn.norrovia.base.adv;

import android.text.TextUtils;

import cn.norrovia.base.ULLog;

/**
 * 广告流程记录
 */
public class ULAdvRecord {
    private static final String TAG = "ULAdvRecord";
    private static ULAdvRecord instance;

    public static synchronized ULAdvRecord getInstance() {
        if (instance == null) {
            instance = new ULAdvRecord();
        }
        return instance;
    }

    /**
     * 记录格式：各项以“|”连接
     */
    public String getRecordFormat(String... items) {
        // For example, items "a", "b", "c" give "a|b|c".
        return TextUtils.join("|", items);
    }

    public void upDateAdvRecord(String record) {
        ULLog.i(TAG, record);
    }
}
