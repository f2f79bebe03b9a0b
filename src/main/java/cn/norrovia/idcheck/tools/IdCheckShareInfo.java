/*
 * Stores and reads typed values in private SharedPreferences files through one shared instance.
 * Each call names both the file and the key, so different features can keep separate files.
 */
package cn.norrovia.idcheck.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，name为文件名
 */
public class IdCheckShareInfo {
    private static IdCheckShareInfo instance;

    public static IdCheckShareInfo getInstance() {
        if (instance == null) {
            instance = new IdCheckShareInfo();
        }
        return instance;
    }

    private SharedPreferences getShared(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app, and the system caches each named
        // file after it is first loaded.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String name, String key, String value) {
        // commit writes to disk before returning, so every put or remove blocks the calling thread
        // until the value is stored.
        getShared(context, name).edit().putString(key, value).commit();
    }

    public String getString(Context context, String name, String key, String defValue) {
        // A missing key gives defValue. A key stored with a different type makes the typed getter
        // throw ClassCastException.
        return getShared(context, name).getString(key, defValue);
    }

    public void putInt(Context context, String name, String key, int value) {
        getShared(context, name).edit().putInt(key, value).commit();
    }

    public int getInt(Context context, String name, String key, int defValue) {
        return getShared(context, name).getInt(key, defValue);
    }

    public void putLong(Context context, String name, String key, long value) {
        getShared(context, name).edit().putLong(key, value).commit();
    }

    public long getLong(Context context, String name, String key, long defValue) {
        return getShared(context, name).getLong(key, defValue);
    }

    public void putBoolean(Context context, String name, String key, boolean value) {
        getShared(context, name).edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return getShared(context, name).getBoolean(key, defValue);
    }

    public void remove(Context context, String name, String key) {
        // Removing an absent key leaves the file's contents unchanged.
        getShared(context, name).edit().remove(key).commit();
    }

    public boolean contains(Context context, String name, String key) {
        return getShared(context, name).contains(key);
    }
}
