/*
 * Shows a bottom-centred 300×150 banner ad for the game activity, using the bytedance msdk
 * mediation SDK. receiveInitState or receiveSetVersion runs initAdv once. initAdv builds the
 * shared root layout and this instance's container, creates the config, load and ad listeners, and
 * starts a preload. loadAdv requests an ad only when the SDK config has loaded. The load callback
 * parks the ad view in a hidden container and sets preLoadState to 1, or to 3 on failure. showAdv
 * reveals a loaded banner, while closeAdv only hides it and the ad's own close destroys it and
 * preloads again.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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

public class ULAdvMToutiaoBanner300_150 extends ULAdvObjectBase{

    private static final String TAG = ULAdvMToutiaoBanner300_150.class.getSimpleName();

    /**
     * Static, so every instance of this class shares one root overlay; each instance adds its own
     * container to it.
     */
    private static RelativeLayout bannerRoot;
    private FrameLayout bannerContainer ;
    /**
     * Makes sure a click is reported once per show; showAdv resets it.
     */
    private boolean clicked = false;

    private GMBannerAd gmBannerAd;

    /**
     * arg is the ad unit id passed to GMBannerAd and written into records; for arg "123" the third
     * super argument becomes "ULAdvMToutiaoBanner300_150_123".
     */
    public ULAdvMToutiaoBanner300_150(String arg) {
        super(arg,
                ULAdvManager.typeExp.banner.name(),
                String.format("%s%s%s",
                        ULAdvMToutiaoBanner300_150.class.getSimpleName(),"_",arg));
        setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        // Returning here leaves isInit false, so a later call can still finish init once an
        // activity exists.
        if (activity == null){
            return;
        }
        // initState comes from receiveInitState; init only proceeds after a true state has been
        // received.
        if (!initState){
            return;
        }
        if (isInit){
            return;
        }
        // Set before any views are built, so a repeat call from receiveSetVersion or
        // receiveInitState cannot add a second container.
        isInit = true;


        /*
        *  banner专用，游戏 banner 初始化时，动态创建根布局
        */
        if (bannerRoot == null){
            // A MATCH_PARENT RelativeLayout laid over the game content, so containers can be
            // positioned against the screen bottom.
            bannerRoot = new RelativeLayout(activity);
            RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);// 容器
            activity.addContentView(bannerRoot, contentLayoutParams);
        }
        addContainerToRoot(activity);

        // Only logs and records; it does not start a load itself, so a later loadAdv must pick up
        // the loaded config.
        mSettingConfigCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                ULLog.i(TAG,"configLoad");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","configLoad",getArg()));
            }
        };

        gmBannerAdLoadCallback = new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                String message = ULAdvMToutiao.getErrMsg(adError);
                onLoadFailMsg = message;
                ULLog.e(TAG,"onAdFailedToLoad:"+message);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdFailedToLoad:"+message,getArg()));
                // State 3 makes showAdv skip with onLoadFailMsg, which is stored just above for
                // that purpose.
                setPreLoadState(3);
                // Clears the container and destroys the failed ad on the UI thread before the
                // reload is requested.
                removeBanner();
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack",message);
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(),message);
                reLoadAdv();
            }

            @Override
            public void onAdLoaded() {
                ULLog.i(TAG,"onAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdLoaded",getArg()));
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // gmBannerAd was assigned in loadAdv before loadAd was called, so it is set when
                // this callback runs.
                View adView = gmBannerAd.getBannerView();
                if (adView != null) {
                    // 加载完成后先隐藏，等待展示调用
                    setPreLoadState(1);
                    bannerContainer.addView(adView);
                    // Hidden straight away so the banner stays invisible until showBanner makes it
                    // visible.
                    bannerContainer.setVisibility(View.GONE);
                } else {
                    // A load with no view counts as a failure, but onLoadFailMsg is left as it
                    // was, so showAdv reports whatever message it last held.
                    setPreLoadState(3);
                    reLoadAdv();
                }
            }
        };

        gmBannerAdListener = new GMBannerAdListener() {
            @Override
            public void onAdOpened() {
                // banner广告已经打开回调
                ULLog.i(TAG,"onAdOpened");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdOpened",getArg()));
            }

            @Override
            public void onAdLeftApplication() {
                // banner广告离开应用回调
                ULLog.i(TAG,"onAdLeftApplication");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdLeftApplication",getArg()));
            }

            @Override
            public void onAdClosed() {
                // banner广告彻底关闭回调
                ULLog.i(TAG,"onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdClosed",getArg()));
                // The user closed the ad itself: the ad is reported closed, destroyed, and a fresh
                // one is preloaded.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),getShowData());
                removeBanner();
                preLoadAdv();
            }

            @Override
            public void onAdClicked() {
                // banner广告被点击回调
                ULLog.i(TAG,"onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdClicked",getArg()));
                // The SDK may report several clicks on one banner; only the first is forwarded to
                // the manager.
                if (!clicked){
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(),"点击广告",null,getShowData());
                }
            }

            @Override
            public void onAdShow() {
                // banner广告展示回调
                ULLog.i(TAG,"onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdShow",getArg()));
            }

            @Override
            public void onAdShowFail(AdError adError) {
                // banner广告展示失败回调
                String message = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG,"onAdShowFail:"+ message);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onAdShowFail",getArg(),message));

            }

        };

        preLoadAdv();
    }

    private GMSettingConfigCallback mSettingConfigCallback;
    private GMBannerAdLoadCallback gmBannerAdLoadCallback;
    private GMBannerAdListener gmBannerAdListener;

    private void addContainerToRoot(Context context){
        // Needs bannerRoot to exist already; initAdv creates it before calling this method.
        bannerContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom-centred and WRAP_CONTENT, so the container takes the size of the ad view added to
        // it.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setVisibility(View.VISIBLE);
        bannerRoot.addView(bannerContainer,params);
    }

    private void hideBanner() {
        // The ad view stays in the container, so the same loaded banner can be shown again without
        // reloading.
        if (bannerContainer != null){
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void showBanner() {
        // Raises the root above any views added to the content view after it. bannerRoot and
        // bannerContainer are set here because showAdv requires isInit.
        bannerRoot.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);

        setOpened(true);
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(),"展示广告成功",getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(),"展示广告成功",null,getShowData());
    }

    /*
    * 销毁广告
    * */
    private void removeBanner(){
        Activity curActivity = NorroViaManager.getGameActivity();
        // View removal and ad destruction are posted to the UI thread, so they run after this
        // method returns rather than at once.
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerContainer != null){
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }
                if (gmBannerAd != null) {
                    gmBannerAd.destroy();
                    // Cleared so onDisposeModule does not destroy the same ad a second time.
                    gmBannerAd = null;
                }
            }
        });
    }

    @Override
    protected void loadAdv() {
        // 检查配置是否加载 否则不开始广告加载流程
        if (GMMediationAdSdk.configLoadSuccess()) {
            ULLog.e(TAG, "load ad 当前config配置存在，直接加载广告");
            // A new GMBannerAd replaces any previous reference on each load.
            gmBannerAd = new GMBannerAd(NorroViaManager.getGameActivity(), getArg());

            /**设置广告监听器*/
            gmBannerAd.setAdBannerListener(gmBannerAdListener);

            // The 300×150 image size matches the banner size named by the class; the other builder
            // values are passed as given.
            GMAdSlotBanner adSlotBanner = new GMAdSlotBanner.Builder()
                    .setBannerSize(6)
                    .setImageAdSize(300, 150)//广告view 容器宽高
                    .setAllowShowCloseBtn(true) //是否允许展示关闭按钮
                    .setDownloadType(1)
                    .build();

            /**加载banner广告数据*/
            gmBannerAd.loadAd(adSlotBanner, gmBannerAdLoadCallback);

        } else {
            ULLog.e(TAG,"load ad 当前config配置不存在，正在请求config配置....");
            // Marked failed so showAdv skips with onLoadFailMsg until a later load succeeds.
            setPreLoadState(3);
            // 加载config配置
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack","config not exists");
        }
    }

    @Override
    protected void receiveSetVersion() {
        // Safe to call more than once, since initAdv returns early once isInit is true.
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Unregisters the config callback and destroys any live banner when the module is
        // disposed.
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback);
        if (gmBannerAd != null) {
            gmBannerAd.destroy();
        }
    }

    @Override
    public String onJsonRpcCall(String jsonString) {
        return null;
    }

    @Override
    public String onJsonAPI(String jsonString) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject inCallInfo) {
        return null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject jsonData) {
        // Without init, bannerRoot or bannerContainer may still be null, so showing is refused and
        // the request skipped.
        if (!isInit){
            ULLog.e(TAG,"sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack","sdk初始化失败或未初始化");
            advSkip(jsonData,"adv not init");
            return;
        }
        // State 2 is treated as still loading and state 3 as failed; any other state falls through
        // and the banner is shown.
        if (preLoadState == 2) {
            ULLog.e(TAG,"广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack","adv is loading");
            advSkip(jsonData,"adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG,"广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack",onLoadFailMsg);
            advSkip(jsonData,onLoadFailMsg);
            return;
        }
        setShowData(jsonData);
        // Resets the one-click guard so a click on this showing is reported.
        clicked = false;
        setOpened(true);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv",getArg()));
        showBanner();
    }

    @Override
    public void receiveInitState(boolean state) {
        // The state is stored even when it is false, so later initAdv calls stay blocked until a
        // true state arrives.
        initState = state;
        if (state){
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue params){
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"closeAdv",getArg()));
        // Only hides the container and reports the close; the ad object is kept, unlike in
        // onAdClosed.
        hideBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),getShowData());
        ULAdvManager.responseCloseAdvResult(params,1,"关闭广告");
    }

}
