/*
 * Launch screen that shows the configured splash ad, then starts the game activity named in config
 * and finishes itself. Its state lives in static fields shared with ad code. setSplashShown marks
 * the ad as shown, isPaused exposes the pause flag, and calcCanJump performs the single hand-off
 * to the game.
 */
package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 启动页：展示配置的开屏广告，结束后进入游戏主activity
 */
public class ULSplashActivity extends Activity {
    private static final String TAG = "ULSplashActivity";

    public static Activity splashActivity;
    private static boolean paused = false;
    private static boolean splashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //sdk在此时启动（NorroViaManager登记的生命周期回调）
        super.onCreate(savedInstanceState);
        splashActivity = this;
        paused = false;
        splashShown = false;
        setContentView(new FrameLayout(this));

        String splashAdvKey = ULTool.getMergeJsonConfigString("s_sdk_splash_adv_key", "");
        ULAdvObjectBase splashAdv = ULAdvManager.getAdvObjectByAdvKey(splashAdvKey);
        // If there is no ad object for the configured key, the game starts at once.
        if (splashAdv == null) {
            ULLog.i(TAG, "未配置开屏广告，直接进入游戏");
            calcCanJump(true);
            return;
        }
        JsonObject showData = new JsonObject();
        // The ad receives its own argument under the key "param".
        showData.set("param", splashAdv.getArg());
        splashAdv.showAdv(showData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开屏已展示过（如点击广告离开后返回），直接进入游戏
        if (paused && splashShown) {
            // Runs only after a real pause. The first onResume after onCreate sees paused as
            // false, so it does not jump.
            calcCanJump(true);
        }
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer splash instance may have replaced the static reference, so it is cleared only if
        // it still points at this one.
        if (splashActivity == this) {
            splashActivity = null;
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    /**
     * 开屏流程结束时进入游戏主activity（只进入一次）
     */
    public static void calcCanJump(boolean canJump) {
        if (!canJump || splashActivity == null) {
            return;
        }
        Activity activity = splashActivity;
        // Cleared before the game starts, so any later call returns at the check above and the
        // hand-off happens only once.
        splashActivity = null;
        String gameActivityName = ULTool.getMergeJsonConfigString("s_sdk_game_activity", "");
        ULLog.i(TAG, "进入游戏:" + gameActivityName);
        Intent intent = new Intent();
        intent.setClassName(activity, gameActivityName);
        activity.startActivity(intent);
        activity.finish();
    }
}
