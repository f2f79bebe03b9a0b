/*
 * A static registry of ad objects, keyed both by platform class name and by advKey, plus a
 * per-advKey count of load failures used for reload back-off. Ad objects report each step of an ad
 * (request, show, success, fail, click, close, skip) through the onAdvObjectLifeCycle* methods,
 * which build one JSON record and dispatch it as eventAdvLifeCycleCallBack. Native-ad, click and
 * close results go out on their own events with code, msg and the caller's data under callData.
 * Games close an ad by dispatching eventCloseAdv, which the listener from addListener routes to
 * the ad object. clear() empties all three maps, and both reset and dispose() end in it.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告管理：保存各平台的广告对象，把广告的结果通过事件告诉游戏
 */
public class ULAdvManager {
    private static final String TAG = "ULAdvManager";

    /**
     * 广告生命周期回调事件，数据：advKey、advType、state、msg、showData、returnData
     */
    public static final String EVENT_ADV_LIFE_CYCLE = "eventAdvLifeCycleCallBack";
    public static final String EVENT_OPEN_NATIVE_ADV_RESULT = "eventOpenNativeAdvCallBack";
    public static final String EVENT_CLICK_NATIVE_ADV_RESULT = "eventClickNativeAdvCallBack";
    public static final String EVENT_CLOSE_ADV_RESULT = "eventCloseAdvCallBack";
    public static final String EVENT_CLOSE_ADV = "eventCloseAdv";
    public static final String EVENT_PAUSE_SOUND = "eventPauseSound";
    public static final String EVENT_RESUME_SOUND = "eventResumeSound";

    /**
     * A failure message for a video that was not played to the end.
     */
    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "视频未播放完成，无法获得奖励";

    /**
     * Ad type names. Only splash is compared in the shown code, when a skip is reported.
     */
    public enum typeExp {
        inter, interVideo, video, banner, splash
    }

    public enum oldTypeExp {
        interstitial, fullscreen
    }

    /**
     * 平台类名 -> 该平台的广告对象
     */
    public static final HashMap<String, ArrayList<ULAdvObjectBase>> mainName_2_advObjectList = new HashMap<>();
    /**
     * Maps advKey to ad object. A later object with the same advKey replaces the earlier one here
     * but stays in its platform list.
     */
    private static final HashMap<String, ULAdvObjectBase> advKey_2_advObject = new HashMap<>();
    /**
     * Load failures since the last success per advKey. An absent entry means zero.
     */
    private static final HashMap<String, Integer> advKey_2_failCount = new HashMap<>();

    /**
     * Registers the object under its platform, creating that platform's list on first use, and
     * under its advKey.
     */
    public static void addAdvObject(ULAdvObjectBase advObject) {
        ArrayList<ULAdvObjectBase> list = mainName_2_advObjectList.get(advObject.getMainClassName());
        if (list == null) {
            list = new ArrayList<>();
            mainName_2_advObjectList.put(advObject.getMainClassName(), list);
        }
        list.add(advObject);
        advKey_2_advObject.put(advObject.getAdvKey(), advObject);
    }

    public static ULAdvObjectBase getAdvObjectByAdvKey(String advKey) {
        return advKey_2_advObject.get(advKey);
    }

    public static ArrayList<ULAdvObjectBase> getAllAdvObjects() {
        // Returns a copy, so callers can iterate while the maps change. Order is HashMap order.
        return new ArrayList<>(advKey_2_advObject.values());
    }

    /**
     * 注册游戏关闭广告的事件：数据中的advKey为要关闭的广告
     */
    public static void addListener() {
        ULEventDispatcher.getInstance().addEventListener(EVENT_CLOSE_ADV, -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                // Data must be a JsonObject. A missing advKey is looked up as an empty key.
                JsonObject data = (JsonObject) event.data;
                ULAdvObjectBase advObject = getAdvObjectByAdvKey(data.getString("advKey", ""));
                if (advObject == null) {
                    // An unknown advKey is answered directly with code 0, and no ad object is
                    // called.
                    responseCloseAdvResult(data, 0, "该advKey无对应的广告对象");
                } else {
                    advObject.closeAdv(data);
                }
            }
        });
    }

    /**
     * 游戏主activity创建后通知广告对象
     */
    public static void receiveMainActivityCreate() {
        // Each object gets the activity notice first, then receiveSetVersion.
        for (ULAdvObjectBase advObject : getAllAdvObjects()) {
            advObject.receiveMainActivityCreate();
            advObject.receiveSetVersion();
        }
    }

    public static void dispose() {
        for (ULAdvObjectBase advObject : getAllAdvObjects()) {
            // Pending reloads are cancelled before disposal so that no reload runs on a disposed
            // object.
            advObject.cancelReLoad();
            advObject.onDisposeModule();
        }
        clear();
    }

    public static void clear() {
        mainName_2_advObjectList.clear();
        advKey_2_advObject.clear();
        advKey_2_failCount.clear();
    }

    public static void addAdvFailCount(String advKey) {
        // The first failure stores 1 and the second stores 2.
        advKey_2_failCount.put(advKey, getAdvFailCount(advKey) + 1);
    }

    public static int getAdvFailCount(String advKey) {
        Integer count = advKey_2_failCount.get(advKey);
        return count == null ? 0 : count;
    }

    public static void pauseSound() {
        // Pause and resume sound events carry no data.
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_PAUSE_SOUND, null);
    }

    public static void resumeSound() {
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_RESUME_SOUND, null);
    }

    public static void onAdvObjectLifeCycleRequest(String advKey) {
        onAdvObjectLifeCycle(advKey, "request", "", null, null);
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        // Success removes the failure count, so the next failure restarts the back-off at its
        // first step.
        advKey_2_failCount.remove(advKey);
        onAdvObjectLifeCycle(advKey, "requestSuccess", "", null, null);
    }

    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        onAdvObjectLifeCycle(advKey, "requestFailed", msg, null, null);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject showData) {
        onAdvObjectLifeCycle(advKey, "show", msg, null, showData);
    }

    public static void onAdvObjectLifeCycleSuccess(String advKey, String msg, JsonObject returnData, JsonObject showData) {
        onAdvObjectLifeCycle(advKey, "success", msg, returnData, showData);
    }

    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        onAdvObjectLifeCycle(advKey, "fail", msg, null, showData);
    }

    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject returnData, JsonObject showData) {
        onAdvObjectLifeCycle(advKey, "click", msg, returnData, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        onAdvObjectLifeCycle(advKey, "close", "关闭广告", null, showData);
    }

    public static void onAdvObjectLifeCycleSkip(String advKey, String msg, JsonObject showData) {
        onAdvObjectLifeCycle(advKey, "skip", msg, null, showData);
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        // Only a skipped splash ad lets ULSplashActivity continue. An unknown advKey changes
        // nothing there.
        if (advObject != null && typeExp.splash.name().equals(advObject.getAdvType())) {
            //开屏广告跳过，继续进入游戏
            ULSplashActivity.calcCanJump(true);
        }
    }

    private static void onAdvObjectLifeCycle(String advKey, String state, String msg, JsonObject returnData, JsonObject showData) {
        ULLog.i(TAG, "onAdvObjectLifeCycle:" + advKey + "," + state + "," + msg);
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        JsonObject data = new JsonObject();
        data.set("advKey", advKey);
        // An unknown advKey is still dispatched, with an empty advType.
        data.set("advType", advObject == null ? "" : advObject.getAdvType());
        data.set("state", state);
        // A null msg becomes empty. showData and returnData are added only when given.
        data.set("msg", msg == null ? "" : msg);
        if (showData != null) {
            data.set("showData", showData);
        }
        if (returnData != null) {
            data.set("returnData", returnData);
        }
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_ADV_LIFE_CYCLE, data);
    }

    /**
     * 原生广告数据返回给游戏
     */
    public static void responseOpenNativeAdvResult(JsonObject showData, String advType, int code, String msg, JsonObject returnData) {
        // With code 1, msg "ok" and showData S, the result is {code:1, msg:"ok", callData:S,
        // advType, returnData:{}}.
        JsonObject data = response(showData, code, msg);
        data.set("advType", advType);
        data.set("returnData", returnData == null ? new JsonObject() : returnData);
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_OPEN_NATIVE_ADV_RESULT, data);
    }

    public static void responseClickNativeAdvResult(JsonObject showData, int code, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_CLICK_NATIVE_ADV_RESULT, response(showData, code, msg));
    }

    public static void responseCloseAdvResult(JsonValue closeData, int code, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_CLOSE_ADV_RESULT, response(closeData, code, msg));
    }

    /**
     * Shared result shape for native and close results. callData is omitted when null.
     */
    private static JsonObject response(JsonValue callData, int code, String msg) {
        JsonObject data = new JsonObject();
        data.set("code", code);
        data.set("msg", msg);
        if (callData != null) {
            data.set("callData", callData);
        }
        return data;
    }
}
