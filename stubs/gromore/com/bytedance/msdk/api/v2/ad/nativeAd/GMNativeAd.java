// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一条原生广告：素材由广告位id生成；registerView 后回报展示，点击给定的视图回报点击
 */
public class GMNativeAd {
    /** 交互类型：打开落地页 */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final int index;
    private final int imageWidth;
    private final int imageHeight;
    private GMNativeAdListener listener;

    GMNativeAd(String adUnitId, int index, int imageWidth, int imageHeight) {
        this.adUnitId = adUnitId;
        this.index = index;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public String getTitle() {
        return "原生广告 " + adUnitId;
    }

    public String getDescription() {
        return "广告位 " + adUnitId + " 的第 " + index + " 条原生广告";
    }

    public String getIconUrl() {
        return "http://127.0.0.1/gromore/icon/" + adUnitId + ".png";
    }

    public String getImageUrl() {
        return "http://127.0.0.1/gromore/image/" + adUnitId + "_" + index + "_" + imageWidth + "x" + imageHeight + ".png";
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
