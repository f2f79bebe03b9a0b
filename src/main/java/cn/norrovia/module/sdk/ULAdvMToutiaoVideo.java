/*
 * Wraps a mediated rewarded-video ad unit, identified by the constructor's arg, behind the
 * ULAdvObjectBase lifecycle used by ULAdvManager. initAdv runs only after receiveInitState(true)
 * and only with a game activity present. It builds three listeners once and starts preloading.
 * loadAdv either loads immediately or waits for the mediation config callback. Load callbacks move
 * preLoadState to 1 (cached) or 3 (failed), and showAdv plays the ad only outside states 2 and 3.
 * The per-show flags completed, clicked and closed are reset in showAdv and decide whether closing
 * reports success or failure to ULAdvManager.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULTool;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 激励视频广告
 */
public class ULAdvMToutiaoVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdvMToutiaoVideo.class.getSimpleName();
    /**
     * Set by onVideoComplete or onRewardVerify; read on close to choose between the success and
     * the failure report.
     */
    private boolean completed = false;
    /**
     * Limits click reporting to the first onRewardClick of each show.
     */
    private boolean clicked = false;
    /**
     * Guards against a repeated close callback, so success or failure, close and the next preload
     * are each triggered once per show.
     */
    private boolean closed = false;
    private GMRewardedAdLoadCallback mAdLoadCallback;
    /**
     * Recreated on every loadVideoAd call and released in onDisposeModule; showAdv checks it for
     * null and isReady before showing.
     */
    private GMRewardAd mRewardAd;
    private GMRewardedAdListener mAdListener;
    private GMSettingConfigCallback mSettingConfigCallback;
    /**
     * 1 when the configured screen_orientation is "portrait", 2 for any other value; passed to the
     * ad slot.
     */
    private int orientation;

    public ULAdvMToutiaoVideo(String arg) {
        // The third argument joins class name and arg, e.g. arg "123" gives
        // "ULAdvMToutiaoVideo_123".
        super(arg, ULAdvManager.typeExp.video.name(), String.format("%s%s%s", ULAdvMToutiaoVideo.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
    }

    @Override
    public String onJsonRpcCall(String param) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject param) {
        return null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    protected void initAdv() {
        // Initialisation needs an activity, a positive init state and no earlier run, so repeated
        // calls from receiveInitState and receiveSetVersion are ignored.
        if (NorroViaManager.getGameActivity() == null) return;
        if (!initState) return;
        if (isInit) return;
        // Set before the listeners are built, so a second call returns early instead of replacing
        // them.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        // With "portrait" given as the fallback, a missing key yields orientation 1.
        String orien = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "portrait");
        if (orien.equals("portrait")) orientation = 1;
        else orientation = 2;

        // Used only when loadAdv finds no mediation config; once the config arrives, preloading is
        // restarted.
        mSettingConfigCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                //配置加载完成的回调
                ULLog.i(TAG, "configLoad");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "configLoad", getArg()));
                preLoadAdv();
            }
        };
        // A failed load marks state 3, counts the failure and calls reLoadAdv. Only
        // onRewardVideoCached marks state 1; onRewardVideoAdLoad only logs, since the video is not
        // cached yet.
        mAdLoadCallback = new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                String err = ULAdvMToutiao.getErrMsg(adError);
                ULLog.e(TAG, "onRewardVideoLoadFail:" + err);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onError", getArg(), err));
                // Kept so that a showAdv call made while in state 3 reports this load error.
                onLoadFailMsg = err;
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), err);
                reLoadAdv();
            }

            @Override
            public void onRewardVideoAdLoad() {
                //视频广告素材加载完毕，在视频缓存之前回调
                ULLog.i(TAG, "onRewardVideoAdLoad:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardVideoAdLoad", getArg()));
            }

            @Override
            public void onRewardVideoCached() {
                //激励视频缓存成功，广告数据和视频均就绪，此时可以拉起广告
                ULLog.i(TAG, "onRewardVideoCached:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardVideoCached", getArg()));
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }
        };
        // Playback listener; sound is paused on show and resumed on every exit path: show failure,
        // video error and close.
        mAdListener = new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                ULLog.i(TAG, "onRewardedAdShow:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardedAdShow", getArg()));
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                statisticVideoPlayStart();
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                String err = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG, "onRewardedAdShowFail:" + err);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onRewardedAdShowFail", err, getArg()));
                ULAdvManager.resumeSound();
                setOpened(false);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", err);
                setPreLoadState(3);
                reLoadAdv();
                advSkip(getShowData(), err);
            }

            @Override
            public void onRewardClick() {
                ULLog.i(TAG, "onRewardClick:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardClick", getArg()));
                // Later clicks during the same show are only logged.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onRewardedAdClosed() {
                ULLog.i(TAG, "onRewardedAdClosed:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardedAdClosed", getArg()));
                if (!closed) {
                    closed = true;
                    // A close without onVideoComplete or onRewardVerify counts as a failed play,
                    // so no reward success is reported.
                    if (!completed) {
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                    } else {
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                        statisticVideoPlayComplete();
                    }
                    ULAdvManager.resumeSound();
                    setOpened(false);
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                    // Starts loading the next ad right after a close, so the next showAdv can find
                    // state 1.
                    preLoadAdv();
                }

            }

            @Override
            public void onVideoComplete() {
                ULLog.i(TAG, "onVideoComplete:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoComplete", getArg()));
                // Marks the play as finished; either this or onRewardVerify is enough for a
                // successful close.
                completed = true;
            }

            @Override
            public void onVideoError() {
                ULLog.e(TAG, "onVideoError:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoError", getArg()));
                ULAdvManager.resumeSound();
                setOpened(false);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "play error");
                advSkip(getShowData(), "play error");
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                ULLog.i(TAG, "onRewardVerify:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onRewardVideoAdLoad", getArg()));
                completed = true;
            }

            @Override
            public void onSkippedVideo() {
                ULLog.i(TAG, "onSkippedVideo:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onSkippedVideo", getArg()));
            }
        };
        // The listeners are assigned above this call because loadVideoAd and the config callback
        // use them.
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // Without a loaded config, state 3 is set first, so a show attempted before configLoad
        // fails at once instead of calling into an unloaded ad.
        if (GMMediationAdSdk.configLoadSuccess()) {
            ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
            loadVideoAd();
        } else {
            ULLog.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            setPreLoadState(3);
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    private void loadVideoAd() {
        // A new ad object is bound to the current game activity and the unit id in arg on each
        // load.
        mRewardAd = new GMRewardAd(NorroViaManager.getGameActivity(), getArg());
        mRewardAd.setRewardAdListener(mAdListener);
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setMuted(true)//激励视频静音播放
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setRewardName("金币")//奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()))//用户id
                .setOrientation(orientation)//设置横竖屏
                .build();
        mRewardAd.loadAd(adSlot, mAdLoadCallback);
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    public String onJsonAPI(String arg) {
        return null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject showJson) {
        // A show before initAdv has run fails at once and reports the skip with the caller's
        // showJson.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            String err = "广告对象还未创建，初始化还未完成,无法展示广告";
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", err);
            advSkip(showJson, "adv not init");
            return;
        }
        // State 2 is reported as still loading; state 3 reuses the stored load error. Any other
        // state goes on to the actual show.
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            String err = "adv is loading";
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", err);
            advSkip(showJson, err);
            return;
        } else if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            String err = onLoadFailMsg;
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", err);
            advSkip(showJson, err);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        setOpened(true);
        setShowData(showJson);
        // Per-show flags are reset before showRewardAd, because its callbacks read and set them.
        clicked = false;
        completed = false;
        closed = false;
        // Even with a good preload state, the ad object must exist and report ready. Otherwise the
        // show fails and a new preload is started.
        if (mRewardAd != null && mRewardAd.isReady()) {
            mRewardAd.showRewardAd(NorroViaManager.getGameActivity());
        } else {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示:isReady=false");
            setOpened(false);
            String err = "广告未加载就绪";
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", err);
            advSkip(getShowData(), "adv not ready");
            preLoadAdv();

        }


    }

    @Override
    public void receiveInitState(boolean state) {
        // A false state is stored but does not undo an earlier initialisation.
        initState = state;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue arg) {

    }

    @Override
    public void onDisposeModule() {
        // The config callback is removed so that configLoad cannot start a preload after disposal.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (null != mRewardAd) {
            mRewardAd.destroy();
            // Cleared so that a later showAdv takes the not-ready path instead of using a
            // destroyed ad.
            mRewardAd = null;
        }
    }

    @Override
    protected void receiveMainActivityCreate() {

    }
}
