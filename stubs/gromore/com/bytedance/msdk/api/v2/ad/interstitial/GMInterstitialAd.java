// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMFullScreenAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/**
 * 插屏广告
 */
public class GMInterstitialAd extends GMFullScreenAdBase {
    private GMInterstitialAdListener listener;
    private GMInterstitialAdLoadCallback loadCallback;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        super(adUnitId, "插屏广告", false);
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitial adSlot, GMInterstitialAdLoadCallback callback) {
        loadCallback = callback;
        load();
    }

    public void showAd(Activity activity) {
        show(activity);
    }

    @Override
    protected void reportLoadFail(AdError adError) {
        if (loadCallback != null) {
            loadCallback.onInterstitialLoadFail(adError);
        }
    }

    @Override
    protected void reportLoaded() {
        if (loadCallback != null) {
            loadCallback.onInterstitialLoad();
        }
    }

    @Override
    protected void reportShow() {
        if (listener != null) {
            listener.onInterstitialShow();
        }
    }

    @Override
    protected void reportShowFail(AdError adError) {
        if (listener != null) {
            listener.onInterstitialShowFail(adError);
        }
    }

    @Override
    protected void reportClick() {
        if (listener != null) {
            listener.onInterstitialAdClick();
        }
    }

    @Override
    protected void reportClosed() {
        if (listener != null) {
            listener.onInterstitialClosed();
        }
    }
}
