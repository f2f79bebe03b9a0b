/*
 * Tests the module-check panel that opens over the example game when the config enables it. The
 * game is reached the way a launcher would reach it: through the splash activity, with its splash
 * ad key emptied. The ad test adds an interstitial entry with an empty slot parameter and records
 * ad life-cycle events. The identity test reuses the id-check fixture with the config pointed at
 * its stubs. Views are found by visible text in a depth-first walk of the decor view, and each
 * click is followed by draining the main looper.
 */
package cn.norrovia.module.modulecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.idcheck.IdCheckTestSupport;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置打开模块检查后，经sdk的启动（启动页 → 游戏activity）在游戏界面上操作检查面板
 */
@RunWith(RobolectricTestRunner.class)
public class MCULModuleCheckTest {

    /** 广告检查：面板打开时的选择（默认+首个参数）与所选的类型和参数都能展示广告；展示失败的信息显示在回调文本中 */
    @Test
    public void advCheckShowsChosenAdAndFailMessage() {
        // An entry with a single empty parameter produces an advKey ending in "_", which the panel
        // reports as skipped.
        JsonObject emptyInter = new JsonObject().set("s_class", "cn.norrovia.module.sdk.ULAdvMToutiaoInter")
                .set("a_params", new JsonArray().add(""));
        // Appended to the shared config before startGame, so the panel can offer it.
        ULConfig.getConfigJsonObject().get("a_sdk_adv_objects").asArray().add(emptyInter);
        final List<String> states = new ArrayList<>();
        // Each event is recorded as "advKey:state" so it can be checked with contains.
        ULEventDispatcher.getInstance().addEventListener(ULAdvManager.EVENT_ADV_LIFE_CYCLE, 100, e -> {
            JsonObject data = (JsonObject) e.data;
            states.add(data.getString("advKey", "") + ":" + data.getString("state", ""));
        });
        Activity game = startGame();

        click(game, "展示广告");
        // The default type and its first parameter produce a show event for that key.
        assertTrue(states.contains("ULAdvMToutiaoInter_946000001:show"));
        click(game, "关闭");

        select(game, "插屏");
        // select("") finds the spinner that holds an empty item, which is the parameter list of
        // the chosen type.
        select(game, "");
        click(game, "展示广告");
        assertTrue(states.contains("ULAdvMToutiaoInter_:skip"));
        View callback = find(game, "广告位id为空");
        assertNotNull(callback);
        assertTrue(((TextView) callback).getText().toString().startsWith("{\"advKey\":\"ULAdvMToutiaoInter_\""));
    }

    /** 实名检查：提交的实名结果与实名状态显示在回调文本中，"切换实名信息"打开实名弹窗 */
    @Test
    public void identityCheckShowsOutcomeStatusAndDialog() throws Exception {
        // The fixture is driven by hand because this class has no @Before; its setUp starts the
        // stubs and a throwaway Activity.
        IdCheckTestSupport support = new IdCheckTestSupport();
        support.setUp();
        try {
            // The host and time URL must be set before startGame, because the sdk initialises
            // anti-addiction during that start.
            ULConfig.getConfigJsonObject().set("s_sdk_identity_official_auth_host", support.authServer.getHost());
            ULConfig.getConfigJsonObject().set("s_sdk_identity_official_auth_time_url", support.timeServer.getUrl());
            Activity game = startGame();
            // Pointing the fixture at the game makes its view lookups and submit search the game's
            // window.
            support.activity = game;
            // 未实名：sdk初始化防沉迷后弹出实名弹窗
            IdCheckTestSupport.await(support::identityDialogShown);
            click(game, "检查实名状态");
            assertNotNull(find(game, "未实名"));

            support.submit("小明", IdCheckTestSupport.idOfAge(20));
            IdCheckTestSupport.await(() -> find(game, "实名认证成功，年龄:20") != null);
            assertFalse(support.identityDialogShown());
            click(game, "切换实名信息");
            assertTrue(support.identityDialogShown());
            click(game, "检查实名状态");
            assertNotNull(find(game, "已实名，年龄:20"));
        } finally {
            // tearDown runs in finally, so the stub servers are stopped and the statics reset even
            // when an assertion fails.
            support.tearDown();
        }
    }

    /** 像系统一样启动启动页（不展示开屏），跟随进入游戏activity */
    private static Activity startGame() {
        // With the splash ad key empty and module check switched on, the splash moves straight to
        // the game with the panel enabled.
        ULConfig.getConfigJsonObject().set("s_sdk_splash_adv_key", "");
        ULConfig.getConfigJsonObject().set("i_sdk_module_check_open", 1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class, launcher).setup().get();
        // The intent that the splash started is checked to target the game activity, and the game
        // is then built from that same intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), next.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class, next).setup().get();
        idle();
        return game;
    }

    private static void click(Activity activity, String text) {
        View view = find(activity, text);
        // The text is used as the failure message, so a missing label is named in the error.
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    /** 在含该项的下拉框中选中它 */
    private static void select(Activity activity, String item) {
        Spinner spinner = findSpinner(activity.getWindow().getDecorView(), item);
        assertNotNull(item, spinner);
        // The loop does not stop at the first match, so if an item appears more than once, the
        // last position is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Searches depth-first and returns the first spinner with an item equal to the text. Unlike
     * find, it ignores visibility, and items are compared with equals, so they must be strings.
     */
    private static Spinner findSpinner(View view, String item) {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (item.equals(spinner.getItemAtPosition(i))) {
                    return spinner;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 可见的、文字含text的视图（下拉框的选中项除外） */
    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // A view that is not shown causes its whole subtree to be skipped.
        if (!view.isShown()) {
            return null;
        }
        // TextViews inside a Spinner show its selected item and are excluded. Matching is by
        // substring, so the first view in depth-first order whose text contains the argument wins.
        if (view instanceof TextView && !(view.getParent() instanceof Spinner)
                && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
