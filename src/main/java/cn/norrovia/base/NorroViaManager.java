/*
 * Starts the SDK from application lifecycle callbacks. The first activity created triggers a
 * single start, which builds the configured ad objects and modules by reflection, initializes them
 * and starts statistics. The activity whose class name matches s_sdk_game_activity is remembered
 * and, on the next main-loop turn, handed to ULAdvManager, to each module and, if enabled, to the
 * module-check panel. When that activity is destroyed while finishing, ads and modules are
 * disposed and reset() clears the static state so a later activity starts the SDK again. All state
 * is static and is touched from lifecycle callbacks and main-looper posts.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.statistics.ULStatisticsConfig;
import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;

/**
 * sdk入口：按配置创建模块与广告对象并初始化，启动统计，把游戏主activity交给广告对象
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";

    /**
     * Null before the game activity is created and again after any destroy of it.
     */
    private static Activity gameActivity;
    /**
     * Guards start() so that only the first activity created after a reset starts the SDK.
     */
    private static boolean started = false;
    /**
     * Modules in a_sdk_modules order. Entries whose creation failed are absent.
     */
    private static final ArrayList<ULModuleBase> modules = new ArrayList<>();

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * Application创建时调用：登记activity生命周期，第一个activity创建时启动sdk
     */
    public static void onApplicationCreate(Application application) {
        // Clears state left in the process by an earlier Application, including every event
        // listener, before registering callbacks.
        reset();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs for every activity. After the first call, start() returns at once.
                start(activity.getApplication());
                // The empty default matches no class name, so without this key no activity becomes
                // the game activity.
                String gameActivityName = ULTool.getMergeJsonConfigString("s_sdk_game_activity", "");
                if (activity.getClass().getName().equals(gameActivityName)) {
                    ULLog.i(TAG, "游戏主activity创建:" + gameActivityName);
                    gameActivity = activity;
                    //等游戏的onCreate（setContentView）完成后再交给广告对象，广告视图加在游戏界面之上
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Ad objects are notified before modules, and both are notified before
                            // the panel is shown.
                            ULAdvManager.receiveMainActivityCreate();
                            for (ULModuleBase module : modules) {
                                module.receiveMainActivityCreate();
                            }
                            //配置打开模块检查时，在游戏界面上显示模块检查面板
                            if (ULTool.getMergeJsonConfigInt("i_sdk_module_check_open", 0) == 1) {
                                // The panel receives the same module list that the SDK
                                // initialized.
                                MCULManager.showModuleCheck(activity, modules);
                            }
                        }
                    });
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destruction of any activity other than the game activity is ignored.
                if (activity != gameActivity) {
                    return;
                }
                // Cleared on every destroy, including recreation after a configuration change. The
                // new instance is caught again by onActivityCreated, and because started is still
                // true only the hand-off repeats.
                gameActivity = null;
                // isFinishing separates a real exit from recreation. Only a real exit releases the
                // SDK.
                if (activity.isFinishing()) {
                    //游戏退出，释放各模块
                    ULLog.i(TAG, "游戏主activity结束，释放sdk");
                    // Pending ad reloads are cancelled and the ad objects disposed before the
                    // modules.
                    ULAdvManager.dispose();
                    for (ULModuleBase module : modules) {
                        module.onDisposeModule();
                    }
                    // Also unsets started, so the next activity created starts everything afresh.
                    reset();
                }
            }
        });
    }

    /**
     * 启动sdk：创建配置中的广告对象与模块，初始化模块，启动统计
     */
    private static void start(Application application) {
        if (started) {
            return;
        }
        started = true;
        ULLog.i(TAG, "start: sdk版本号为：" + ULConfig.getSdkVersion());
        // Every setting used below, for ads, modules and statistics, comes from this one config
        // object.
        JsonObject config = ULTool.getMergeJsonObjectByCopAndConfig();
        // Each entry has an s_class and an a_params array, and one object is created per param. A
        // class listed with two params yields two ad objects.
        JsonValue advObjects = config.get("a_sdk_adv_objects");
        if (advObjects != null) {
            for (JsonValue item : advObjects.asArray()) {
                String className = ULTool.GetJsonVal(item.asObject(), "s_class", "");
                // Each entry must have an a_params array, because only the construction inside the
                // loop is guarded.
                for (JsonValue param : item.asObject().get("a_params").asArray()) {
                    try {
                        // The class needs a public constructor taking the param string. Any
                        // failure, such as a missing class, wrong type or constructor exception,
                        // is logged and that param is skipped.
                        ULAdvObjectBase advObject = (ULAdvObjectBase) Class.forName(className)
                                .getConstructor(String.class).newInstance(param.asString());
                        ULAdvManager.addAdvObject(advObject);
                    } catch (Exception e) {
                        ULLog.e(TAG, "创建广告对象失败:" + className + "," + param + "," + e);
                    }
                }
            }
        }
        JsonValue moduleNames = config.get("a_sdk_modules");
        if (moduleNames != null) {
            for (JsonValue name : moduleNames.asArray()) {
                try {
                    // Modules need a public no-argument constructor. A failure is logged and only
                    // that module is left out.
                    modules.add((ULModuleBase) Class.forName(name.asString()).newInstance());
                } catch (Exception e) {
                    ULLog.e(TAG, "创建模块失败:" + name + "," + e);
                }
            }
        }
        // Order of setup: the close-ad listener, then module init, then ad object init, then
        // statistics.
        ULAdvManager.addListener();
        for (ULModuleBase module : modules) {
            module.onInitModule();
        }
        // The ad objects come from the advKey map, so iteration order is HashMap order, not config
        // order.
        for (ULAdvObjectBase advObject : ULAdvManager.getAllAdvObjects()) {
            advObject.onInitModule();
        }
        startStatistics(application, config);
    }

    /**
     * Missing keys keep ULStatisticsConfig's own defaults for the period and data version. The URL
     * defaults to empty and logging to off.
     */
    private static void startStatistics(Application application, JsonObject config) {
        ULStatisticsConfig statisticsConfig = new ULStatisticsConfig();
        statisticsConfig.setUploadUrl(ULTool.GetJsonVal(config, "s_sdk_statistics_upload_url", ""));
        statisticsConfig.setTimerLoopTime(ULTool.GetJsonValInt(config, "i_sdk_statistics_timer_loop_time", statisticsConfig.getTimerLoopTime()));
        statisticsConfig.setMegaDataVersion(ULTool.GetJsonValInt(config, "i_sdk_statistics_mega_data_version", statisticsConfig.getMegaDataVersion()));
        statisticsConfig.setLogOpen(ULTool.GetJsonValBoolean(config, "b_sdk_statistics_log_open", false));
        ULStatisticsManager.getInstance().init(application, statisticsConfig);
    }

    /**
     * 清除上一次启动的状态（游戏退出后或进程内重新创建Application时）
     */
    private static void reset() {
        // Unsets started and drops the game activity, modules, ad registry and all event
        // listeners.
        started = false;
        gameActivity = null;
        modules.clear();
        ULAdvManager.clear();
        ULEventDispatcher.getInstance().eventsMap.clear();
    }
}
