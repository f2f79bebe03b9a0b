/*
 * Shows a toast at the top centre of the screen, posting to the UI thread so callers can use any
 * thread.
 */
package cn.norrovia.idcheck.widget;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 顶部提示
 */
public class ULToast {

    public static void showTop(final Activity activity, final String text, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // duration goes straight to makeText, as LENGTH_SHORT or LENGTH_LONG.
                Toast toast = Toast.makeText(activity, text, duration);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }
}
