/*
 * Returns a per-device user id and caches it in a static field after the first call: ANDROID_ID
 * when present, otherwise an id stored in preferences, otherwise a new random UUID saved there for
 * later calls.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备/用户标识
 */
public class ULGetDeviceId {
    private static final String SP_NAME = "ul_device_id";
    private static String userId;

    /**
     * 用户id：优先ANDROID_ID，没有时生成一个并保存
     */
    public static synchronized String getUserId(Context context) {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(userId)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            userId = sp.getString("userId", "");
            if (TextUtils.isEmpty(userId)) {
                // Removing the four dashes leaves 32 hex characters.
                userId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("userId", userId).apply();
            }
        }
        return userId;
    }
}
