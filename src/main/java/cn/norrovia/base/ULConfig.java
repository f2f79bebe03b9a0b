/*
 * Loads ul_sdk_config.json from the current application's assets and caches the parsed object per
 * application instance. The optional "cop" object inside it is exposed on its own. A missing
 * application or a read failure gives an empty object.
 */
package cn.norrovia.base;

import android.content.Context;

import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * sdk配置：读取assets中的配置文件
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    public static final String SDK_VERSION = "1.0.0";
    public static final String CONFIG_FILE_NAME = "ul_sdk_config.json";

    private static JsonObject configJsonObject;
    private static Context configContext;

    /**
     * 配置文件内容，每个Application读取一次
     */
    public static synchronized JsonObject getConfigJsonObject() {
        Context context = ULApplication.getMApplication();
        // Reloads when nothing is cached or the application instance has changed. Edits to the
        // returned object, like the example's overrides, last only until a reload.
        if (configJsonObject == null || configContext != context) {
            configContext = context;
            configJsonObject = readConfig(context);
        }
        return configJsonObject;
    }

    /**
     * 配置中的cop（运营）配置，优先于本地配置
     */
    public static JsonObject getCopJsonObject() {
        JsonObject config = getConfigJsonObject();
        // A missing or non-object "cop" gives a new empty object on each call, so writes to it are
        // not kept.
        if (config.get("cop") != null && config.get("cop").isObject()) {
            return config.get("cop").asObject();
        }
        return new JsonObject();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    private static JsonObject readConfig(Context context) {
        // With no application yet, an empty config is cached, and it is replaced once the
        // application is set.
        if (context == null) {
            return new JsonObject();
        }
        // Read as UTF-8. Any error, such as a missing file or bad JSON, is logged and gives an
        // empty config.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE_NAME), "UTF-8")) {
            return JsonObject.readFrom(reader);
        } catch (Exception e) {
            ULLog.e(TAG, "读取配置文件失败:" + e);
            return new JsonObject();
        }
    }
}
