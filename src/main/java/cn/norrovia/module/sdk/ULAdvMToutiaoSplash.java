/*
 * Wraps a mediation splash ad in the shared ad-object lifecycle. showAdv builds a full-screen
 * container on the static splash activity, creates a GMSplashAd, attaches a show listener and then
 * starts the load. The load callbacks either show the ad into that container or tear it down and
 * report failure. Each SDK event is logged, written to the ad record and forwarded to ULAdvManager
 * under this object's key, with the show data stored by setShowData reused in every later
 * callback. An optional config string can supply a fallback network request built by reflection,
 * and showing is refused until receiveInitState has reported a successful init.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 头条开屏广告
 */
public class ULAdvMToutiaoSplash extends ULAdvObjectBase {

    private static final String TAG = ULAdvMToutiaoSplash.class.getSimpleName();

    /**
     * Load timeout in milliseconds handed to the slot builder; when it expires the SDK calls
     * onAdLoadTimeout.
     */
    private static final int AD_TIME_OUT = 3000;
    private GMSplashAd gmSplashAd;
    /**
     * Full-screen layer added over the splash activity for each show; removeSplashView nulls it
     * once it is detached from its parent.
     */
    private FrameLayout splashContainer;
    /**
     * Reset at the start of each show so only the first click of that show is reported to the
     * manager.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoSplash(String arg) {
        // The key joins the class name and arg with an underscore, so arg "123" gives
        // "ULAdvMToutiaoSplash_123".
        super(arg, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvMToutiaoSplash.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvMToutiao.NORMAL_ADVERTISER);
    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void initAdv() {
        preLoadState = 1;
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // The null check lets dispose run more than once without touching a released ad.
        if (gmSplashAd != null) {
            gmSplashAd.destroy();
            gmSplashAd = null;
        }
    }

    @Override
    public void receiveInitState(boolean state) {
        // Only a successful init runs initAdv; a false state makes showAdv reject every request.
        initState = state;
        if (initState)
            initAdv();
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    @Override
    protected void receiveMainActivityCreate() {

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
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // The activity comes from a static field, so a show after that activity is gone is dropped
        // without any lifecycle report.
        Activity splashActivity = ULSplashActivity.splashActivity;
        if (splashActivity == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            // The skip is reported with the incoming jsonObject because show data has not been
            // stored yet.
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", jsonObject);
            return;
        }

        // Stored before any SDK call so the asynchronous callbacks below can read it back through
        // getShowData.
        setShowData(jsonObject);
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        splashContainer = new FrameLayout(splashActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // addContentView places the container above the activity's existing content rather than
        // replacing it.
        splashActivity.addContentView(splashContainer, layoutParams);
        clicked = false;
        // getArg() is passed as the ad unit for the SDK request.
        gmSplashAd = new GMSplashAd(splashActivity, getArg());
        gmSplashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdClicked",getArg()));
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdShow",getArg()));
                // Records that the ad is on screen; every ending path below sets it back to false.
                setOpened(true);
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                // Tells the splash activity that an ad actually appeared.
                ULSplashActivity.setSplashShown(true);
            }

            @Override
            public void onAdShowFail(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                ULLog.i(TAG, "onAdShowFail:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdShowFail",msg,getArg()));
                setOpened(false);
                // A failure after loading clears the container and destroys the ad before advSkip
                // moves the flow on.
                removeSplashView();
                advSkip(getShowData(), msg);
            }

            @Override
            public void onAdSkip() {
                ULLog.i(TAG, "onAdSkip");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdSkip",getArg()));
                // Skip and dismiss report a close but leave the container in place, and the splash
                // flow continues through calcCanJump only while the activity is not paused.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // 跳过时，进行流程
                if (!ULSplashActivity.isPaused())
                    ULSplashActivity.calcCanJump(true);
            }

            @Override
            public void onAdDismiss() {
                ULLog.i(TAG, "onAdDismiss");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdDismiss",getArg()));
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // 关闭时，进行流程
                if (!ULSplashActivity.isPaused())
                    ULSplashActivity.calcCanJump(true);
            }
        });

        // The image size is the full screen width and real height, matching the MATCH_PARENT
        // container.
        GMAdSlotSplash splash = new GMAdSlotSplash.Builder()
                .setImageAdSize(ULUIUtils.getScreenWidth(splashActivity), ULUIUtils.getRealHeight(splashActivity))
                .setMuted(false)
                .setTimeOut(AD_TIME_OUT)
                .setSplashButtonType(1)
                .setDownloadType(1)
                .build();
        // Stays empty when the channel is neither "csj" nor "gdt", and getDefaultStrategy then
        // finds no class and returns null.
        String className = "";
        String protectionScheme = ULTool.getMergeJsonConfigString(
                "s_sdk_adv_toutiao_mediation_splash_protection_scheme", "");
        ULLog.i(TAG, "protectionScheme:" + protectionScheme);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","protectionScheme:" + protectionScheme,getArg()));

        // 配置格式: 渠道,appId,slotId
        String[] strings = protectionScheme.contains(",") ? protectionScheme.split(",") : null;
        GMNetworkRequestInfo networkRequestInfo = null;
        // Exactly three fields are required: "csj,123,456" qualifies, while "csj,123," splits to
        // two fields because Java drops trailing empty strings, so no fallback is built.
        if (strings != null && strings.length == 3) {
            if ("csj".equals(strings[0])) {
                className = "com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo";
            } else if ("gdt".equals(strings[0])) {
                className = "com.bytedance.msdk.adapter.gdt.GdtNetworkRequestInfo";
            }
            // Fields one and two are the app id and slot id given to the chosen adapter class.
            networkRequestInfo = getDefaultStrategy(strings[1], strings[2], className);
        }

        // A null networkRequestInfo means the load runs without a fallback config.
        gmSplashAd.loadAd(splash, networkRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onSplashAdLoadFail",msg,getArg()));
                ULLog.e(TAG, "onSplashAdLoadFail:" + msg);
                removeSplashView();
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                advSkip(getShowData(), msg);
            }

            @Override
            public void onSplashAdLoadSuccess() {
                ULLog.i(TAG, "onSplashAdLoadSuccess:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onSplashAdLoadSuccess:",getArg()));
                // The ad may have been released before loading finished, so showAd runs only while
                // the instance still exists.
                if (gmSplashAd != null)
                    gmSplashAd.showAd(splashContainer);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdLoadTimeout() {
                ULLog.i(TAG, "onAdLoadTimeout:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onAdLoadTimeout:",getArg()));
                // A timeout is reported as a skip, not a request failure, unlike
                // onSplashAdLoadFail.
                removeSplashView();
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "onAdLoadTimeout", getShowData());
            }
        });
    }

    /**
     * 根据类名通过反射创建默认兜底请求配置
     *
     * @return networkRequestInfo
     */
    private GMNetworkRequestInfo getDefaultStrategy(String appid, String slotId, String name) {
        // Stays null on every failure path, so the caller gets either a built instance or null.
        GMNetworkRequestInfo info = null;
        if (appid != null && slotId != null) {
            if (name == null)
                return null;
            Class<?> cls = null;
            try {
                // The adapter class is looked up by name, so a missing adapter yields null instead
                // of failing the load.
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (cls == null)
                return null;
            Constructor<?> con = null;
            try {
                // Only a public constructor taking two Strings, the app id and slot id, is
                // accepted.
                con = cls.getConstructor(String.class, String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (con == null)
                return null;
            try {
                // Exceptions thrown while constructing are printed and swallowed, leaving info
                // null.
                info = (GMNetworkRequestInfo) con.newInstance(appid, slotId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 移除SplashView，释放广告实例
     */
    private void removeSplashView() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main looper, so the view removal happens on the UI thread
                // whatever thread called removeSplashView.
                if (splashContainer != null) {
                    splashContainer.removeAllViews();
                    splashContainer.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) splashContainer.getParent();
                    // The container reference is cleared only after the container has been
                    // detached from a parent.
                    if (parent != null) {
                        parent.removeView(splashContainer);
                        splashContainer = null;
                    }
                }
                // The ad is destroyed whether or not a container existed.
                if (gmSplashAd != null)
                    gmSplashAd.destroy();
            }
        });
    }

}
