/*
 * Shows modal AlertDialog prompts built on the UI thread. Each prompt has either one confirm
 * button or two buttons that each forward to an optional listener.
 */
package cn.norrovia.idcheck.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;

/**
 * 提示弹窗，可在任意线程调用
 */
public class ULDialog {

    public interface OnClickListener {
        void onClick();
    }

    public static void showMessage(Activity activity, String title, String msg) {
        showMessage(activity, title, msg, null);
    }

    /**
     * 单按钮提示，关闭时回调dismissListener
     */
    public static void showMessage(final Activity activity, final String title, final String msg, final DialogInterface.OnDismissListener dismissListener) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so callers can use any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(IdCheckResourceTool.getStringId(activity, "ul_btn_confirm"), null)
                        .setCancelable(false)
                        .create();
                // If dismissListener is null, nothing runs when the dialog closes.
                dialog.setOnDismissListener(dismissListener);
                dialog.show();
            }
        });
    }

    /**
     * 双按钮提示，左右按钮各自回调
     */
    public static void showOperationMessage(final Activity activity, final String title, final String msg,
                                            final String leftText, final String rightText,
                                            final OnClickListener leftListener, final OnClickListener rightListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(msg)
                        .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (leftListener != null) {
                                    leftListener.onClick();
                                }
                            }
                        })
                        .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (rightListener != null) {
                                    rightListener.onClick();
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
}
