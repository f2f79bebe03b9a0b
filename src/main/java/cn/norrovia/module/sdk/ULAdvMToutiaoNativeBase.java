/*
 * Shows one native ad as a banner at the bottom of the game activity and reports the ad's data
 * back. Nothing is preloaded: initAdv only registers a provider in the shared native manager, once
 * per arg, and that provider creates ULAdvMToutiaoNativeItem loaders. showAdv asks the manager for
 * an ad; on success showNativeView builds the banner, registers the click views and reports the
 * open result, and later the click result. nativeView and nativeAd hold the one current banner.
 * removeNativeView destroys it before each new show, on close and on dispose.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲聚合原生广告基类：展示时加载一条原生广告，在游戏界面底部展示（原生横幅），并把广告数据返回给游戏
 */
public abstract class ULAdvMToutiaoNativeBase extends ULAdvObjectBase {
    private static final String TAG = ULAdvMToutiaoNativeBase.class.getSimpleName();
    private ULAdvNativeManager nativeManager;
    private LinearLayout nativeView;
    private GMNativeAd nativeAd;
    /**
     * Reset for each shown ad, so the click result and the click lifecycle event are reported at
     * most once even when onAdClick fires repeatedly.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoNativeBase(String arg, String advType, String advKey) {
        super(arg, advType, advKey);
        setStatisticsAdvertiser(ULAdvMToutiao.NATIVE_ADVERTISER);
    }

    /**
     * 广告图片地址，没有大图时用图标
     */
    protected String getUrl(GMNativeAd ad) {
        String url = ad.getImageUrl();
        // If the image URL is null or empty, the icon URL is used instead; when both are null the
        // result is an empty string, never null.
        if (url == null || "".equals(url)) {
            url = ad.getIconUrl();
        }
        return url == null ? "" : url;
    }

    protected String getTitle(GMNativeAd ad) {
        return ad.getTitle() == null ? "" : ad.getTitle();
    }

    protected String getDesc(GMNativeAd ad) {
        return ad.getDescription() == null ? "" : ad.getDescription();
    }

    /**
     * 按钮文字
     */
    protected String getTargetTitle(GMNativeAd ad) {
        String actionText = ad.getActionText();
        // A null or empty action text falls back to the fixed label.
        return actionText == null || "".equals(actionText) ? "查看详情" : actionText;
    }

    protected String getAdSource(GMNativeAd ad) {
        return ad.getSource() == null ? "" : ad.getSource();
    }

    @Override
    public void receiveInitState(boolean state) {
        initState = state;
        // A failed init leaves initState false, and showAdv then reports failure instead of
        // loading.
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        //原生广告在展示时加载
        setPreLoadState(1);
        nativeManager = ULAdvMToutiao.getNativeManager();
        // The null check binds the provider only once per arg, so repeated init calls keep the
        // first binding.
        if (nativeManager.getProviderByParam(getArg()) == null) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvMToutiaoNativeItem(activity, param, callBack);
                }
            });
        }
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public String getMainClassName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(final JsonObject data) {
        final Activity activity = NorroViaManager.getGameActivity();
        // A missing init and a missing game activity both fail at once: the message goes to
        // dispatchFailMsgToMc and advSkip is reported with the request data.
        if (!initState || activity == null) {
            String errMsg = "sdk未初始化，或初始化失败";
            ULLog.e(TAG, errMsg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", errMsg);
            advSkip(data, "adv not init");
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // Saved so that closeAdv can pass the same data to the close lifecycle event.
        setShowData(data);
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        // Loading is asynchronous; each callback brings the request data back through its own data
        // parameter, which hides the outer one.
        nativeManager.getAdvItem(activity, getArg(), data, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject data, String param, ULAdvNativeResponseDataItem adItem) {
                ULLog.i(TAG, "onLoadSuccess:" + param);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                showNativeView(activity, adItem, data);
            }

            @Override
            public void onLoadFailed(JsonObject data, String param, String errorMsg) {
                ULLog.e(TAG, "onLoadFailed:" + errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getArg(), errorMsg));
                // The failure message is kept in onLoadFailMsg before the skip is reported.
                onLoadFailMsg = errorMsg;
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errorMsg);
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", errorMsg);
                advSkip(data, errorMsg);
            }
        });
    }

    private void showNativeView(Activity activity, final ULAdvNativeResponseDataItem adItem, final JsonObject data) {
        // Any banner still showing is removed and its ad destroyed first, so only one banner
        // exists at a time.
        removeNativeView();
        nativeAd = (GMNativeAd) adItem.getResponse();
        // Resetting the flag gives each new ad its own single click report.
        clicked = false;
        // returnData is the ad payload sent to the game; every value is non-null because each
        // getter falls back to a string.
        final JsonObject returnData = new JsonObject();
        returnData.set("title", getTitle(nativeAd));
        returnData.set("desc", getDesc(nativeAd));
        returnData.set("url", getUrl(nativeAd));
        returnData.set("targetTitle", getTargetTitle(nativeAd));
        returnData.set("adSource", getAdSource(nativeAd));

        //底部横幅：图片、标题与描述、按钮
        nativeView = new LinearLayout(activity);
        nativeView.setOrientation(LinearLayout.HORIZONTAL);
        nativeView.setGravity(Gravity.CENTER_VERTICAL);
        nativeView.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(activity);
        // At density 2.0 the image box is 192 by 108 pixels, a 16:9 shape.
        nativeView.addView(image, new LinearLayout.LayoutParams(dp(activity, 96), dp(activity, 54)));
        Glide.with(activity).load(getUrl(nativeAd)).into(image);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(textView(activity, getTitle(nativeAd)));
        texts.addView(textView(activity, getDesc(nativeAd)));
        // Zero width with weight 1 gives the text column all the space left between the image and
        // the button.
        nativeView.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView targetView = textView(activity, getTargetTitle(nativeAd));
        nativeView.addView(targetView);
        // FrameLayout params with BOTTOM gravity pin the full-width banner to the bottom of the
        // activity's content frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        activity.addContentView(nativeView, lp);

        nativeAd.setNativeAdListener(new GMNativeAdListener() {
            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onAdClick");
                // Every SDK click is recorded by the item, but only the first click on this ad is
                // reported to the game.
                adItem.onClick();
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.responseClickNativeAdvResult(data, 1, "点击成功");
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", returnData, data);
                }
            }

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShow", getArg()));
            }
        });
        List<View> clickViews = new ArrayList<>();
        clickViews.add(nativeView);
        clickViews.add(targetView);
        // Both the whole banner and the button label are passed to the SDK as click views.
        nativeAd.registerView(nativeView, clickViews);
        setOpened(true);
        // With isModuleCheck true, the ad data goes only to dispatchFailMsgToMc as a string, and
        // no open, show or success result is reported.
        if (ULTool.GetJsonValBoolean(data, "isModuleCheck", false)) {
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", returnData.toString());
        } else {
            ULAdvManager.responseOpenNativeAdvResult(data, getAdvType(), 1, "加载原生广告数据成功", returnData);
            ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", data);
            ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", returnData, data);
        }
    }

    private static TextView textView(Activity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    private static int dp(Activity activity, int dp) {
        // The cast truncates: 54 dp at density 1.75 is 94.5, which gives 94 pixels.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    private void removeNativeView() {
        // The parent check lets removal run when the banner was never attached or is already
        // detached.
        if (nativeView != null && nativeView.getParent() != null) {
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
        }
        nativeView = null;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void closeAdv(JsonValue data) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        // The banner is removed and the ad destroyed before the ad is marked closed and the close
        // is reported.
        removeNativeView();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(data, 1, "关闭广告");
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Disposal only frees the banner and the ad; it reports no close events.
        removeNativeView();
    }

    /**
     * The three hooks below return null: this ad answers no JSON API, RPC or channel-info calls.
     */
    @Override
    public String onJsonAPI(String data) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String data) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject data) {
        return null;
    }
}
