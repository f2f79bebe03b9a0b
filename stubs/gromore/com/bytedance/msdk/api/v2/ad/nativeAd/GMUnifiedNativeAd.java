// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.msdk.api.v2.ad.GMAdStandIn;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告加载：按广告位设置的条数返回原生广告数据
 */
public class GMUnifiedNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(final GMAdSlotNative adSlot, final GMNativeAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    callback.onAdLoadedFail(GMAdStandIn.emptyAdUnitIdError());
                    return;
                }
                List<GMNativeAd> ads = new ArrayList<>();
                for (int i = 1; i <= adSlot.getAdCount(); i++) {
                    ads.add(new GMNativeAd(adUnitId, i));
                }
                callback.onAdLoaded(ads);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
