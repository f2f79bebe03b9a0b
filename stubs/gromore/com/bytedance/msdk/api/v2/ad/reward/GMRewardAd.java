// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.GMFullScreenAdBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * 激励视频广告：展示后播放 VIDEO_PLAY_TIME 毫秒即播完，并按广告位设置发放奖励
 */
public class GMRewardAd extends GMFullScreenAdBase {
    private GMRewardedAdListener listener;
    private GMRewardedAdLoadCallback loadCallback;
    private GMAdSlotRewardVideo adSlot;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(adUnitId, "激励视频广告", true);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, GMRewardedAdLoadCallback callback) {
        this.adSlot = adSlot;
        loadCallback = callback;
        load();
    }

    public void showRewardAd(Activity activity) {
        show(activity);
    }

    @Override
    protected void reportLoadFail(AdError adError) {
        if (loadCallback != null) {
            loadCallback.onRewardVideoLoadFail(adError);
        }
    }

    @Override
    protected void reportLoaded() {
        if (loadCallback != null) {
            loadCallback.onRewardVideoAdLoad();
            loadCallback.onRewardVideoCached();
        }
    }

    @Override
    protected void reportShow() {
        if (listener != null) {
            listener.onRewardedAdShow();
        }
    }

    @Override
    protected void reportShowFail(AdError adError) {
        if (listener != null) {
            listener.onRewardedAdShowFail(adError);
        }
    }

    @Override
    protected void reportClick() {
        if (listener != null) {
            listener.onRewardClick();
        }
    }

    @Override
    protected void reportClosed() {
        if (listener != null) {
            listener.onRewardedAdClosed();
        }
    }

    @Override
    protected void reportVideoComplete() {
        if (listener != null) {
            listener.onVideoComplete();
            listener.onRewardVerify(new RewardItem(adSlot.getRewardName(), adSlot.getRewardAmount()));
        }
    }
}
