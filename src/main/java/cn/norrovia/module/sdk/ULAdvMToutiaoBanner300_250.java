/*
 * Loads and shows a 300x250 banner through the mediation SDK's GMBannerAd, placed over the game
 * activity's content. Setup runs once, after receiveInitState(true) or receiveSetVersion(), and
 * needs a game activity; it builds the layout container and the three SDK callbacks, then calls
 * preLoadAdv(). loadAdv() requests a banner; the load callback attaches the view hidden and sets
 * preLoadState to 1, or to 3 with a reload on failure. showAdv() checks preLoadState before making
 * the container visible; an SDK close destroys the ad and preloads again, while closeAdv() only
 * hides it.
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

public class ULAdvMToutiaoBanner300_250 extends ULAdvObjectBase {
    /**
     * Also used as the tag of every record written to ULAdvRecord.
     */
    private static final String TAG = ULAdvMToutiaoBanner300_250.class.getSimpleName();
    private FrameLayout bannerContainer;
    /**
     * Static, so one root layout is shared by every instance of this class and added to the
     * activity only once; each instance adds its own container to it.
     */
    private static RelativeLayout bannerRoot;
    private GMBannerAd gmBannerAd;
    private GMSettingConfigCallback mSettingConfigCallback;
    private GMBannerAdLoadCallback gmBannerAdLoadCallback;
    private GMBannerAdListener gmBannerAdListener;
    /**
     * Limits the click life-cycle event to one per showAdv call; showAdv resets it.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoBanner300_250(String arg) {
        // The third argument joins the class name and arg, e.g. arg "abc" gives
        // "ULAdvMToutiaoBanner300_250_abc".
        super(arg, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner300_250.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
    }

    @Override
    protected void initAdv() {
        Activity act = NorroViaManager.getGameActivity();
        if (act == null) {
            return;
        }
        if (!initState) {
            return;
        }
        // Setup needs an activity, a true initState and no earlier run; otherwise it returns
        // quietly.
        if (isInit) {
            return;
        }
        // Set before any views or callbacks are built, so repeated init calls cannot add more
        // containers.
        this.isInit = true;
        // The root fills the activity's content area and is created only by the first instance to
        // initialize.
        if (bannerRoot == null) {
            bannerRoot = new RelativeLayout(act);
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            act.addContentView(bannerRoot, rootParams);
        }
        addContainerToRoot(act);
        // This callback only writes a record; it does not start a load by itself.
        mSettingConfigCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                ULLog.i(TAG, "configLoad");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "configLoad",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
            }
        };
        gmBannerAdLoadCallback = new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                onLoadFailMsg = msg;
                ULLog.e(TAG, "onAdFailedToLoad:" + msg);
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdFailedToLoad:" + msg, getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
                setPreLoadState(3);
                // removeBanner posts its work to the UI thread, so the ad is destroyed after this
                // callback returns.
                removeBanner();
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", msg);
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                reLoadAdv();
            }

            @Override
            public void onAdLoaded() {
                ULLog.i(TAG, "onAdLoaded");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdLoaded",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // A null view is handled like a failed load (state 3 and reload), but no failure
                // event is sent and onLoadFailMsg keeps its previous value.
                View bannerView = gmBannerAd.getBannerView();
                if (bannerView == null){
                    setPreLoadState(3);
                    reLoadAdv();
                    return;
                }
                // The view is attached while the container stays GONE until showBanner makes it
                // visible.
                setPreLoadState(1);
                bannerContainer.addView(bannerView);
                bannerContainer.setVisibility(View.GONE);
            }
        };
        gmBannerAdListener = new GMBannerAdListener() {
            @Override
            public void onAdOpened() {
                ULLog.i(TAG, "onAdOpened");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdOpened",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
            }

            @Override
            public void onAdLeftApplication() {
                ULLog.i(TAG, "onAdLeftApplication");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdLeftApplication",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
            }

            // A close from the SDK destroys the loaded ad and preloads a new one, unlike closeAdv,
            // which keeps it.
            @Override
            public void onAdClosed() {
                ULLog.i(TAG, "onAdClosed");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClosed",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                removeBanner();
                preLoadAdv();
            }

            @Override
            public void onAdClicked() {
                ULLog.i(TAG, "onAdClicked");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClicked",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
                // Later clicks during the same show are recorded but not reported to the manager.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShow",getArg());
                ULAdvRecord.getInstance().upDateAdvRecord(record);
            }

            // A show failure is only logged; preLoadState and visibility are left unchanged.
            @Override
            public void onAdShowFail(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG, "onAdShowFail:" + msg);
                String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShowFail",getArg(), msg);
                ULAdvRecord.getInstance().upDateAdvRecord(record);
            }
        };
        preLoadAdv();
    }

    /**
     * The container wraps its content and sits at the bottom centre of the root; bannerRoot must
     * already exist, which initAdv ensures.
     */
    private void addContainerToRoot(Context context) {
        bannerContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setVisibility(View.VISIBLE);
        bannerRoot.addView(bannerContainer, params);
    }

    /**
     * Hiding keeps the loaded view attached, so a later showBanner can reuse it.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void showBanner() {
        // Raises the shared root above views added to the content later, then reports both a show
        // and a success event.
        bannerRoot.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        setOpened(true);
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
    }

    /**
     * Runs on the UI thread because it changes views; it needs a non-null game activity. Clearing
     * gmBannerAd makes onDisposeModule skip its destroy.
     */
    private void removeBanner() {
        NorroViaManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }
                if (gmBannerAd != null) {
                    gmBannerAd.destroy();
                    gmBannerAd = null;
                }
            }
        });
    }

    @Override
    protected void loadAdv() {
        // Loads only once the SDK config is present; otherwise the state becomes 3 and the config
        // callback is registered, and since that callback only records, a new load depends on a
        // later loadAdv call.
        if (GMMediationAdSdk.configLoadSuccess()) {
            ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
            gmBannerAd = new GMBannerAd(NorroViaManager.getGameActivity(), getArg());
            gmBannerAd.setAdBannerListener(gmBannerAdListener);
            // The slot asks for a 300x250 image, allows the close button, and passes the banner
            // size and download type as given.
            GMAdSlotBanner gmAdSlotBanner = new GMAdSlotBanner.Builder()
                    .setBannerSize(3)
                    .setImageAdSize(300, 250)
                    .setAllowShowCloseBtn(true)
                    .setDownloadType(1)
                    .build();
            gmBannerAd.loadAd(gmAdSlotBanner, gmBannerAdLoadCallback);
        } else {
            ULLog.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            setPreLoadState(3);
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "config not exists");
        }
    }


    @Override
    public void onInitModule() {
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jo) {
        return null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String onJsonRpcCall(String callSign) {
        return null;
    }

    @Override
    public String onJsonAPI(String dataMsg) {
        return null;
    }

    @Override
    public void showAdv(final JsonObject jo) {
        // Checks run in order: not initialized, state 2 (reported as loading), then state 3
        // (reported with the last load failure); any other state proceeds to show.
        if (!isInit) {
            ULLog.e(TAG, "sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "sdk初始化失败或未初始化");
            advSkip(jo, "adv not init");
            return;
        }
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "adv is loading");
            advSkip(jo, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(jo, onLoadFailMsg);
            return;
        }
        // Show data is stored before showBanner so the show and success events carry it, and
        // clicked is reset for this show.
        setShowData(jo);
        clicked = false;
        setOpened(true);
        String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg());
        ULAdvRecord.getInstance().upDateAdvRecord(record);
        showBanner();
    }

    @Override
    public void receiveInitState(boolean state) {
        // The state is stored even when false, so a later receiveSetVersion still returns early
        // from initAdv.
        initState = state;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue params) {
        // Only hides the container; the ad stays loaded and preLoadState is unchanged, so the next
        // showAdv can display it again. The close result is answered with code 1.
        String record = ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg());
        ULAdvRecord.getInstance().upDateAdvRecord(record);
        hideBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(params, 1, "关闭广告");
    }

    @Override
    public void onDisposeModule() {
        // Unregisters the config callback and destroys any ad that is still held.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (gmBannerAd != null) {
            gmBannerAd.destroy();
        }
    }
}
