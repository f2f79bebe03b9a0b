/*
 * Loads one native ad for one param, which is passed to the SDK as the ad unit, and reports the
 * result to the callback supplied by the native manager's provider. loadAdv builds a request for a
 * single 640 by 320 image ad. A non-empty result is wrapped, together with this item, in a
 * ULAdvNativeResponseDataItem. An empty list or an SDK error becomes onLoadFailed with a message.
 * The banner code calls onClick back to record clicks.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.List;

/**
 * 为一个参数加载一条穿山甲聚合原生广告
 */
public class ULAdvMToutiaoNativeItem implements ULAdvINativeObjectItem {
    private static final String TAG = ULAdvMToutiaoNativeItem.class.getSimpleName();
    private final Activity activity;
    private final String param;
    private final ULAdvINativeItemCallBack callBack;

    public ULAdvMToutiaoNativeItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
        this.activity = activity;
        this.param = param;
        this.callBack = callBack;
    }

    @Override
    public void loadAdv() {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", param));
        GMUnifiedNativeAd unifiedNativeAd = new GMUnifiedNativeAd(activity, param);
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setImageAdSize(640, 320)
                .setAdCount(1)
                .build();
        unifiedNativeAd.loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> list) {
                // A null or empty list goes through onAdLoadedFail with a null error, so getErrMsg
                // receives null in that case.
                if (list == null || list.isEmpty()) {
                    onAdLoadedFail(null);
                    return;
                }
                ULLog.i(TAG, "onAdLoaded:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdLoaded", param));
                // Only the first ad is used. The item travels with the ad so the banner's click
                // listener can call onClick on it.
                callBack.onLoadSuccess(new ULAdvNativeResponseDataItem(list.get(0), ULAdvMToutiaoNativeItem.this));
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                String msg = ULAdvMToutiao.getErrMsg(adError);
                ULLog.e(TAG, "onAdLoadedFail:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", "onAdLoadedFail", param, msg));
                callBack.onLoadFailed(msg);
            }
        });
    }

    @Override
    public void onClick() {
        ULLog.i(TAG, "onClick:" + param);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onClick", param));
    }
}
