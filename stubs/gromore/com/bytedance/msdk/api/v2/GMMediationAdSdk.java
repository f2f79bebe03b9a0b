// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合 SDK 入口：初始化后 config 即加载成功，并在主线程通知已注册的 config 回调
 */
public class GMMediationAdSdk {
    private static final String TAG = "GMMediationAdSdk";
    private static final String SDK_VERSION = "stand-in-1.0";
    private static final List<GMSettingConfigCallback> configCallbacks = new ArrayList<>();
    private static GMAdConfig adConfig;

    public static void initialize(Context context, GMAdConfig config) {
        if (adConfig != null) {
            return;
        }
        adConfig = config;
        if (config.debug) {
            Log.d(TAG, "initialize: appId=" + config.appId + ", appName=" + config.appName);
        }
        for (GMSettingConfigCallback callback : new ArrayList<>(configCallbacks)) {
            notifyConfigLoad(callback);
        }
    }

    /**
     * In this stub the config counts as loaded as soon as initialize runs, unlike GroMore, which
     * fetches its settings config from the network after initialization.
     */
    public static boolean configLoadSuccess() {
        return adConfig != null;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        if (callback == null || configCallbacks.contains(callback)) {
            return;
        }
        configCallbacks.add(callback);
        if (configLoadSuccess()) {
            notifyConfigLoad(callback);
        }
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        configCallbacks.remove(callback);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    private static void notifyConfigLoad(final GMSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (configCallbacks.contains(callback)) {
                    callback.configLoad();
                }
            }
        });
    }
}
