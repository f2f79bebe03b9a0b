/*
 * Static SDK helpers: lenient JSON reads that return a default instead of throwing, a merged view
 * of local and cop config, toasts posted to the UI thread, and an orientation check.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * sdk工具类
 */
public class ULTool {

    /**
     * String
     */
    public static String GetJsonVal(JsonObject jsonObject, String key, String defValue) {
        // Any failure, such as a null object, a missing key or a non-string value, returns the
        // default.
        try {
            return jsonObject.get(key).asString();
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Boolean
     */
    public static boolean GetJsonValBoolean(JsonObject jsonObject, String key, boolean defValue) {
        if (jsonObject == null) return defValue;
        JsonValue jsonValue = jsonObject.get(key);
        if (jsonValue == null) return defValue;
        if (jsonValue.isBoolean()) return jsonValue.asBoolean();
        // Strings are parsed without regard to case: "TRUE" gives true and "yes" gives false, not
        // the default; numbers give the default.
        if (jsonValue.isString()) return Boolean.parseBoolean(jsonValue.asString());
        return defValue;
    }

    /**
     * Integer
     */
    public static int GetJsonValInt(JsonObject jsonObject, String key, int defValue) {
        try {
            JsonValue jsonValue = jsonObject.get(key);
            // Numeric strings are parsed, so "42" gives 42; an unparsable string or a missing key
            // gives the default.
            if (jsonValue.isString()) return Integer.parseInt(jsonValue.asString());
            return jsonValue.asInt();
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 本地配置与cop配置合并后的配置，cop配置优先
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        JsonObject merged = new JsonObject();
        // Later merges overwrite keys with the same name, so cop values replace local ones.
        merged.merge(ULConfig.getConfigJsonObject());
        merged.merge(ULConfig.getCopJsonObject());
        return merged;
    }

    public static String getMergeJsonConfigString(String key, String defValue) {
        // Each call rebuilds the merged object, so later config changes are picked up.
        return GetJsonVal(getMergeJsonObjectByCopAndConfig(), key, defValue);
    }

    public static int getMergeJsonConfigInt(String key, int defValue) {
        return GetJsonValInt(getMergeJsonObjectByCopAndConfig(), key, defValue);
    }

    public static void showToast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        // Posting to the UI thread lets callers on any thread show a toast; a null activity does
        // nothing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
