/*
 * The base for one ad slot, identified by advKey and carrying its type and the param it was
 * created with. Subclasses implement init, loading, showing and closing, while the base keeps
 * preload state and schedules retries on a main-looper Handler. The retry delay grows with
 * ULAdvManager's failure count for the advKey. preLoadAdv cancels any pending retry, marks the
 * slot as loading and reports a request before calling loadAdv. reLoadAdv queues a later
 * preLoadAdv, and cancelReLoad removes it when the manager disposes the slot. The base also posts
 * video start and complete records to statistics.
 */
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.statistics.ULStatisticsManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 广告对象基类：一个广告位（平台 + 类型 + 参数）
 */
public abstract class ULAdvObjectBase extends ULModuleBase {
    private static final String TAG = "ULAdvObjectBase";
    //统计事件id：视频开始播放、视频播放完成
    public static final String STATISTICS_VIDEO_PLAY_START = "4";
    public static final String STATISTICS_VIDEO_PLAY_COMPLETE = "5";
    //加载失败后重新加载的间隔（毫秒），随失败次数增加
    private static final long RELOAD_DELAY = 5000;
    private static final int RELOAD_MAX_TIMES = 6;

    private final String arg;
    private final String advType;
    private final String advKey;
    private JsonObject showData;
    private boolean opened = false;
    private String statisticsAdvertiser = "";
    /**
     * Defaults to advType. setStatisticsType changes only what statistics records send.
     */
    private String statisticsType;

    //所属平台是否初始化成功
    protected boolean initState = false;
    //广告位是否已初始化
    protected boolean isInit = false;
    //预加载状态：1 就绪，2 加载中，3 失败
    protected int preLoadState = 0;
    protected String onLoadFailMsg = "";

    /**
     * Bound to the main looper, so retries run on the main thread whichever thread calls
     * reLoadAdv.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reLoadRunnable = new Runnable() {
        @Override
        public void run() {
            preLoadAdv();
        }
    };

    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
        this.statisticsType = advType;
    }

    public String getArg() {
        return arg;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    public JsonObject getShowData() {
        return showData;
    }

    public void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setPreLoadState(int preLoadState) {
        this.preLoadState = preLoadState;
    }

    public void setStatisticsAdvertiser(String statisticsAdvertiser) {
        this.statisticsAdvertiser = statisticsAdvertiser;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    /**
     * 平台初始化结果
     */
    public void receiveMainClassInitState(boolean state) {
        receiveInitState(state);
    }

    /**
     * 预加载：置为加载中再加载
     */
    protected void preLoadAdv() {
        // A load in progress (state 2) is not restarted. Any other state proceeds, including 0
        // before the first load.
        if (preLoadState == 2) {
            return;
        }
        // Drops a queued retry so that a direct preload and a retry do not both load.
        handler.removeCallbacks(reLoadRunnable);
        // Set before loadAdv, so a nested preload call during loading returns early.
        setPreLoadState(2);
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        loadAdv();
    }

    /**
     * 加载失败后稍后重新加载
     */
    protected void reLoadAdv() {
        // 0 failures give 5000 ms, 3 give 15000 ms, and 10 are capped at 6, giving 30000 ms.
        int times = Math.min(ULAdvManager.getAdvFailCount(getAdvKey()), RELOAD_MAX_TIMES);
        long delay = RELOAD_DELAY * Math.max(times, 1);
        ULLog.i(TAG, getAdvKey() + " " + delay + "ms后重新加载");
        // Replaces any queued retry, so at most one is pending.
        handler.removeCallbacks(reLoadRunnable);
        handler.postDelayed(reLoadRunnable, delay);
    }

    /**
     * 跳过本次展示
     */
    protected void advSkip(JsonObject data, String msg) {
        ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), msg, data);
    }

    /**
     * 把信息发给模块检查面板
     */
    protected void dispatchFailMsgToMc(String eventName, String msg) {
        JsonObject data = new JsonObject();
        data.set("advKey", getAdvKey());
        data.set("msg", msg == null ? "" : msg);
        // The record carries the advKey and msg, and a null msg becomes empty.
        ULEventDispatcher.getInstance().dispatchEventWith(eventName, data);
    }

    protected void statisticVideoPlayStart() {
        // Sends [4, advertiser, statistics type, param]. The advertiser stays empty until
        // setStatisticsAdvertiser is called.
        ULStatisticsManager.getInstance().postData(new String[]{STATISTICS_VIDEO_PLAY_START, statisticsAdvertiser, statisticsType, getArg()});
    }

    protected void statisticVideoPlayComplete() {
        ULStatisticsManager.getInstance().postData(new String[]{STATISTICS_VIDEO_PLAY_COMPLETE, statisticsAdvertiser, statisticsType, getArg()});
    }

    public abstract void receiveInitState(boolean state);

    protected abstract void initAdv();

    protected abstract void loadAdv();

    protected abstract void receiveSetVersion();

    protected abstract void receiveMainActivityCreate();

    /**
     * 所属广告平台的类名
     */
    public abstract String getMainClassName();

    public abstract void showAdv(JsonObject data);

    public abstract void closeAdv(JsonValue data);

    /**
     * 从管理器移除时取消待执行的重新加载
     */
    void cancelReLoad() {
        // Package-private; ULAdvManager.dispose calls it before onDisposeModule.
        handler.removeCallbacks(reLoadRunnable);
    }
}
