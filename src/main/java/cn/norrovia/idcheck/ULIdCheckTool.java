/*
 * Static helpers behind the identity check. checkIdentityLegality validates an 18-character ID
 * number by its format, its birth date and the check character that getValidateCode computes.
 * transformHoliday turns a year→month→day-list JSON config into Calendar dates, which isHoliday
 * then matches against a timestamp; isWeekHoliday does the same for weekday numbers. The restore
 * and update methods copy five counter values between ULCountTool's live stores and per-ID-number
 * history stores, resetting them when the stored period no longer matches. The remaining helpers
 * read the dialog fields, check them for emptiness, save, load and clear the identity record, and
 * exit the process.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.norrovia.idcheck.ULIdCheckManager.IdentityInfo;
import cn.norrovia.idcheck.tools.IdCheckLog;
import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.idcheck.tools.IdCheckShareInfo;
import cn.norrovia.idcheck.tools.IdCheckTool;
import cn.norrovia.idcheck.widget.ULToast;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class ULIdCheckTool {
    public static final String TAG = "ULIdCheckTool";

    /**
     * Returns true only for a string that passes the pattern, is 18 long, has a birth date not
     * after now and ends with the matching check character; null or empty input gives false at
     * once.
     */
    protected static boolean checkIdentityLegality(String idNumber) {
        if (TextUtils.isEmpty(idNumber)) {
            return false;
        }
        // 合法格式17个以上的数字,以及18位带X的情况
        String regStr1 = "^[0-9]{17,18}X?$";
        // Together with the length test below, only two shapes pass: 18 digits, or 17 digits
        // followed by an uppercase X.
        if (!Pattern.matches(regStr1, idNumber)) {
            return false;
        }
        // cal keeps its current time of day after set() changes only the date fields, and it is
        // created before now. A birth date of today therefore is not after now and passes.
        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        if (idNumber.length() != 18) {
            return false;
        }
        String Ai = idNumber.substring(0, idNumber.length() - 1);
        for (char c : Ai.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        String vi = idNumber.substring(idNumber.length() - 1, idNumber.length());
        // Characters 6 to 13 are read as yyyymmdd; a birth date later than the present time
        // rejects the number.
        int year = Integer.parseInt(idNumber.substring(6, 10));
        int month = Integer.parseInt(idNumber.substring(10, 12));
        int day = Integer.parseInt(idNumber.substring(12, 14));
        cal.set(year, month - 1, day);
        if (cal.after(now)) {
            return false;
        }
        // Appending "" turns the computed char into a one-character string, so the last character
        // must equal it exactly; a lowercase x never matches X.
        if (!vi.equals(getValidateCode(Ai) + "")) {
            return false;
        }
        return true;
    }

    /**
     * Each of the 17 digits is multiplied by its weight, the products are summed, and the sum mod
     * 11 indexes the character table. For example, "10000000000000000" gives 1×7 = 7, and 7 mod 11
     * = 7 selects '5'. A single 1 in the last place gives 1×2 = 2, which selects 'X'.
     */
    protected static char getValidateCode(String id17) {
        int id17Count = 0;
        int[] ai = new int[17];
        int valideCode[] = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8,
                4, 2};
        char iArray[] = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

        for (int i = 0; i < id17.length(); i++) {
            ai[i] = Integer.parseInt(String.valueOf(id17.charAt(i)));
            id17Count += ai[i] * valideCode[i];
        }
        int result = id17Count % 11;
        return iArray[result];
    }

    /**
     * 判断是否是休假
     *
     * @param holidays 条件
     * @param checkDay 检查的日期时间
     * @return true是休假 false不是休假
     */
    protected static boolean isHoliday(List<Calendar> holidays, long checkDay) {
        // Compares only year and day-of-year, so any time on a listed date counts. An empty list
        // always gives false.
        boolean isHoliday = false;
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(checkDay);
        int curYear = curCalendar.get(Calendar.YEAR);
        int curDay = curCalendar.get(Calendar.DAY_OF_YEAR);

        for (Calendar calendar : holidays) {
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            if (curYear == year && curDay == day) {
                isHoliday = true;
                break;
            }
        }
        return isHoliday;
    }

    /**
     * 判断是否是休假
     *
     * @param holidays 条件
     * @param curDay   当前时间
     * @return true是休假 false不是休假
     */
    protected static boolean isWeekHoliday(List<Integer> holidays, long curDay) {
        boolean isHoliday = false;
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(curDay);
        // Calendar numbers weekdays Sunday=1 through Saturday=7, so the list has to use those
        // values.
        int week = curCalendar.get(Calendar.DAY_OF_WEEK);
        if (holidays.contains(week)) {
            isHoliday = true;
        }
        return isHoliday;
    }

    // 将"年-月-日列表"形式的节假日配置转换成日期列表，非法项跳过
    protected static List<Calendar> transformHoliday(JsonObject calendars) {
        // A null config is treated as empty and yields an empty list.
        if (calendars == null) {
            calendars = new JsonObject();
        }
        List<Calendar> holidays = new ArrayList<Calendar>();
        Calendar calendar = Calendar.getInstance();
        for (JsonObject.Member yearMember : calendars) {
            String yearStr = yearMember.getName();
            int year;
            try {
                year = Integer.parseInt(yearStr);
            } catch (Exception e) {
                e.printStackTrace();
                IdCheckLog.e(TAG, String.format("【%s】是非年份请检查配置", yearStr));
                continue;
            }
            // Years before the current one are logged and skipped; the current and later years are
            // kept.
            if (year < calendar.get(Calendar.YEAR)) {
                IdCheckLog.e(TAG, String.format("【%s】年小于当前年份【%s】，跳过", year,
                        calendar.get(Calendar.YEAR)));
                continue;
            }
            JsonValue yearValue = yearMember.getValue();
            // A year whose value is not a non-empty object is skipped as a whole, and likewise a
            // month whose value is not a non-empty array below.
            JsonObject monthMap = IdCheckTool.asObject(yearValue, null);
            if (monthMap == null || monthMap.size() == 0) {
                IdCheckLog.e(TAG, String.format("【%s】年配置为【%s】,跳过", year, yearValue));
                continue;
            }
            for (JsonObject.Member monthMember : monthMap) {
                String monthStr = monthMember.getName();
                int month;
                try {
                    month = Integer.parseInt(monthStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    IdCheckLog.e(TAG, String.format("【%s】年的【%s】是非月份请检查配置", yearStr, monthStr));
                    continue;
                }
                if (month < 1 || month > 12) {
                    IdCheckLog.e(TAG, String.format("【%s】年的【%s】是非月份请检查配置", yearStr, monthStr));
                    continue;
                }
                JsonValue monthValue = monthMember.getValue();
                JsonArray dayList = IdCheckTool.asArray(monthValue, null);
                if (dayList == null || dayList.size() == 0) {
                    IdCheckLog.e(TAG, String
                            .format("【%s】年【%s】月配置为【%s】,跳过", year, month, monthValue));
                    continue;
                }

                for (JsonValue jsonValue : dayList) {
                    // A non-integer entry becomes 0 and is then rejected by the day range check.
                    int day = IdCheckTool.asInt(jsonValue, 0);

                    // The continue statements inside this switch jump to the next day entry of the
                    // loop, so an out-of-range day is logged and never added. Any other month was
                    // already rejected above.
                    switch (month) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            if (day <= 0 || day > 31) {
                                IdCheckLog.e(TAG, String.format("【%s】年【%s】月的【%s】是非日期请检查配置", year, month, jsonValue));
                                continue;
                            }
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 11:
                            if (day <= 0 || day > 30) {
                                IdCheckLog.e(TAG, String.format("【%s】年【%s】月的【%s】是非日期请检查配置", year, month, jsonValue));
                                continue;
                            }
                            break;
                        case 2:
                            boolean isRun = false;
                            // 是否是闰年
                            if ((year % 400 == 0) || (year % 4 == 0 && year % 100 != 0)) {
                                isRun = true;
                            }
                            if (isRun) {
                                if (day <= 0 || day > 29) {
                                    IdCheckLog.e(TAG, String.format("【%s】闰年【%s】月的【%s】是非日期请检查配置", year, month, jsonValue));
                                    continue;
                                }
                            } else {
                                if (day <= 0 || day > 28) {
                                    IdCheckLog.e(TAG, String.format("【%s】非闰年【%s】月的【%s】是非日期请检查配置", year, month, jsonValue));
                                    continue;
                                }
                            }
                            break;
                    }
                    IdCheckLog.i(TAG, String.format("[%s-%s-%s]", year, month, day));
                    // Each date gets its own Calendar that keeps the current time of day; that is
                    // harmless because isHoliday compares only the year and the day-of-year.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month - 1, day);
                    holidays.add(cal);
                }
            }
        }

        return holidays;
    }

    /**
     * 把当前的计数数据保存到该身份证号的历史记录中
     */
    protected static void restoreAdditionInfoToHistory(Context context, final IdentityInfo identityInfo, final String key) {
        // Reads the five live counter values for this key from ULCountTool; the casts assume each
        // stored value has the matching boxed type.
        int countMap = (int) ULCountTool.getInstance().get(context, key, ULCountTool.MAP_KEY);
        int countMaxMap = (int) ULCountTool.getInstance().get(context, key, ULCountTool.MAP_MAX_KEY);
        long countTimeMap = (long) ULCountTool.getInstance().get(context, key, ULCountTool.MAP_TIME_KEY);
        int countIntervalModeMap = (int) ULCountTool.getInstance().get(context, key, ULCountTool.MAP_INTERVAL_MODE_KEY);
        int countIntervalMap = (int) ULCountTool.getInstance().get(context, key, ULCountTool.MAP_INTERVAL_KEY);
        // Each value goes to a store named from the history prefix, the counter map key and the ID
        // number, under the entry key, so every person keeps separate counters.
        IdCheckShareInfo.getInstance().putInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_KEY + identityInfo.getIdentityNumber(), key, countMap);
        IdCheckShareInfo.getInstance().putInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_MAX_KEY + identityInfo.getIdentityNumber(), key, countMaxMap);
        IdCheckShareInfo.getInstance().putLong(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_TIME_KEY + identityInfo.getIdentityNumber(), key, countTimeMap);
        // 间隔模式
        IdCheckShareInfo.getInstance().putInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_INTERVAL_MODE_KEY + identityInfo.getIdentityNumber(), key, countIntervalModeMap);
        // 间隔
        IdCheckShareInfo.getInstance().putInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_INTERVAL_KEY + identityInfo.getIdentityNumber(), key, countIntervalMap);
    }

    /**
     * 恢复历史记录中的数据，不在同一周期则重置
     */
    protected static void updateAdditionInfoFromHistory(Context context, final IdentityInfo identityInfo, final String key) {
        // Missing history entries default to 0, so a number with no history starts from zeros.
        int countMap = IdCheckShareInfo.getInstance().getInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_KEY + identityInfo.getIdentityNumber(), key, 0);
        int countMaxMap = IdCheckShareInfo.getInstance().getInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_MAX_KEY + identityInfo.getIdentityNumber(), key, 0);
        long countTimeMap = IdCheckShareInfo.getInstance().getLong(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_TIME_KEY + identityInfo.getIdentityNumber(), key, 0);
        // 间隔模式
        int countIntervalModeMap = IdCheckShareInfo.getInstance().getInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_INTERVAL_MODE_KEY + identityInfo.getIdentityNumber(), key, 0);
        // 间隔
        int countIntervalMap = IdCheckShareInfo.getInstance().getInt(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULCountTool.MAP_INTERVAL_KEY + identityInfo.getIdentityNumber(), key, 0);
        // The restored values are written back as strings into the live stores named by the bare
        // map keys, where ULCountTool keeps them.
        IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_KEY, key, String.valueOf(countMap));
        IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_MAX_KEY, key, String.valueOf(countMaxMap));
        IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_TIME_KEY, key, String.valueOf(countTimeMap));
        // 间隔模式
        IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_INTERVAL_MODE_KEY, key, String.valueOf(countIntervalModeMap));
        // 间隔
        IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_INTERVAL_KEY, key, String.valueOf(countIntervalMap));

        // The period check runs after the copy, so when the restored data belongs to another
        // period all five live values are overwritten with "0".
        if (!ULCountTool.getInstance().isSameInterval(context, key)) {
            IdCheckLog.i(TAG, "非同周期，重置数据:" + key);
            IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_KEY, key, "0");
            IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_MAX_KEY, key, "0");
            IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_TIME_KEY, key, "0");
            IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_INTERVAL_MODE_KEY, key, "0");
            IdCheckShareInfo.getInstance().putString(context, ULCountTool.MAP_INTERVAL_KEY, key, "0");
        }
    }

    /**
     * 判断输入是否合法
     *
     * @return true合法 false不合法
     */
    protected static boolean checkInputInfo(Activity activity, String name, String id) {
        // Both-empty is tested first so that it gets its own combined message; each failing case
        // shows one toast and returns false.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(id)) {
            ULToast.showTop(activity, ULIdCheckManager.ID_NUMBER_AND_NAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT);//身份证号和名字都为空
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            ULToast.showTop(activity, ULIdCheckManager.NAME_CANNOT_BE_EMPTY, Toast.LENGTH_SHORT);//姓名不能为空
            return false;
        }
        if (TextUtils.isEmpty(id)) {
            ULToast.showTop(activity, ULIdCheckManager.ID_NUMBER_CANNOT_EMPTY, Toast.LENGTH_SHORT);//身份证号不能为空
            return false;
        }
        return true;
    }

    /**
     * 获取名字输入的内容
     */
    protected static String getEditName(Context context, View view) {
        EditText name = view.findViewById(IdCheckResourceTool.getId(context, "ul_et_identity_name"));
        // Leading and trailing whitespace is removed before the name is used.
        return name.getText().toString().trim();
    }

    /**
     * 获取身份证输入的内容
     */
    protected static String getEditIdentityNumber(Context context, View view) {
        EditText identityNumber = view.findViewById(IdCheckResourceTool.getId(context, "ul_et_identity_number"));
        // Uppercasing first means a lowercase x entered by any path still matches the X check
        // character.
        return identityNumber.getText().toString().toUpperCase().trim();
    }

    /**
     * 保存实名信息
     */
    protected static void saveIdentityInfo(Context context, final IdentityInfo identityInfo) {
        //保存整个用户信息
        IdCheckShareInfo.getInstance().putString(context, ULIdCheckConstant.SHARE_IDENTITY_INFO, ULIdCheckConstant.IDENTITY_NAME_KEY, identityInfo.getName());
        IdCheckShareInfo.getInstance().putString(context, ULIdCheckConstant.SHARE_IDENTITY_INFO, ULIdCheckConstant.IDENTITY_NUMBER_KEY, identityInfo.getIdentityNumber());
        //以identityNumber为key记录一份历史
        IdCheckShareInfo.getInstance().putString(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULIdCheckConstant.SHARE_IDENTITY_INFO + "_" + identityInfo.getIdentityNumber(), ULIdCheckConstant.IDENTITY_NAME_KEY, identityInfo.getName());
        // This per-number copy is kept when cleanIdentityInfo removes the current record, because
        // that method deletes only the two current entries.
        IdCheckShareInfo.getInstance().putString(context, ULIdCheckConstant.SHARE_HISTORY_PREFIX + ULIdCheckConstant.SHARE_IDENTITY_INFO + "_" + identityInfo.getIdentityNumber(), ULIdCheckConstant.IDENTITY_NUMBER_KEY, identityInfo.getIdentityNumber());
    }

    /**
     * 读取实名信息
     */
    protected static IdentityInfo loadIdentityInfo(Context context) {
        String idNumber = IdCheckShareInfo.getInstance().getString(context, ULIdCheckConstant.SHARE_IDENTITY_INFO, ULIdCheckConstant.IDENTITY_NUMBER_KEY, null);
        String name = IdCheckShareInfo.getInstance().getString(context, ULIdCheckConstant.SHARE_IDENTITY_INFO, ULIdCheckConstant.IDENTITY_NAME_KEY, null);
        // If either value is missing, an identity with two empty strings is returned, so callers
        // get a non-null object.
        if (idNumber == null || name == null) {
            return new IdentityInfo("", "");
        } else {
            return new IdentityInfo(idNumber, name);
        }
    }

    /**
     * 清除保存的实名信息
     */
    protected static void cleanIdentityInfo(Context context) {
        // Removes only the current identity; the history copies and the counter histories stay in
        // place.
        IdCheckShareInfo.getInstance().remove(context, ULIdCheckConstant.SHARE_IDENTITY_INFO, ULIdCheckConstant.IDENTITY_NUMBER_KEY);
        IdCheckShareInfo.getInstance().remove(context, ULIdCheckConstant.SHARE_IDENTITY_INFO, ULIdCheckConstant.IDENTITY_NAME_KEY);
    }

    protected static void exitGame() {
        // Terminates the process at once, so no code after this call runs.
        System.exit(0);
    }
}
