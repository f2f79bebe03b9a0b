// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.GMAdStandIn;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

/**
 * Banner 广告：加载后给出广告视图（内容 + 关闭按钮），视图第一次可见时回报展示
 */
public class GMBannerAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private GMBannerAdListener listener;
    private View bannerView;

    public GMBannerAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub a load makes no request: it fails only when the ad unit id is empty and
     * otherwise builds a local view, unlike GroMore, which fetches an ad from its networks and can
     * fail for other reasons.
     */
    public void loadAd(final GMAdSlotBanner adSlot, final GMBannerAdLoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    callback.onAdFailedToLoad(GMAdStandIn.emptyAdUnitIdError());
                    return;
                }
                bannerView = createBannerView(adSlot);
                callback.onAdLoaded();
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        GMAdStandIn.removeFromParent(bannerView);
        bannerView = null;
    }

    private View createBannerView(GMAdSlotBanner adSlot) {
        final FrameLayout view = new FrameLayout(activity) {
            private boolean shown = false;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                checkShown();
            }

            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                checkShown();
            }

            // 第一次可见（自身与各层父视图都可见）时回报展示；投递到主线程时已不可见则等下次可见
            private void checkShown() {
                if (shown || !isShown()) {
                    return;
                }
                shown = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShown()) {
                            shown = false;
                            return;
                        }
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }
                });
            }
        };
        GMAdStandIn.fillAdView(view, "Banner广告 " + adUnitId, GMAdStandIn.CLOSE_TEXT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMAdStandIn.removeFromParent(view);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        // 广告图片尺寸按 dp 计
        float density = activity.getResources().getDisplayMetrics().density;
        int width = adSlot.getImageAdWidth() > 0 ? (int) (adSlot.getImageAdWidth() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = adSlot.getImageAdHeight() > 0 ? (int) (adSlot.getImageAdHeight() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        return view;
    }
}
