/*
 * Keeps named counters that restart when their period ends, and reports whether an increment would
 * pass a maximum. Each key has a count, a maximum, an interval mode, a period start time and, for
 * the free-interval mode, a length in milliseconds. Each of these lives in its own static map,
 * which caches a store entry written through IdCheckShareInfo under the matching name. Reads use
 * the cached value or load it once from the store, where an absent entry counts as 0. setMax
 * configures a key, post adds to its count and checkOverload tests a prospective increment; all
 * three first reset the count and start time when isSameInterval finds the saved period over.
 */
package cn.norrovia.idcheck;

import android.content.Context;

import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ULCountTool {
    private static final String TAG = "ULCountTool";

    private static ULCountTool instance = null;

    protected static ULCountTool getInstance() {
        if(instance == null) {
            instance = new ULCountTool();
        }
        return instance;
    }

    /**
     * Static, so every caller shares one cache per field, and entries stay for the life of the
     * process.
     */
    protected static Map<String, Integer> countMap = new HashMap<>();
    protected static Map<String, Integer> countMaxMap = new HashMap<>();
    protected static Map<String, Long> countTimeMap = new HashMap<>();
    protected static Map<String, Integer> countIntervalModeMap = new HashMap<>();
    protected static Map<String, Integer> countIntervalMap = new HashMap<>();

    /**
     * Store names for the five maps; get also accepts them as its mapName.
     */
    protected static final String MAP_KEY = "countMap";
    protected static final String MAP_MAX_KEY = "countMaxMap";
    protected static final String MAP_TIME_KEY = "countTimeMap";
    protected static final String MAP_INTERVAL_MODE_KEY = "countIntervalModeMap";
    protected static final String MAP_INTERVAL_KEY = "countIntervalMap";

    /** 不限定刷新时间 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_NO_LIMIT = 0;
    /** 一天 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_DAY = 1;
    /** 一周 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_WEEK = 2;
    /** 一月 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_MONTH = 3;
    /** 一年 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_YEAR = 4;
    /** 不确定时间间隔值 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_UNCERTAINLY_INTERVAL = 5;
    /** 单次上限 */
    protected static final int DATA_FLUSH_INTERVAL_MODE_ONCE = 6;

    public void init() {

    }

    /**
     * Writes the maximum and mode before checking the period, because isSameInterval reads the
     * mode just stored. When the period has ended, the count restarts at 0 and the start time
     * becomes now. A never-configured key reads its start time as 0 (the 1970 epoch), so a
     * month-mode key always resets on first setup. A call within the same period keeps the count,
     * so a new maximum applies to what was already counted.
     */
    protected void setMax(Context context, String key, int max, int intervalMode, int intervalValue) {
        postStoreAndCacheValueInt(context, countMaxMap, MAP_MAX_KEY, key, max);
        postStoreAndCacheValueInt(context, countIntervalModeMap, MAP_INTERVAL_MODE_KEY, key, intervalMode);
        if(!isSameInterval(context, key)) {
            postStoreAndCacheValueInt(context, countMap, MAP_KEY, key, 0);
            postStoreAndCacheValueLong(context, countTimeMap, MAP_TIME_KEY, key, System.currentTimeMillis());
        }
        if(intervalMode == DATA_FLUSH_INTERVAL_MODE_UNCERTAINLY_INTERVAL) {
            // intervalValue is compared with elapsed milliseconds in isSameInterval; the other
            // modes ignore it.
            postStoreAndCacheValueInt(context, countIntervalMap, MAP_INTERVAL_KEY, key, intervalValue);
        }
    }

    /**
     * The switch only logs; for every mode the increment is added to the current-period count and
     * stored. Under NO_LIMIT the period never matches, so each call resets the count first and the
     * stored value is just this increment.
     */
    protected void post(Context context, String key, int increment) {
        int intervalMode = getStoreOrCacheValueInt(context, countIntervalModeMap, MAP_INTERVAL_MODE_KEY, key);
        switch (intervalMode) {
            case DATA_FLUSH_INTERVAL_MODE_ONCE:
                IdCheckLog.i(TAG, "单次上限，不做存档");
                break;
            case DATA_FLUSH_INTERVAL_MODE_NO_LIMIT:
                IdCheckLog.i(TAG, "没有设置上限，不做存档");
                break;
            default:
        }
        increment = increment + getStoreOrCacheValueIntByInterval(context, key);
        postStoreAndCacheValueInt(context, countMap, MAP_KEY, key, increment);
    }

    /**
     * Returns the cached or stored value of key from the map named by mapName; the start time
     * comes back as a Long and the rest as Integers, and an unknown name gives 0.
     */
    protected Number get(Context context, String key, String mapName) {
        Number count = 0;
        switch (mapName) {
            case MAP_KEY:
                count = getStoreOrCacheValueInt(context, countMap, MAP_KEY, key);
                break;
            case MAP_MAX_KEY:
                count = getStoreOrCacheValueInt(context, countMaxMap, MAP_MAX_KEY, key);
                break;
            case MAP_TIME_KEY:
                count = getStoreOrCacheValueLong(context, countTimeMap, MAP_TIME_KEY, key);
                break;
            case MAP_INTERVAL_MODE_KEY:
                count = getStoreOrCacheValueInt(context, countIntervalModeMap, MAP_INTERVAL_MODE_KEY, key);
                break;
            case MAP_INTERVAL_KEY:
                count = getStoreOrCacheValueInt(context, countIntervalMap, MAP_INTERVAL_KEY, key);
                break;
            default:
                break;
        }
        return count;
    }

    /**
     * Adds the current-period count to increment first, which may reset an expired count and its
     * start time. After such a reset the period check still fails only for NO_LIMIT, unrecognised
     * modes, or a free interval not above 0, and each of these returns false.
     */
    protected boolean checkOverload(Context context, String key, int increment) {
        int max = getStoreOrCacheValueInt(context, countMaxMap, MAP_MAX_KEY, key);
        int intervalMode = getStoreOrCacheValueInt(context, countIntervalModeMap, MAP_INTERVAL_MODE_KEY, key);
        boolean result = false;
        increment = increment + getStoreOrCacheValueIntByInterval(context, key);
        if(!isSameInterval(context, key)) {
            return false;
        }
        switch (intervalMode) {
            case DATA_FLUSH_INTERVAL_MODE_DAY:
            case DATA_FLUSH_INTERVAL_MODE_WEEK:
            case DATA_FLUSH_INTERVAL_MODE_MONTH:
            case DATA_FLUSH_INTERVAL_MODE_YEAR:
            case DATA_FLUSH_INTERVAL_MODE_UNCERTAINLY_INTERVAL:
            case DATA_FLUSH_INTERVAL_MODE_ONCE:
                // An overload needs the total to be strictly above the maximum: with max 20000 and
                // 15000 counted, 5000 gives 20000 and passes, while 6000 gives 21000 and fails.
                if(increment > max) {
                    result = true;
                }
            default:
        }
        return result;
    }

    /**
     * Splits the saved start time and the current time into calendar fields in the default time
     * zone and compares the fields the mode needs: day and week must also match the year, month
     * needs year and month, and year needs only the year. The free-interval mode instead compares
     * elapsed milliseconds with the stored length. ONCE always counts as the same period, so its
     * count never restarts by time; NO_LIMIT and unknown modes always report a new period.
     */
    protected boolean isSameInterval(Context context, String key) {
        long saveTime = getStoreOrCacheValueLong(context, countTimeMap, MAP_TIME_KEY, key);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(saveTime);
        int saveYear = calendar.get(Calendar.YEAR);
        // Adding 1 turns the zero-based Calendar month into 1–12; both sides get it, so the
        // comparisons are unaffected.
        int saveMonth = calendar.get(Calendar.MONTH) + 1;
        int saveWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int saveDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int intervalMode = getStoreOrCacheValueInt(context, countIntervalModeMap, MAP_INTERVAL_MODE_KEY, key);
        switch (intervalMode) {
            case DATA_FLUSH_INTERVAL_MODE_DAY:
                if(year == saveYear && day == saveDay) {
                    return true;
                }
                break;
            case DATA_FLUSH_INTERVAL_MODE_WEEK:
                if(year == saveYear && week == saveWeek) {
                    return true;
                }
                break;
            case DATA_FLUSH_INTERVAL_MODE_MONTH:
                if(year == saveYear && month == saveMonth) {
                    return true;
                }
                break;
            case DATA_FLUSH_INTERVAL_MODE_YEAR:
                if(year == saveYear) {
                    return true;
                }
                break;
            case DATA_FLUSH_INTERVAL_MODE_UNCERTAINLY_INTERVAL:
                int interval = getStoreOrCacheValueInt(context, countIntervalMap, MAP_INTERVAL_KEY, key);
                if(now - saveTime < interval) {
                    return true;
                }
                break;
            case DATA_FLUSH_INTERVAL_MODE_ONCE:
                return true;
            default:
        }
        return false;
    }

    /**
     * Returns the stored count for the current period; if the period is over, it first writes 0
     * and a fresh start time. For example, a month-mode count of 15000 saved in March reads as 0
     * in April, and the new period starts at that read.
     */
    private int getStoreOrCacheValueIntByInterval(Context context, String key) {
        int result = getStoreOrCacheValueInt(context, countMap, MAP_KEY, key);
        if(!isSameInterval(context, key)) {
            postStoreAndCacheValueInt(context,countMap, MAP_KEY,  key,  0);
            postStoreAndCacheValueLong(context, countTimeMap, MAP_TIME_KEY, key, System.currentTimeMillis());
            result = 0;
        }
        return result;
    }

    /**
     * Uses the cache first; on a miss it parses the store string, where absent entries read as
     * "0", and caches the result, so later store changes made outside this class are not seen. A
     * non-numeric stored string makes parseInt throw NumberFormatException.
     */
    private int getStoreOrCacheValueInt(Context context, Map<String, Integer> map, String sharedPreferencesName, String key) {
        int value = 0;
        if(map.containsKey(key)) {
            value = map.get(key);
        } else {
            String valueString = getStoreValue(context, sharedPreferencesName, key);
            value = Integer.parseInt(valueString);
            map.put(key, value);
        }
        return value;
    }

    private long getStoreOrCacheValueLong(Context context, Map<String, Long> map, String sharedPreferencesName, String key) {
        long value = 0;
        if(map.containsKey(key)) {
            value = map.get(key);
        } else {
            String valueString = getStoreValue(context, sharedPreferencesName, key);
            value = Long.parseLong(valueString);
            map.put(key, value);
        }
        return value;
    }

    /**
     * Updates the cache and writes the decimal string to the store, keeping the two in step.
     */
    private void postStoreAndCacheValueInt(Context context, Map<String, Integer> map, String sharedPreferencesName, String key, int value) {
        map.put(key, value);
        postStoreValue(context, sharedPreferencesName, key, String.valueOf(value));
    }

    private void postStoreAndCacheValueLong(Context context, Map<String, Long> map, String sharedPreferencesName, String key, long value) {
        map.put(key, value);
        postStoreValue(context, sharedPreferencesName, key, String.valueOf(value));
    }

    private void postStoreValue(Context context, String sharedPreferencesName, String key, String value) {
        // With a null name or key the store write is skipped, though the caller has already put
        // the value in the cache.
        if(sharedPreferencesName == null || key == null) {
            return;
        }
        IdCheckShareInfo.getInstance().putString(context, sharedPreferencesName, key, value);
    }

    private String getStoreValue(Context context, String sharedPreferencesName, String key) {
        // Absent entries, and calls with a null name or key, read as "0", which the parse methods
        // turn into 0.
        if(sharedPreferencesName == null || key == null) {
            return "0";
        }
        if(!IdCheckShareInfo.getInstance().contains(context, sharedPreferencesName, key)) {
            return "0";
        }
        return IdCheckShareInfo.getInstance().getString(context, sharedPreferencesName, key, "0");
    }
}
