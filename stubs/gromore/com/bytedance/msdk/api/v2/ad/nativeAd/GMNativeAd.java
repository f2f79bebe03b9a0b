// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一条原生广告：文字素材由广告位id生成，图片与图标为 stubs/gromore/assets 中的纯色占位图（640x320、64x64）；registerView 后回报展示，点击给定的视图回报点击
 */
public class GMNativeAd {
    /** 交互类型：打开落地页 */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final int index;
    private GMNativeAdListener listener;

    GMNativeAd(String adUnitId, int index) {
        this.adUnitId = adUnitId;
        this.index = index;
    }

    public String getTitle() {
        return "原生广告 " + adUnitId;
    }

    public String getDescription() {
        return "广告位 " + adUnitId + " 的第 " + index + " 条原生广告";
    }

    public String getIconUrl() {
        return "file:///android_asset/gromore_native_icon.png";
    }

    public String getImageUrl() {
        return "file:///android_asset/gromore_native_image.png";
    }

    public String getSource() {
        return "GroMore替身";
    }

    public String getActionText() {
        return "查看详情";
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setNativeAdListener(GMNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * container 为展示广告的容器；点击 clickViews 中的视图即点击广告
     */
    public void registerView(ViewGroup container, List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                });
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
