// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;

/**
 * 替身内部共用的全屏广告（插屏、插全屏、全屏视频、激励视频）：
 * 加载、展示全屏视图、点击、关闭；视频广告展示后播放 VIDEO_PLAY_TIME 毫秒即播完。
 * 加载结果、展示与播完都投递到主线程；点击与关闭在视图的点击中直接回报。
 */
public abstract class GMFullScreenAdBase {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final String adName;
    private final boolean video;
    private boolean ready = false;
    private View adView;

    private final Runnable videoComplete = new Runnable() {
        @Override
        public void run() {
            reportVideoComplete();
        }
    };

    protected GMFullScreenAdBase(String adUnitId, String adName, boolean video) {
        this.adUnitId = adUnitId;
        this.adName = adName;
        this.video = video;
    }

    /**
     * 广告位id为空则加载失败，否则广告就绪
     */
    protected void load() {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    reportLoadFail(GMAdStandIn.emptyAdUnitIdError());
                    return;
                }
                ready = true;
                reportLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    protected void show(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    reportShowFail(GMAdStandIn.notReadyError());
                    return;
                }
                ready = false;
                adView = GMAdStandIn.fillAdView(new FrameLayout(activity), adName + " " + adUnitId,
                        GMAdStandIn.CLOSE_TEXT, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportClick();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                close();
                            }
                        });
                activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                reportShow();
                if (video) {
                    handler.postDelayed(videoComplete, GMAdStandIn.VIDEO_PLAY_TIME);
                }
            }
        });
    }

    private void close() {
        handler.removeCallbacks(videoComplete);
        GMAdStandIn.removeFromParent(adView);
        adView = null;
        reportClosed();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
        GMAdStandIn.removeFromParent(adView);
        adView = null;
    }

    protected abstract void reportLoadFail(AdError adError);

    protected abstract void reportLoaded();

    protected abstract void reportShow();

    protected abstract void reportShowFail(AdError adError);

    protected abstract void reportClick();

    protected abstract void reportClosed();

    /**
     * 视频播完，视频广告覆盖
     */
    protected void reportVideoComplete() {
    }
}
