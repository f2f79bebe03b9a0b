/*
 * Adapts a bytedance mediation full-screen video ad (GMFullVideoAd) into an interstitial-video ad
 * object driven by ULAdvManager. initAdv runs once, and only after a game activity exists and
 * initState is true; it builds the config, load and display callbacks and starts the first
 * preload. loadAdv loads straight away if the SDK config is ready; otherwise it registers
 * mSettingConfigCallback, which preloads again on configLoad. Callbacks keep preLoadState current
 * (1 loaded, 3 failed) and report lifecycle events to ULAdvManager. showAdv shows only a loaded
 * ad, and closing or failing starts the next preload or reload.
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
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoInterVideo extends ULAdvObjectBase {

    private static final String TAG = ULAdvMToutiaoInterVideo.class.getSimpleName();
    private GMFullVideoAd mGMFullVideoAd;
    private GMFullVideoAdListener mGMFullVideoAdListener;
    private GMFullVideoAdLoadCallback mGMFullVideoAdLoadCallback;
    private GMSettingConfigCallback mSettingConfigCallback;
    /**
     * Set once in initAdv and passed to the slot builder in loadFullVideoAd.
     */
    private int orientation;//视频的方向


    public ULAdvMToutiaoInterVideo(String arg) {
        // Third argument joins class name, underscore and arg, so arg "123" gives
        // "ULAdvMToutiaoInterVideo_123".
        super(arg, ULAdvManager.typeExp.interVideo.name(), String.format("%s%s%s", ULAdvMToutiaoInterVideo.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
        setStatisticsType(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    protected void receiveSetVersion() {
        // Repeat calls are harmless because initAdv returns early once isInit is true.
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void initAdv() {
        // The three guards run in this order and isInit is set only after the first two pass, so
        // an early call (no activity yet, or initState false) can succeed later through
        // receiveInitState or receiveSetVersion.
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        isInit = true;

        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        // 1 竖屏，2 横屏
        if (ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "portrait").equals("portrait")) {
            orientation = 1;
        } else {
            // Any value other than exactly "portrait", for example "landscape", selects 2; a
            // missing key counts as portrait.
            orientation = 2;
        }

        //  在观察者中做初始化和数据加载
        mSettingConfigCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                ULLog.i(TAG, "configLoad");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "configLoad", getArg()));
                // The config has arrived, so the preload is started again.
                preLoadAdv();
            }
        };
        // 创建广告加载回调监听器
        mGMFullVideoAdLoadCallback = new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError loadError) {
                String errMsg = ULAdvMToutiao.getErrMsg(loadError);
                ULLog.e(TAG, "onFullVideoLoadFail:" + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullVideoLoadFail", getArg(), errMsg));
                // Kept so showAdv can report this message when it refuses to show while
                // preLoadState is 3.
                onLoadFailMsg = errMsg;
                // State 3 marks the load as failed; showAdv rejects shows until a later load sets
                // 1.
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errMsg);
                reLoadAdv();
            }

            @Override
            public void onFullVideoAdLoad() {
                ULLog.i(TAG, "onFullVideoAdLoad:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullVideoAdLoad", getArg()));
                // State 1 is set both here and on caching, and showAdv lets any state other than 2
                // or 3 through.
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onFullVideoCached() {
                ULLog.i(TAG, "onFullVideoCached:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullVideoCached", getArg()));
                setPreLoadState(1);
            }
        };
        // 创建广告展示回调监听器
        mGMFullVideoAdListener = new GMFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                ULLog.i(TAG, "onFullVideoAdShow:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullVideoAdShow", getArg()));
                // Game sound stays paused while the ad is on screen; it is resumed on close, show
                // failure or video error.
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                // Show and success are both reported at display time, since this slot grants no
                // reward.
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onFullVideoAdShowFail(AdError adError) {
                String errMsg = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG, "onFullVideoAdShowFail:" + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onFullVideoAdShowFail", errMsg, getArg()));
                ULAdvManager.resumeSound();
                // Undoes the setOpened(true) made in showAdv before the show was attempted.
                setOpened(false);

                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", errMsg);
                setPreLoadState(3);
                reLoadAdv();
                advSkip(getShowData(), errMsg);
            }

            @Override
            public void onFullVideoAdClick() {
                ULLog.i(TAG, "onFullVideoAdClick:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullVideoAdClick", getArg()));
                // clicked is reset in showAdv, so only the first click of each show is reported.
                if (clicked) {
                    return;
                }
                clicked = true;
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
            }

            @Override
            public void onFullVideoAdClosed() {
                ULLog.i(TAG, "onFullVideoAdClosed:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullVideoAdClosed", getArg()));

                ULAdvManager.resumeSound();
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // Loads the next ad as soon as this one closes so a later showAdv finds it ready.
                preLoadAdv();
            }

            @Override
            public void onVideoComplete() {
                ULLog.i(TAG, "onVideoComplete:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoComplete", getArg()));
            }

            @Override
            public void onVideoError() {
                ULLog.e(TAG, "onVideoError:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoError", getArg()));
                // A playback error is treated like a failed show: sound resumed, failure and skip
                // reported, state set to 3, then a reload.
                ULAdvManager.resumeSound();
                setOpened(false);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "play error");
                advSkip(getShowData(), "play error");
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onSkippedVideo() {
                ULLog.i(TAG, "onSkippedVideo:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onSkippedVideo", getArg()));
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
            }
        };
        preLoadAdv();
    }

    /**
     * Per-show flag read by onFullVideoAdClick and cleared in showAdv.
     */
    private boolean clicked = false;

    @Override
    protected void loadAdv() {
        // When the mediation config is already loaded, the ad is requested directly.
        if (GMMediationAdSdk.configLoadSuccess()) {
            ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
            loadFullVideoAd();
        } else {
            ULLog.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // Marked failed while the config is pending; the configLoad callback then starts the
            // preload.
            setPreLoadState(3);
            //加载配置，直接在configLoad中加载广告
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    private void loadFullVideoAd() {
        //GMFullVideoAdLoadCallback  监听广告加载的状态
        //GMFullVideoAdListener 监听广告的展示状态
        mGMFullVideoAd = new GMFullVideoAd(NorroViaManager.getGameActivity(), getArg());
        // The display listener is attached before loadAd so show callbacks for this instance reach
        // mGMFullVideoAdListener.
        mGMFullVideoAd.setFullVideoAdListener(mGMFullVideoAdListener);
        GMAdSlotFullVideo.Builder builder = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setRewardName("金币") // 奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()))//用户id
                .setDownloadType(1)//下载类广告的下载方式
                .setOrientation(orientation); //期望视频的播放方向：1 竖屏，2 横屏

        // The outcome arrives on mGMFullVideoAdLoadCallback, which sets preLoadState to 1 or 3.
        mGMFullVideoAd.loadAd(builder.build(), mGMFullVideoAdLoadCallback);
    }

    @Override
    public String getMainClassName() {
        // Ties this slot to the ULAdvMToutiao module by its simple class name.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject data) {
        // Checks run in order: not initialised, state 2 (loading), state 3 (failed), then ad
        // readiness; each rejection sends the failure event and advSkip.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(data, "adv not init");
            return;
        }
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(data, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // Opened state, show data and the click flag are set before showFullAd because the display
        // callbacks read getShowData() and clicked.
        setOpened(true);
        setShowData(data);
        clicked = false;
        // isReady catches an ad that is missing or not ready even when preLoadState did not reject
        // the show.
        if (mGMFullVideoAd != null && mGMFullVideoAd.isReady()) {
            mGMFullVideoAd.showFullAd(NorroViaManager.getGameActivity());
        } else {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告未加载就绪");
            advSkip(data, "adv not ready");
            // A fresh preload is started so the next showAdv has a chance to succeed.
            preLoadAdv();
        }
    }


    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public void receiveInitState(boolean initState) {
        this.initState = initState;
        // initAdv runs only when the state becomes true; a false value just blocks later init
        // calls.
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Stops a pending config callback from triggering a load, then releases the ad and clears
        // the reference.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (mGMFullVideoAd != null) {
            mGMFullVideoAd.destroy();
            mGMFullVideoAd = null;
        }
    }

    /**
     * This slot supplies no channel info, RPC or JSON API results; all three return null.
     */
    @Override
    public JsonObject onResultChannelInfo(JsonObject data) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String data) {
        return null;
    }

    @Override
    public String onJsonAPI(String data) {
        return null;
    }
}
