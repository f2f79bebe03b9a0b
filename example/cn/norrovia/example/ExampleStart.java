/*
 * A Robolectric test that runs the SDK end to end. It points the config at local server stubs,
 * registers game-side listeners, and launches the splash activity and the statistics service. It
 * then builds the game activity from the intent the splash screen started. Next it fills in and
 * submits the identity dialog, works the module-check panel by clicking buttons found by their
 * text, and shows and closes several ads by dispatching events. At the end it waits until the
 * statistics stub has collected at least three records. Queued and delayed main-thread work runs
 * only when idle() advances the main looper's clock, so each step that posts to the main thread is
 * followed by an idle call.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.statistics.ULStatisticsService;
import cn.norrovia.stubs.IdCheckAuthServer;
import cn.norrovia.stubs.IdCheckTimeServer;
import cn.norrovia.stubs.StatisticsServer;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * README 示例：像系统一样启动 sdk（启动页 → 开屏广告 → 游戏），在模块检查面板上实名认证，游戏展示几个广告并接收结果。
 * 运行：mvn -B -q test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        // A local receiver for statistics uploads. Its URL replaces the configured upload URL
        // below.
        StatisticsServer statisticsServer = new StatisticsServer();
        // 配置指向本机的统计上报替身
        ULConfig.getConfigJsonObject().set("s_sdk_statistics_upload_url", statisticsServer.getUrl());
        // The SDK reads the config when the first activity is created, so every override here must
        // be written before the splash activity is built. The short upload period lets batches
        // arrive within the wait loop near the end.
        ULConfig.getConfigJsonObject().set("i_sdk_statistics_timer_loop_time", 500);
        // 配置指向本机的防沉迷时间服务与实名认证服务替身，并打开模块检查面板
        IdCheckTimeServer timeServer = new IdCheckTimeServer();
        IdCheckAuthServer authServer = new IdCheckAuthServer();
        ULConfig.getConfigJsonObject().set("s_sdk_identity_official_auth_time_url", timeServer.getUrl());
        ULConfig.getConfigJsonObject().set("s_sdk_identity_official_auth_host", authServer.getHost());
        // Only the exact value 1 makes NorroViaManager show the module-check panel over the game
        // activity.
        ULConfig.getConfigJsonObject().set("i_sdk_module_check_open", 1);
        // Prints the identity-check result as a game listener would receive it.
        ULEventDispatcher.getInstance().addEventListener("eventIdentityCheckCallBack", 0,
                event -> System.out.println("游戏收到 eventIdentityCheckCallBack " + event.data));

        // 游戏监听广告结果
        for (final String name : new String[]{ULAdvManager.EVENT_ADV_LIFE_CYCLE, ULAdvManager.EVENT_OPEN_NATIVE_ADV_RESULT,
                ULAdvManager.EVENT_CLOSE_ADV_RESULT}) {
            // One listener is registered per result event. The loop variable is final so each
            // lambda prints its own event name.
            ULEventDispatcher.getInstance().addEventListener(name, 0, event -> {
                JsonObject data = (JsonObject) event.data;
                // Request-stage states (request, requestSuccess, requestFailed) are skipped to
                // keep output short. Close results carry no state, so the empty default does not
                // start with "request" and they are printed.
                if (!data.getString("state", "").startsWith("request")) {
                    System.out.println("游戏收到 " + name + " " + data);
                }
            });
        }

        // 系统启动启动页：sdk 启动、展示开屏广告
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume. Creating this first activity fires the lifecycle
        // callback that starts the SDK.
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class, launcher).setup().get();
        // Robolectric only records the services an app starts. The intent the SDK started is taken
        // from the shadow application and used to build and create the statistics service by hand.
        ServiceController<ULStatisticsService> service = Robolectric.buildService(ULStatisticsService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // Runs the tasks already posted to the main looper.
        idle(Duration.ZERO);
        printShown("启动页", splash);
        // Advances the clock three seconds. The next step expects the splash screen to have
        // started another activity by then.
        idle(Duration.ofSeconds(3));

        // 开屏结束，进入游戏
        Intent next = shadowOf(splash).getNextStartedActivity();
        // getNextStartedActivity returns the recorded intent, or null if none was started, which
        // would make this line throw.
        System.out.println("启动页打开 " + next.getComponent().getClassName());
        // The game activity is built from the splash screen's intent. If its class name matches
        // s_sdk_game_activity, NorroViaManager posts the hand-off to ads and modules, which the
        // following idle() runs.
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class, next).setup().get();
        idle(Duration.ZERO);

        // 未实名：取得服务器时间后弹出实名弹窗，盖在模块检查面板上；填写提交，再用面板查询实名状态后退出面板
        for (int i = 0; i < 100 && find(game.getWindow().getDecorView(), "提交") == null; i++) {
            // Polls up to 100 times at 50 ms (about 5 s of real time) for a visible "提交" view. The
            // sleep gives the stub servers time to answer on their own threads, and idle() then
            // runs the main-thread callbacks that result.
            Thread.sleep(50);
            idle(Duration.ZERO);
        }
        // Prints every visible text, showing the dialog layered over the panel.
        printShown("游戏界面", game);
        ((EditText) game.findViewById(IdCheckResourceTool.getId(game, "ul_et_identity_name"))).setText("张三");
        ((EditText) game.findViewById(IdCheckResourceTool.getId(game, "ul_et_identity_number"))).setText("110101199001011237");
        // Submits the form. press throws if no visible view shows exactly this text.
        press(game, "提交");
        // Waits the same way, this time for the submit button to disappear once the auth stub has
        // answered.
        for (int i = 0; i < 100 && find(game.getWindow().getDecorView(), "提交") != null; i++) {
            Thread.sleep(50);
            idle(Duration.ZERO);
        }
        // These two clicks on the module-check panel query the status and then close the panel.
        press(game, "检查实名状态");
        press(game, "退出检查");

        // Shows an interstitial, then closes it with the close button if one is visible.
        show(game, "Inter", "946000001");
        close(game);
        // Shows a rewarded video.
        show(game, "Video", "946000004");
        // Advances five seconds of looper time before trying to close the video.
        idle(Duration.ofSeconds(5));
        close(game);
        // Banners are closed below by event rather than by clicking.
        show(game, "Banner", "946000005");
        // ULAdvManager's eventCloseAdv listener looks this advKey up and calls that object's
        // closeAdv. An unknown key instead gets a code 0 answer on eventCloseAdvCallBack.
        ULEventDispatcher.getInstance().dispatchEventWith(ULAdvManager.EVENT_CLOSE_ADV,
                new JsonObject().set("advKey", "ULAdvMToutiaoBanner_946000005"));
        // Shows the native banner, which has no close step after it.
        show(game, "NativeBanner", "946000008");

        // 统计：gameStart 与激励视频的开始/播完（事件 4、5），按上报周期送达
        for (int i = 0; i < 100 && received(statisticsServer) < 3; i++) {
            // Only sleeps here and does not idle the looper. received() is rechecked every 50 ms
            // for up to about 5 s.
            Thread.sleep(50);
        }
        // Prints the data field of each record in each batch the stub stored.
        for (JsonArray batch : statisticsServer.getBatches()) {
            for (int i = 0; i < batch.size(); i++) {
                System.out.println("统计服务器收到 " + batch.get(i).asObject().get("data"));
            }
        }
        // The service is destroyed and the three stub servers are stopped only after all output is
        // printed.
        service.destroy();
        statisticsServer.stop();
        timeServer.stop();
        authServer.stop();
    }

    /**
     * Sums the record counts over all stored batches. For example, batches of 2 and 1 give 3, and
     * no batches give 0.
     */
    private static int received(StatisticsServer server) {
        int count = 0;
        for (JsonArray batch : server.getBatches()) {
            count += batch.size();
        }
        return count;
    }

    /**
     * Builds the event name from the type, so "Inter" gives eventShowMToutiaoInterAdv, and passes
     * the param under "param". It then runs posted main work and prints what is visible.
     */
    private static void show(Activity game, String type, String param) {
        System.out.println("游戏展示 eventShowMToutiao" + type + "Adv " + param);
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowMToutiao" + type + "Adv", new JsonObject().set("param", param));
        idle(Duration.ZERO);
        printShown("游戏界面", game);
    }

    /**
     * find returns null when no visible text view matches, so a missing button makes performClick
     * throw NullPointerException.
     */
    private static void press(Activity game, String text) {
        System.out.println("按 " + text);
        find(game.getWindow().getDecorView(), text).performClick();
        idle(Duration.ZERO);
    }

    /** 点广告上的"关闭" */
    private static void close(Activity game) {
        // Unlike press, a missing close button is skipped and the looper is still idled.
        View close = find(game.getWindow().getDecorView(), "关闭");
        if (close != null) {
            close.performClick();
        }
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        // With Duration.ZERO, only tasks already due now are run.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void printShown(String where, Activity activity) {
        StringBuilder texts = new StringBuilder();
        // Walks the decor view depth first so that dialogs and panels added to the window are
        // included.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println(where + "上显示：" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false if this view or any ancestor is hidden or detached, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        // Non-empty texts are appended as [text], so two labels read [A][B] in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Returns the first visible TextView, depth first, whose text equals the given string exactly.
     * Buttons count because Button extends TextView. Returns null when there is no match.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares with any CharSequence, so styled or spanned text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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
