// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2.ad;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;

/**
 * 替身内部共用：时长、错误与广告视图（内容文字 + 关闭/跳过按钮）
 */
public final class GMAdStandIn {
    /** 视频广告的播放时长（毫秒） */
    public static final long VIDEO_PLAY_TIME = 5000;
    /** 开屏广告的倒计时（毫秒） */
    public static final long SPLASH_COUNT_DOWN = 3000;
    public static final String CLOSE_TEXT = "关闭";
    public static final String SKIP_TEXT = "跳过";
    public static final int ERROR_CODE_EMPTY_AD_UNIT_ID = 40001;
    public static final int ERROR_CODE_NOT_READY = 40002;

    private GMAdStandIn() {
    }

    public static AdError emptyAdUnitIdError() {
        return new AdError(ERROR_CODE_EMPTY_AD_UNIT_ID, "广告位id为空");
    }

    public static AdError notReadyError() {
        return new AdError(ERROR_CODE_NOT_READY, "广告未加载就绪");
    }

    /**
     * 在 root 中放入广告内容文字（点击即点击广告）和右上角的关闭/跳过按钮
     */
    public static <T extends FrameLayout> T fillAdView(T root, String text, String closeText,
                                                      View.OnClickListener onContentClick,
                                                      View.OnClickListener onCloseClick) {
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        TextView content = new TextView(root.getContext());
        content.setText(text);
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(onContentClick);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(root.getContext());
        close.setText(closeText);
        close.setOnClickListener(onCloseClick);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
