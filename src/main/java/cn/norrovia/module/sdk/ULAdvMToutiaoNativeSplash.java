/*
 * Shows a native ad as the splash screen. showAdv starts a 3-second request timer and asks the
 * shared native manager for an ad item, and the load callback and the timer thread race through
 * stopTimer so that only one outcome, show or skip, is reported. On success it overlays an
 * orientation-specific layout on the splash activity, fills in the ad content, runs a 5-second
 * countdown and reports open, show and success lifecycle events. The countdown ending or a tap on
 * the skip text ends the splash through calcCanJump. Clicks are reported both by the view listener
 * and by an event listener registered in initAdv, which reads the shared fields returnData and
 * splashShowData.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.eclipsesource.json.JsonObject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ULAdvMToutiaoNativeSplash extends ULAdvMToutiaoNativeBase {
    private static final String TAG = ULAdvMToutiaoNativeSplash.class.getSimpleName();
    /**
     * Seconds left on the visible countdown; set to 5 on each show and again when the countdown
     * reaches zero.
     */
    private int countdownSeconds = 5;
    /**
     * Non-null only while a request is pending; stopTimer clears this timer and its task, and a
     * null value means the request outcome was already handled.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;
    private ULAdvNativeManager nativeManager;
    private TextView textView;
    /**
     * Ad fields built in showSplashView and sent with every click report.
     */
    private JsonObject returnData;
    /**
     * Request data saved on load success so the event-based click listener can answer the same
     * request.
     */
    private JsonObject splashShowData;

    private String title = "";
    private String desc = "";
    private String url = "";
    private String targetTitle = "";

    public ULAdvMToutiaoNativeSplash(String param) {
        // The third argument joins the class name and param, e.g. param "a1" gives
        // "ULAdvMToutiaoNativeSplash_a1".
        super(param, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvMToutiaoNativeSplash.class.getSimpleName(), "_", param));
    }

    @Override
    public void receiveInitState(final boolean initState) {
        // The state is stored even when false, because showAdv reports a skip when the SDK is not
        // initialised.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void initAdv() {
        setPreLoadState(1);
        nativeManager = ULAdvMToutiao.getNativeManager();
        // Bind the item provider only if none exists for this arg, so repeated init keeps the
        // first binding; the provider builds a ULAdvMToutiaoNativeItem for each request.
        if (nativeManager.getProviderByParam(getArg()) == null) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(final Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvMToutiaoNativeItem(activity, param, callBack);
                }
            });
        }
        addListener();
    }

    @Override
    public void onDisposeModule() {

    }

    private void addListener() {
        // Uses priority -1, and stopImmediatePropagation keeps later listeners from handling the
        // same click. The report uses splashShowData and returnData from the most recent show.
        ULEventDispatcher.getInstance().addEventListener("eventOnToutiaoNativeSplashClick", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                ULLog.i(TAG, "点击");
                ULAdvManager.responseClickNativeAdvResult(splashShowData, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", returnData, splashShowData);
            }
        });
    }

    @Override
    protected void receiveSetVersion() {
    }

    /**
     * 展示广告
     */
    @Override
    public void showAdv(final JsonObject data) {

        // Without a splash activity it returns without any lifecycle event, unlike the
        // uninitialised case below, which reports a skip.
        if (ULSplashActivity.splashActivity == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", data);
            return;
        }
        // The timer starts before the request, so a load slower than 3 s ends as a skip.
        startSplashRequestTimer(data);
        //获取开屏广告数据
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        nativeManager.getAdvItem(ULSplashActivity.splashActivity, getArg(), data, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(final JsonObject data, String param, ULAdvNativeResponseDataItem adItem) {
                ULLog.i(TAG, "onLoadSuccess:" + param);
                // Saved before the activity check, so the data is kept even when the splash
                // activity is gone.
                splashShowData = data;
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getArg()));
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // stopTimer returns true only if the timer has not fired yet; if it already fired,
                // a skip was reported and this late ad is dropped.
                if (stopTimer()) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    setOpened(true);
                    showSplashView(ULSplashActivity.splashActivity, adItem, data);
                }
            }

            @Override
            public void onLoadFailed(final JsonObject data, String param, String errorMsg) {
                ULLog.e(TAG, "onLoadFailed:" + errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getArg(), errorMsg));
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // The same race applies to failure: the skip is reported here only if the timer
                // has not already reported one.
                if (stopTimer()) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errorMsg, data);
                }
            }
        });
    }

    private void startSplashRequestTimer(final JsonObject data) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // Runs on the Timer thread; if a load callback already stopped the timer it does
                // nothing, otherwise the skip is posted to the main looper.
                if (!stopTimer()) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ULAdvManager.onAdvObjectLifeCycleSkip(ULAdvMToutiaoNativeSplash.this.getAdvKey(), "request time is too lang", data);
                    }
                });
            }
        };
        // Delay 3000 ms, period 1 ms. Either the first run or an earlier load callback cancels the
        // timer, so the task does not repeat.
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }

    /**
     * 取消请求定时，由加载回调与定时线程中先到的一方取消，已取消时返回false
     */
    private synchronized boolean stopTimer() {
        // Synchronized because the Timer thread and the main-thread load callbacks both call this,
        // which keeps the check and clear atomic.
        if (splashRequestTimer == null) {
            return false;
        }
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }

    private void showSplashView(Activity activity, final ULAdvNativeResponseDataItem adItem, final JsonObject data) {
        // The response is cast to GMNativeAd, so the item must wrap one.
        GMNativeAd ad = (GMNativeAd) adItem.getResponse();
        ULLog.i(TAG, "native item:\ntitle=" + ad.getTitle() +
                "\ndesc=" + ad.getDescription() +
                "\nicon=" + ad.getIconUrl() +
                "\nimage=" + ad.getImageUrl() +
                "\nsource=" + ad.getSource() +
                "\naction=" + ad.getActionText() +
                "\ninterType=" + ad.getInteractionType());

        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Any orientation other than "landscape", including a missing value, picks the portrait
        // layout.
        String screen_orientation = ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "screen_orientation", "");
        String layoutName = "ul_native_splash_layout_portrait";
        if ("landscape".equals(screen_orientation)) {
            layoutName = "ul_native_splash_layout_landscape";
        }
        View view = inflater.inflate(CPResourceUtil.getLayoutId(activity, layoutName), null);
        // Overlays the ad full screen on top of the splash activity's existing content.
        activity.addContentView(view, lp);
        textView = view.findViewById(CPResourceUtil.getId(activity, "ul_native_time_text"));
        // Both the counter and its text reset here, so a second show restarts from 5.
        countdownSeconds = 5;
        textView.setText("5s");
        scheduleCountdown();
        TextView skipText = view.findViewById(CPResourceUtil.getId(activity, "ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the countdown so it cannot also end the splash after the skip.
                ScheduledManager.getInstance().cancel("scheduleCountdown");
                onNativeSplashAdDismissedDelay();
            }
        });
        RelativeLayout contentLayout = view.findViewById(CPResourceUtil.getId(activity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE); //有了原生广告，则展示布局内容部分
        ImageView logoImg = view.findViewById(CPResourceUtil.getId(activity, "ul_native_logo_image"));
        // The same URL feeds the logo image and the returned data.
        url = getUrl(ad);
        Glide.with(activity).load(getUrl(ad)).into(logoImg);
        TextView title = view.findViewById(CPResourceUtil.getId(activity, "ul_native_title"));
        this.title = getTitle(ad);
        title.setText(this.title);
        TextView desc = view.findViewById(CPResourceUtil.getId(activity, "ul_native_desc"));
        this.desc = getDesc(ad);
        desc.setText(this.desc);
        targetTitle = getTargetTitle(ad);
        String adSource = getAdSource(ad);
        // Looked up through the activity, whose content now includes the inflated view. An empty
        // or null source leaves the text at its layout default.
        TextView sourceTxt = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_ad_source"));
        if (adSource != null && !"".equals(adSource)) {
            sourceTxt.setText(adSource);
            sourceTxt.setVisibility(View.VISIBLE);
        }
        ULSplashActivity.setSplashShown(true);
        returnData = new JsonObject();
        returnData.set("title", this.title);
        returnData.set("desc", this.desc);
        returnData.set("url", url);
        returnData.set("targetTitle", targetTitle);
        returnData.set("adSource", adSource);

        // 可以被点击的view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adItem.onClick();
                ULAdvManager.responseClickNativeAdvResult(data, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", returnData, data);
            }
        });
        // When isModuleCheck is set, returnData goes to dispatchFailMsgToMc instead of the open,
        // show and success reports.
        if (ULTool.GetJsonValBoolean(data, "isModuleCheck", false)) {
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", returnData.toString());
        } else {
            ULAdvManager.responseOpenNativeAdvResult(data, getAdvType(), 1, "加载原生广告数据成功", returnData);
            ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", data);
            ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", returnData, data);
        }
    }

    private void scheduleCountdown() {
        // Cancel any pending tick first so two countdown chains never run together.
        ScheduledManager.getInstance().cancel("scheduleCountdown");
        // Each one-second trigger schedules the next one, so from 5 the ticks show 4s, 3s, 2s, 1s
        // and 0s, and the fifth tick ends the splash.
        SimpleTrigger mTrigger = new SimpleTrigger("scheduleCountdown", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(final Trigger trigger) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, because the scheduler job may run elsewhere and
                        // views must be updated on the main thread.
                        countdownSeconds = countdownSeconds - 1;
                        textView.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            scheduleCountdown();
                        } else {
                            countdownSeconds = 5;
                            // At zero the counter resets to 5, but while the splash activity is
                            // paused the countdown does not end it.
                            if (!ULSplashActivity.isPaused()) {
                                onNativeSplashAdDismissed();
                            }
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
        ScheduledManager.getInstance().schedule(mTrigger);
    }

    public void onNativeSplashAdDismissed() {
        // Passes true to ULSplashActivity.calcCanJump, which decides whether the splash can move
        // on.
        ULSplashActivity.calcCanJump(true);
    }

    private void onNativeSplashAdDismissedDelay() {
        // Marks the ad as no longer opened before the delayed dismiss. Cancelling the same-named
        // trigger means repeated skip taps leave only one dismiss pending, 200 ms later.
        setOpened(false);
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        SimpleTrigger mTrigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new Job() {
            @Override
            public void execute(final Trigger trigger) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
        ScheduledManager.getInstance().schedule(mTrigger);
    }

}
