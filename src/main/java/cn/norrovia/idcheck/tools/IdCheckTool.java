/*
 * Checks network connectivity and reads JSON values leniently. Strings, numbers and booleans are
 * converted to the wanted type, and absent, mismatched or unparsable values fall back to the given
 * default.
 */
package cn.norrovia.idcheck.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 防沉迷工具类：网络状态与Json取值
 */
public class IdCheckTool {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // The network counts as available only if there is an active network and it reports
            // isConnected.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    public static String asString(JsonValue jsonValue, String defValue) {
        if (jsonValue != null) {
            if (jsonValue.isString()) {
                return jsonValue.asString();
            } else if (jsonValue.isNumber() || jsonValue.isBoolean()) {
                // Numbers and booleans come back as their JSON text, so 12 gives "12" and true
                // gives "true". Objects, arrays and JSON null give defValue.
                return jsonValue.toString();
            }
        }
        return defValue;
    }

    public static int asInt(JsonValue jsonValue, int defValue) {
        if (jsonValue != null) {
            try {
                // Both "42" and 42 give 42. Values such as 4.2, true, or numbers beyond int range
                // fail to parse and give defValue.
                return Integer.parseInt(jsonValue.isString() ? jsonValue.asString() : jsonValue.toString());
            } catch (Exception ignore) {
            }
        }
        return defValue;
    }

    public static JsonObject asObject(JsonValue jsonValue, JsonObject defValue) {
        if (jsonValue != null && jsonValue.isObject()) {
            return jsonValue.asObject();
        }
        return defValue;
    }

    public static JsonArray asArray(JsonValue jsonValue, JsonArray defValue) {
        if (jsonValue != null && jsonValue.isArray()) {
            return jsonValue.asArray();
        }
        return defValue;
    }

    /**
     * Integer
     */
    public static int GetJsonValInt(JsonObject jsonObject, String key, int defValue) {
        if (jsonObject == null) return defValue;
        // A missing key makes get return null, which asInt turns into defValue.
        return asInt(jsonObject.get(key), defValue);
    }

    /**
     * Long
     */
    public static long GetJsonValLong(JsonObject jsonObject, String key, long defValue) {
        if (jsonObject == null) return defValue;
        JsonValue jsonValue = jsonObject.get(key);
        if (jsonValue != null) {
            try {
                // Parses the same way as asInt but with long range, so "3000000000" succeeds here
                // while asInt would return its default.
                return Long.parseLong(jsonValue.isString() ? jsonValue.asString() : jsonValue.toString());
            } catch (Exception ignore) {
            }
        }
        return defValue;
    }
}
