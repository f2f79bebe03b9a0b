/*
 * Wraps one interstitial ad slot of the GMMediationAdSdk mediation SDK as a ULAdvObjectBase that
 * the game drives through ULAdvManager. Once initialization is reported as successful, initAdv
 * builds three callbacks a single time and then preloads. A load either starts at once, when the
 * SDK already has its config, or waits for the config callback, which preloads again. Load results
 * set preLoadState to 1 on success or 3 on failure, and showAdv reads that state before it shows
 * anything. The show listener reports show, click and close events back to ULAdvManager, and each
 * close starts a preload for the next show.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoInter extends ULAdvObjectBase {
    private static final String TAG = "ULAdvMToutiaoInter";

    /**
     * The third argument is the class's simple name, an underscore and advId, so advId "123" gives
     * "ULAdvMToutiaoInter_123".
     */
    public ULAdvMToutiaoInter(String advId) {
        super(advId, ULAdvManager.typeExp.inter.name(),
                String.format("%s%s%s", ULAdvMToutiaoInter.class.getSimpleName(), "_", advId));
        setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    ////////////////////////////////
    private GMInterstitialAd gmInterstitialAd;
    private GMSettingConfigCallback mSettingConfigCallback;
    private GMInterstitialAdListener gmInterstitialAdListener;
    private GMInterstitialAdLoadCallback gmInterstitialAdLoadCallback;
    /**
     * Limits click reporting to one report per show; showAdv resets it before every show.
     */
    private boolean clicked = false;

    @Override
    public void receiveInitState(boolean state) {
        // The state is stored before calling initAdv because initAdv returns early while initState
        // is false.
        initState = state;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        // No activity means there is no host for the ad. These guards make repeated calls from
        // receiveInitState and receiveSetVersion do nothing until both an activity and a
        // successful init exist.
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before the callbacks are built, so a second call that passes the other guards still
        // builds them only once.
        isInit = true;

        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        //config配置拉取成功后再加载广告
        mSettingConfigCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                //config配置拉取成功的时候会回调这个方法
                ULLog.i(TAG, "configLoad");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "configLoad", getArg()));
                preLoadAdv();
            }
        };

        gmInterstitialAdLoadCallback = new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoadFail(AdError adError) {
                //加载插屏失败回调
                String errorMessage = ULAdvMToutiao.getErrMsg(adError);
                ULLog.e(TAG, "onInterstitialLoadFail:" + errorMessage);
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialLoadFail",
                                getArg(), errorMessage));
                // Kept so that a later showAdv in state 3 can hand this same reason to the caller.
                onLoadFailMsg = errorMessage;
                // State 3 makes showAdv skip immediately until a reload succeeds.
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errorMessage);
                reLoadAdv();
            }

            @Override
            public void onInterstitialLoad() {
                //插屏广告加载成功回调
                ULLog.i(TAG, "onInterstitialLoad");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialLoad", getArg()));
                // State 1 is the only outcome set here that lets showAdv get past its state
                // checks.
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }
        };

        gmInterstitialAdListener = new GMInterstitialAdListener() {
            @Override
            public void onInterstitialShow() {
                //插屏展示成功回调
                ULLog.i(TAG, "onInterstitialShow");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialShow", getArg()));
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                // Game sound stays paused while the interstitial is on screen;
                // onInterstitialClosed resumes it.
                ULAdvManager.pauseSound();
            }

            @Override
            public void onInterstitialShowFail(AdError adError) {
                //插屏展示失败回调
                String errorMessage = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG, "onInterstitialShowFail:" + errorMessage);
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onInterstitialShowFail",
                                errorMessage, getArg()));
                // Undoes what showAdv set up, marks the slot failed, reloads, then reports a skip
                // using the data saved by showAdv.
                setOpened(false);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", errorMessage);
                setPreLoadState(3);
                reLoadAdv();
                advSkip(getShowData(), errorMessage);
            }

            @Override
            public void onInterstitialAdClick() {
                //插屏广告点击回调
                ULLog.i(TAG, "onInterstitialAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialAdClick", getArg()));
                // Repeated click callbacks during the same show are still recorded but reach
                // ULAdvManager only once.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onInterstitialClosed() {
                //插屏广告关闭回调
                ULLog.i(TAG, "onInterstitialClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onInterstitialClosed", getArg()));
                setOpened(false);
                ULAdvManager.resumeSound();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // A shown interstitial is used up, so the next one is requested as soon as this
                // one closes.
                preLoadAdv();
            }

            @Override
            public void onAdOpened() {
                //打开广告落地页时回调
                ULLog.i(TAG, "onAdOpened");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdOpened", getArg()));
            }

            @Override
            public void onAdLeftApplication() {
                //点击离开应用时回调
                ULLog.i(TAG, "onAdLeftApplication");
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdLeftApplication", getArg()));
            }
        };

        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // Loading needs the SDK's config. Without it, the request waits for mSettingConfigCallback
        // instead of failing outright.
        if (GMMediationAdSdk.configLoadSuccess()) {
            ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
            loadInteractionAd();
        } else {
            //等待config返回之后可以自己再加载广告
            ULLog.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // The slot is marked failed while waiting, so a showAdv call made meanwhile skips
            // instead of trying to show.
            setPreLoadState(3);
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
        }
    }

    /**
     * 加载插屏广告
     */
    private void loadInteractionAd() {
        //创建GMInterstitialAd实例，调用loadAd方法加载广告
        gmInterstitialAd = new GMInterstitialAd(NorroViaManager.getGameActivity(), getArg());
        // The listener is attached before loadAd, so show, click and close events from this
        // instance reach the callbacks built in initAdv.
        gmInterstitialAd.setAdInterstitialListener(gmInterstitialAdListener);

        // Each load builds a fresh slot request with a 600 by 600 image size and download type 1.
        GMAdSlotInterstitial adSlotInterstitial = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)// 根据广告平台规则，个性化传入此参数
                .setDownloadType(1)//设置下载类型
                .build();

        //加载广告素材
        gmInterstitialAd.loadAd(adSlotInterstitial, gmInterstitialAdLoadCallback);
    }


    @Override
    protected void receiveSetVersion() {
        // Retries initialization; the guards in initAdv turn this into a no-op once init has
        // happened.
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public String onJsonAPI(String jsonData) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonData) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonData) {
        return null;
    }

    @Override
    public void showAdv(JsonObject data) {
        // Checks run in order: init done, then load state, then the ad's own readiness. Each
        // failed check notifies the caller and calls advSkip with a reason.
        if (!isInit) {
            String errMsg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, errMsg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", errMsg);
            advSkip(data, "adv not init");
            return;
        }

        //正在加载中
        if (preLoadState == 2) {
            String errMsg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, errMsg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(data, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            String errMsg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, errMsg);
            // This reports the message stored by the last load failure, not a fixed text.
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            return;
        }

        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // Opened state and show data are set before showAd because the listener callbacks read
        // getShowData while the ad is up.
        setOpened(true);
        setShowData(data);
        clicked = false;
        // Even with preLoadState passing, the ad object may be missing or not ready, for example
        // before any load completed.
        if (gmInterstitialAd != null && gmInterstitialAd.isReady()) {
            gmInterstitialAd.showAd(NorroViaManager.getGameActivity());
        } else {
            String errMsg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, errMsg);
            // Rolls back the opened flag and triggers a new preload, so a later call may succeed.
            setOpened(false);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告未加载就绪");
            advSkip(data, "adv not ready");
            preLoadAdv();
        }
    }

    @Override
    public void onDisposeModule() {
        // Removes the pending config wait so configLoad cannot start a load after disposal, then
        // releases the ad instance.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (gmInterstitialAd != null) {
            gmInterstitialAd.destroy();
            gmInterstitialAd = null;
        }
    }
}
