/*
 * Overlays a named layout as a full-screen view above an Activity's content. The view is inflated
 * on first show, attached by show, detached by dismiss, and inflated again on configuration
 * change.
 */
package cn.norrovia.idcheck.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;

/**
 * 防沉迷自定义弹窗：将指定名称的布局覆盖到Activity的内容之上
 */
public class ULAntiCustomDialog {
    private Activity activity;
    private String layoutName;
    private View view;

    public ULAntiCustomDialog(Activity activity, String layoutName) {
        this.activity = activity;
        this.layoutName = layoutName;
    }

    /**
     * 创建布局，子类在此基础上绑定控件
     */
    public View createView() {
        // Inflated without a parent; show supplies the MATCH_PARENT params when it attaches the
        // view.
        return LayoutInflater.from(activity).inflate(IdCheckResourceTool.getLayoutId(activity, layoutName), null);
    }

    /**
     * 显示弹窗，布局只添加一次
     */
    public void show() {
        if (view == null) {
            view = createView();
        }
        // Checking the parent keeps repeated show calls from adding the view twice.
        if (view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭弹窗，从Activity中移除布局
     */
    public void dismiss() {
        // The view reference is kept, so a later show reattaches the same view.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 横竖屏切换时重建布局
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (view == null) {
            return;
        }
        boolean isShowing = view.getParent() != null;
        dismiss();
        // Inflating again picks up resources for the new configuration. The new view is attached
        // only if the old one was attached.
        view = createView();
        if (isShowing) {
            show();
        }
    }
}
