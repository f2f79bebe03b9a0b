// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.GMFullScreenAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

/**
 * 全屏视频广告：展示后播放 VIDEO_PLAY_TIME 毫秒即播完
 */
public class GMFullVideoAd extends GMFullScreenAdBase {
    private GMFullVideoAdListener listener;
    private GMFullVideoAdLoadCallback loadCallback;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(adUnitId, "全屏视频广告", true);
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotFullVideo adSlot, GMFullVideoAdLoadCallback callback) {
        loadCallback = callback;
        load();
    }

    public void showFullAd(Activity activity) {
        show(activity);
    }

    @Override
    protected void reportLoadFail(AdError adError) {
        if (loadCallback != null) {
            loadCallback.onFullVideoLoadFail(adError);
        }
    }

    @Override
    protected void reportLoaded() {
        if (loadCallback != null) {
            loadCallback.onFullVideoAdLoad();
            loadCallback.onFullVideoCached();
        }
    }

    @Override
    protected void reportShow() {
        if (listener != null) {
            listener.onFullVideoAdShow();
        }
    }

    @Override
    protected void reportShowFail(AdError adError) {
        if (listener != null) {
            listener.onFullVideoAdShowFail(adError);
        }
    }

    @Override
    protected void reportClick() {
        if (listener != null) {
            listener.onFullVideoAdClick();
        }
    }

    @Override
    protected void reportClosed() {
        if (listener != null) {
            listener.onFullVideoAdClosed();
        }
    }

    @Override
    protected void reportVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
        }
    }
}
