/*
 * Shows one banner ad through the GMMediationAdSdk inside a full-screen RelativeLayout overlay
 * added to the game activity. Setup waits until a game activity exists and receiveInitState(true)
 * has been received. It then builds a bottom-centred container, creates the load and event
 * listeners, and starts a preload. A successful load attaches the banner view hidden with
 * preLoadState 1, so showAdv only has to reveal it. A load failure or a missing view sets state 3
 * and reloads, a user close destroys the banner and preloads a new one, and closeAdv only hides
 * the container.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoBanner extends ULAdvObjectBase {
    private static final String TAG = ULAdvMToutiaoBanner.class.getSimpleName();
    /**
     * Static, so it is created once and shared by every banner instance; each instance adds its
     * own FrameLayout into this one overlay.
     */
    private static RelativeLayout bannerRoot; //总容器
    private FrameLayout bannerContainer; // 广告容器
    private GMBannerAd gmBannerAd;
    private GMSettingConfigCallback mSettingConfigCallback;
    private GMBannerAdLoadCallback gmBannerAdLoadCallback;
    private GMBannerAdListener gmBannerAdListener;
    /**
     * Reset on every showAdv so that only the first click of each show is reported to
     * ULAdvManager.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoBanner(String arg) {
        // The third argument joins class name and arg, e.g. arg "123" gives
        // "ULAdvMToutiaoBanner_123".
        super(arg, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner.class.getSimpleName(),"_",arg));
        this.setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            return;
        }

        // initState is written by receiveInitState; with no activity or no positive init state,
        // nothing is built and isInit stays false.
        if (!initState) {
            return;
        }
        //广告可以初始化，开始初始化广告
        if (isInit) {
            return;
        }
        //开始初始化广告位
        isInit = true;

        // Only the first instance to initialize creates and attaches the shared overlay.
        if (bannerRoot == null) {
            bannerRoot = new RelativeLayout(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(bannerRoot, lp);
        }
        addContainerToRoot(activity);

        //监听config配置回调
        mSettingConfigCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                ULLog.i(TAG, "configLoad");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "configLoad", getArg()));
            }
        };
        gmBannerAdLoadCallback = new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                onLoadFailMsg = msg;
                ULLog.e(TAG, "onAdFailedToLoad:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdFailedToLoad", getArg()));

                // State 3 makes showAdv skip and report onLoadFailMsg until a later load succeeds.
                setPreLoadState(3);
                // Destroys the failed ad object on the UI thread before reLoadAdv requests again.
                removeBanner();
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", msg);
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                reLoadAdv();
            }

            @Override
            public void onAdLoaded() {
                ULLog.i(TAG, "onAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdLoaded", getArg()));

                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // gmBannerAd is the object created in loadAdv for this request.
                View bannerView = gmBannerAd.getBannerView();
                if (bannerView != null) {
                    // 加入容器后先隐藏，等待showAdv时再显示
                    setPreLoadState(1);
                    bannerContainer.addView(bannerView);
                    // The container was created VISIBLE, so it is hidden here to keep the banner
                    // off screen until showBanner reveals it.
                    bannerContainer.setVisibility(View.GONE);
                } else {
                    setPreLoadState(3);
                    reLoadAdv();
                }
            }
        };

        gmBannerAdListener = new GMBannerAdListener() {
            @Override
            public void onAdOpened() {
                ULLog.i(TAG, "onAdOpened");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdOpened", getArg()));
            }

            @Override
            public void onAdLeftApplication() {
                ULLog.i(TAG, "onAdLeftApplication");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdLeftApplication", getArg()));
            }

            @Override
            public void onAdClosed() {
                ULLog.i(TAG, "onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClosed", getArg()));
                // Clears the opened flag, reports the close, destroys this banner and preloads a
                // fresh one, so the next showAdv uses a new ad.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                removeBanner();
                preLoadAdv();
            }

            @Override
            public void onAdClicked() {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClicked", getArg()));
                //回报广告点击行为
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShow", getArg()));
            }

            @Override
            public void onAdShowFail(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG, "onAdShowFail:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShowFail", getArg(), msg));
            }
        };
        // Starts the first load once every listener above is assigned, because loadAdv and the
        // callbacks read these fields.
        preLoadAdv();
    }

    /**
     * Needs bannerRoot to exist already; the container wraps its content and sits at the bottom
     * centre of the overlay.
     */
    private void addContainerToRoot(Context context) {
        bannerContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams bannerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setVisibility(View.VISIBLE);
        bannerRoot.addView(bannerContainer, bannerlp);
    }

    /**
     * Keeps the attached view and the ad object, so a later showAdv can reveal the same loaded
     * banner.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void showBanner() {
        // Raises the overlay above views the game added after it, then reports both a show and a
        // success for the current show data.
        bannerRoot.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        setOpened(true);

        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
    }

    private void removeBanner() {
        // Requires a live game activity; view removal and destroy are posted to the UI thread, so
        // gmBannerAd becomes null only after this runnable runs.
        Activity activity = NorroViaManager.getGameActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }

                if (gmBannerAd != null) {
                    //在banner的所有流程（如加载、展示）结束后，调用destroy()销毁banner
                    gmBannerAd.destroy();
                    gmBannerAd = null;
                }
            }
        });
    }

    @Override
    protected void loadAdv() {
        // A banner can be requested only once the mediation config has loaded.
        if (GMMediationAdSdk.configLoadSuccess()) {// 当前config配置存在，直接加载广告
            ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
            // A new GMBannerAd is created for each load and replaces the previous reference.
            gmBannerAd = new GMBannerAd(NorroViaManager.getGameActivity(), getArg());
            //设置广告事件监听
            gmBannerAd.setAdBannerListener(gmBannerAdListener);
            //创建广告请求参数AdSlot
            GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder().setBannerSize(1)
                    .setImageAdSize(320, 150).setAllowShowCloseBtn(true).setDownloadType(1).build();
            //加载广告,设置广告加载事件监听
            gmBannerAd.loadAd(adSlot, gmBannerAdLoadCallback);
        } else {// 当前config配置不存在，正在请求config配置....
            ULLog.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // Marking the load as failed makes showAdv skip until a later load succeeds.
            setPreLoadState(3);
            //注册config监听
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "config not exists");
        }
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // Retries setup; the isInit guard makes repeated calls harmless.
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject json) {
        // Checked in order: not initialized, then state 2 (still loading), then state 3 (failed);
        // any other state falls through to showBanner.
        if (!isInit) {
            ULLog.e(TAG, "sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "sdk初始化失败或未初始化");
            advSkip(json, "adv not init");
            return;
        }

        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(json, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            // onLoadFailMsg holds the message from the most recent onAdFailedToLoad.
            advSkip(json, onLoadFailMsg);
            return;
        }
        setShowData(json);
        // A new show starts with no click reported.
        clicked = false;
        setOpened(true);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        showBanner();
    }

    @Override
    public void receiveInitState(boolean state) {
        // A false state is stored too, which keeps initAdv returning early until a later true
        // state arrives.
        initState = state;
        if (state) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        // Only hides the container; the ad stays loaded and attached, so the next showAdv can show
        // it again without a reload, and the close is answered with result code 1.
        hideBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(jsonValue,1,"关闭广告");
    }

    @Override
    public String onJsonAPI(String s) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String s) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void onDisposeModule() {
        // Releases the config listener and the current banner when the module is disposed.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (gmBannerAd != null) {
            gmBannerAd.destroy();
        }
    }

    @Override
    public void onInitModule() {

    }
}
