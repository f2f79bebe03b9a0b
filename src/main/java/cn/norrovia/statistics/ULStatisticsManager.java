/*
 * Entry point of the statistics library: a singleton that buffers events, tracks time in the
 * foreground and uploads batches. init must run first: it stores the static config, builds the
 * HTTP client, counts started activities to measure online time, and starts ULStatisticsService.
 * Until setServiceStart(true) is called, postData buffers rows in memory; postCacheData then
 * writes them to the database. requestPost encrypts and posts a batch, and on any failure hands it
 * to the service's write handler to be stored again.
 */
package cn.norrovia.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 数据统计管理器（统计库入口）
 */
public class ULStatisticsManager {

    private static final String TAG = "ULStatisticsManager";
    // 默认定时上报间隔（毫秒）
    protected static final int DEFAULT_TIMER_LOOP_TIME = 30 * 1000;

    /**
     * Created lazily under the class lock in getInstance; this one instance holds the context, the
     * client, the buffer and the timing state.
     */
    private static ULStatisticsManager instance;
    /**
     * Static and null until init runs, so getMegaDataVersion and getTimerLoopTime return the
     * defaults before then; requestPost reads the URL from it and needs init first.
     */
    private static ULStatisticsConfig config;
    // 统计服务是否已启动
    private static volatile boolean isServiceStart = false;

    /**
     * Set in init to the application context, which the lifecycle callbacks and the service start
     * both use.
     */
    private Context context;
    private OkHttpClient okHttpClient;
    // 服务启动前上报的数据，服务启动后写入数据库
    private final List<String[]> cacheDataList = new ArrayList<>();

    // 处于前台的Activity数
    private int startedActivityCount = 0;
    // 游戏启动时间
    private long gameStartTime;
    // 本次进入前台的时间
    private long foregroundTime;
    // 累计在线时长（毫秒）
    private long onLineTime;

    private ULStatisticsManager() {
    }

    public static synchronized ULStatisticsManager getInstance() {
        if (instance == null) {
            instance = new ULStatisticsManager();
        }
        return instance;
    }

    public static ULStatisticsConfig getConfig() {
        return config;
    }

    public static int getMegaDataVersion() {
        return config == null ? ULStatisticsDB.CURRENT_MEGADATA_VERSION : config.getMegaDataVersion();
    }

    public static int getTimerLoopTime() {
        return config == null ? DEFAULT_TIMER_LOOP_TIME : config.getTimerLoopTime();
    }

    public static void setServiceStart(boolean serviceStart) {
        // The flag is volatile, so postData running on another thread sees this write.
        isServiceStart = serviceStart;
    }

    /**
     * 初始化统计库：保存配置，监听前后台切换，启动统计服务
     */
    public void init(Context context, ULStatisticsConfig config) {
        // The application context must be an Application, because it is cast to register lifecycle
        // callbacks.
        this.context = context.getApplicationContext();
        ULStatisticsManager.config = config;
        ULStatisticsLog.setLogOpen(config.isLogOpen());
        ULStatisticsLog.logi(TAG, "init: uploadUrl=" + config.getUploadUrl() + ",timerLoopTime=" + config.getTimerLoopTime());
        okHttpClient = new OkHttpClient();
        // The first foreground period counts from init until the first activity start resets it.
        gameStartTime = System.currentTimeMillis();
        foregroundTime = gameStartTime;
        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old count, so only the first started activity, going
                // from 0 to 1, marks entry to the foreground.
                if (startedActivityCount++ == 0) {
                    foregroundTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: when the last started activity stops, the app is in the
                // background. Clamping to 0 covers stops with no counted start, such as activities
                // started before init.
                if (--startedActivityCount <= 0) {
                    startedActivityCount = 0;
                    //进入后台，保存在线时长，下次启动时上报
                    onLineTime += System.currentTimeMillis() - foregroundTime;
                    // Online time is saved in whole seconds, together with the game start time:
                    // 95500 ms is saved as "95".
                    ULStatisticsTool.saveOnLineTimeBySP(ULStatisticsManager.this.context, String.valueOf(onLineTime / 1000), String.valueOf(gameStartTime));
                    ULStatisticsLog.logi(TAG, "进入后台，在线时长(秒):" + onLineTime / 1000);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        this.context.startService(new Intent(this.context, ULStatisticsService.class));
    }

    /**
     * 上报数据：服务已启动时写入数据库，否则先缓存
     *
     * @param data 数据，第一项为事件id
     */
    public void postData(String[] data) {
        // The flag check and the buffering happen under the list's lock, so postData and
        // postCacheData never touch the list at the same time.
        synchronized (cacheDataList) {
            if (isServiceStart) {
                ULStatisticsTool.saveDataToDB(data);
            } else {
                cacheDataList.add(data);
            }
        }
    }

    /**
     * 将服务启动前缓存的数据写入数据库
     */
    protected void postCacheData() {
        // Buffered rows are written in arrival order, then the buffer is emptied.
        synchronized (cacheDataList) {
            for (String[] data : cacheDataList) {
                ULStatisticsTool.saveDataToDB(data);
            }
            cacheDataList.clear();
        }
    }

    /**
     * 组装一条上报数据：数据项 + 设备与应用信息
     */
    protected JsonObject assembleJsonData(String[] postDataArray) {
        // Each row item becomes one string in the data array, in order; the device and app fields
        // around it are recomputed on every call.
        JsonArray data = new JsonArray();
        for (String item : postDataArray) {
            data.add(item);
        }
        List<String> sign = ULStatisticsTool.getSignInfo(context, ULStatisticsTool.MD5);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("userId", ULStatisticsTool.getUserId(context));
        jsonObject.add("appName", ULStatisticsTool.getAppName(context));
        jsonObject.add("packageName", context.getPackageName());
        jsonObject.add("appVersion", ULStatisticsTool.getVersionName(context));
        // Only the first signature digest is sent; when there is none, an empty string is sent.
        jsonObject.add("sign", sign.isEmpty() ? "" : sign.get(0));
        jsonObject.add("sdkVersion", ULStatisticsTool.getSdkVersion());
        jsonObject.add("statisticsVersion", ULStatisticsTool.SDK_VERSION);
        jsonObject.add("megaDataVersion", getMegaDataVersion());
        jsonObject.add("deviceModel", ULStatisticsTool.getDeviceModel());
        jsonObject.add("deviceVersion", ULStatisticsTool.getDeviceVersion());
        jsonObject.add("time", String.valueOf(System.currentTimeMillis()));
        jsonObject.add("data", data);
        return jsonObject;
    }

    /**
     * 上报数据，失败时数据写回数据库
     *
     * @param upDataStr 待上报数据（json数组）
     */
    protected void requestPost(Context context, final String upDataStr) {
        // Without a network the batch is requeued at once and no request is made.
        if (!ULStatisticsTool.isNetworkAvailable(context)) {
            ULStatisticsLog.loge(TAG, "requestPost:网络不可用");
            saveUpDataToDB(upDataStr);
            return;
        }
        final String url = config.getUploadUrl();
        try {
            // The body is the encrypted batch sent as raw bytes. Encryption errors and bad-URL
            // errors land in the catch below and requeue the batch.
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), ULStatisticsTool.encryptUpDataStr(upDataStr));
            Request request = new Request.Builder().url(url).post(body).build();
            // enqueue runs the request off the calling thread, and the callbacks run on an OkHttp
            // worker thread; requeueing posts a message instead of writing directly.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ULStatisticsLog.loge(TAG, String.format("requestPost:onFailure:访问出错:url:%s,Exception:%s", url, e.getMessage()));
                    saveUpDataToDB(upDataStr);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ULStatisticsLog.logi(TAG, "requestPost:onResponse:code=" + response.code());
                    // Responses that are not successful requeue the batch too, and the response is
                    // closed in both cases to release the connection.
                    if (!response.isSuccessful()) {
                        saveUpDataToDB(upDataStr);
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            ULStatisticsLog.loge(TAG, "requestPost:上报出错:" + e.getMessage());
            saveUpDataToDB(upDataStr);
        }
    }

    /**
     * 上报失败的数据写回数据库
     */
    private void saveUpDataToDB(String upDataStr) {
        Handler writeHandler = ULStatisticsService.writeHandler;
        // When the service's handler is not set, the batch is not stored again.
        if (writeHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("upDataStr", upDataStr);
        msg.setData(bundle);
        // The service's write handler receives message code 0 with the batch under the key
        // "upDataStr".
        msg.what = 0;
        writeHandler.sendMessage(msg);
    }
}
