// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMFullScreenAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * 插全屏广告（替身展示图文，不播放视频）
 */
public class GMInterstitialFullAd extends GMFullScreenAdBase {
    private GMInterstitialFullAdListener listener;
    private GMInterstitialFullAdLoadCallback loadCallback;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(adUnitId, "插全屏广告", false);
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, GMInterstitialFullAdLoadCallback callback) {
        loadCallback = callback;
        load();
    }

    public void showAd(Activity activity) {
        show(activity);
    }

    @Override
    protected void reportLoadFail(AdError adError) {
        if (loadCallback != null) {
            loadCallback.onInterstitialFullLoadFail(adError);
        }
    }

    @Override
    protected void reportLoaded() {
        if (loadCallback != null) {
            loadCallback.onInterstitialFullAdLoad();
            loadCallback.onInterstitialFullCached();
        }
    }

    @Override
    protected void reportShow() {
        if (listener != null) {
            listener.onInterstitialFullShow();
        }
    }

    @Override
    protected void reportShowFail(AdError adError) {
        if (listener != null) {
            listener.onInterstitialFullShowFail(adError);
        }
    }

    @Override
    protected void reportClick() {
        if (listener != null) {
            listener.onInterstitialFullClick();
        }
    }

    @Override
    protected void reportClosed() {
        if (listener != null) {
            listener.onInterstitialFullClosed();
        }
    }
}
