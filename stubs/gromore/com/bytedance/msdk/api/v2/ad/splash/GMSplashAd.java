// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.GMAdStandIn;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

/**
 * 开屏广告：主广告位id为空时走兜底请求；展示后倒计时 SPLASH_COUNT_DOWN 毫秒结束，可跳过
 */
public class GMSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private GMSplashAdListener listener;
    private String adText;
    private boolean ready = false;
    private View splashView;

    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            GMAdStandIn.removeFromParent(splashView);
            splashView = null;
            if (listener != null) {
                listener.onAdDismiss();
            }
        }
    };

    public GMSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loading here never ends in onAdLoadTimeout, because the result is posted straight to the
     * main looper and any timeout set on the slot is ignored; the GroMore SDK, by contrast, calls
     * onAdLoadTimeout when loading runs past that timeout.
     */
    public void loadAd(GMAdSlotSplash adSlot, final GMNetworkRequestInfo networkRequestInfo,
                       final GMSplashAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(adUnitId)) {
                    adText = "开屏广告 " + adUnitId;
                } else if (networkRequestInfo != null && !TextUtils.isEmpty(networkRequestInfo.getAdNetworkSlotId())) {
                    adText = "开屏广告（兜底 " + networkRequestInfo.getAdNetworkName() + " "
                            + networkRequestInfo.getAppId() + "/" + networkRequestInfo.getAdNetworkSlotId() + "）";
                } else {
                    callback.onSplashAdLoadFail(GMAdStandIn.emptyAdUnitIdError());
                    return;
                }
                ready = true;
                callback.onSplashAdLoadSuccess();
            }
        });
    }

    public void showAd(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    if (listener != null) {
                        listener.onAdShowFail(GMAdStandIn.notReadyError());
                    }
                    return;
                }
                ready = false;
                splashView = GMAdStandIn.fillAdView(new FrameLayout(activity), adText, GMAdStandIn.SKIP_TEXT,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.removeCallbacks(dismiss);
                                GMAdStandIn.removeFromParent(splashView);
                                splashView = null;
                                if (listener != null) {
                                    listener.onAdSkip();
                                }
                            }
                        });
                container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onAdShow();
                }
                handler.postDelayed(dismiss, GMAdStandIn.SPLASH_COUNT_DOWN);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
        GMAdStandIn.removeFromParent(splashView);
        splashView = null;
    }
}
