/*
 * Drives the SDK's own launch under Robolectric: a launcher intent starts ULSplashActivity, and
 * the ExampleGameActivity that it starts is then built from the recorded intent. Ad slots are
 * checked by dispatching show and close events through ULEventDispatcher and reading back the
 * lifecycle events. setUp clears the banner classes' static bannerRoot and subscribes to the
 * result events. Each event is appended to events as its name followed by its JSON data, which
 * states and last parse afterwards. Each helper that starts an activity or dispatches an event
 * then idles the main looper, so posted work has run before the test asserts.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.statistics.ULStatisticsService;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 经sdk自己的启动（ULApplication、ULSplashActivity → 游戏activity）展示各类穿山甲聚合广告
 */
@RunWith(RobolectricTestRunner.class)
public class ULAdvMToutiaoTest {
    /**
     * A result event subscribed beside ULAdvManager's own ones;
     * unknownParamToastsAndUnreadySlotSkips checks it for the failure message.
     */
    private static final String MC_EVENT = "eventShowToutiaoAdvCallBack";
    // 收到的事件：事件名 + 数据
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // 横幅的根布局是各横幅类的静态成员，每个测试的游戏activity不同
        for (Class<?> c : new Class<?>[]{ULAdvMToutiaoBanner.class, ULAdvMToutiaoBanner300_250.class, ULAdvMToutiaoBanner300_150.class}) {
            // getDeclaredField throws NoSuchFieldException if a banner class no longer has this
            // field, which fails every test in setUp.
            Field root = c.getDeclaredField("bannerRoot");
            root.setAccessible(true);
            // Passing null as the target works only because the field is static; for an instance
            // field Field.set would throw NullPointerException.
            root.set(null, null);
        }
        // Only the events named here reach the events list, so states and last cannot see any
        // other event.
        for (final String name : Arrays.asList(ULAdvManager.EVENT_ADV_LIFE_CYCLE, ULAdvManager.EVENT_OPEN_NATIVE_ADV_RESULT,
                ULAdvManager.EVENT_CLICK_NATIVE_ADV_RESULT, ULAdvManager.EVENT_CLOSE_ADV_RESULT, MC_EVENT)) {
            // Each entry is the event name directly followed by the data's string form, for
            // example the lifecycle name followed by
            // {"advKey":"ULAdvMToutiaoInter_","state":"request"}; states and last rely on that
            // exact prefix.
            ULEventDispatcher.getInstance().addEventListener(name, 100, e -> events.add(name + e.data));
        }
    }

    /** 未配置开屏时直接进入游戏；sdk已启动统计，游戏activity创建后各广告位加载就绪 */
    @Test
    public void withoutSplashGameOpensAtOnceAndSlotsLoad() {
        // An empty splash key makes the splash page hand over to the game at once.
        startGame("");
        // getNextStartedService takes the first service recorded for the application, which here
        // must be the statistics service started during launch.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ULStatisticsService.class.getName(), service.getComponent().getClassName());
        // Each key is an ad class simple name, an underscore and the slot's ad unit id, the same
        // form that states matches against advKey.
        for (String key : new String[]{"ULAdvMToutiaoInter_946000001", "ULAdvMToutiaoInterVideo_946000002",
                "ULAdvMToutiaoInterFull_946000003", "ULAdvMToutiaoVideo_946000004", "ULAdvMToutiaoBanner_946000005",
                "ULAdvMToutiaoBanner300_250_946000006", "ULAdvMToutiaoBanner300_150_946000007"}) {
            // The whole list is compared, so any third state for a slot fails the test; the key
            // serves as the failure message.
            assertEquals(key, Arrays.asList("request", "requestSuccess"), states(key));
        }
    }

    /** 开屏广告在启动页展示，倒计时结束后进入游戏 */
    @Test
    public void splashShowsThenOpensGame() {
        Activity splash = launch("ULAdvMToutiaoSplash_887000001");
        // findShown needs the ad text in a visible view, so the splash ad must already be on
        // screen after launch's single idle.
        assertNotNull(findShown(splash, "开屏广告 887000001"));
        assertEquals(Arrays.asList("request", "requestSuccess", "show", "success"), states("ULAdvMToutiaoSplash_887000001"));
        // Null here shows the game has not been started while the ad is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // idleFor advances the main-looper clock by three seconds and runs the tasks that fall
        // due, matching GMAdStandIn.SPLASH_COUNT_DOWN of 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // contains rather than equals, so states after close are not pinned.
        assertTrue(states("ULAdvMToutiaoSplash_887000001").contains("close"));
        openGame(splash);
    }

    /** 开屏加载失败（广告位id为空、无兜底）时跳过并进入游戏 */
    @Test
    public void failedSplashSkipsToGame() {
        // Appends a second splash ad object with an empty param, giving the key
        // ULAdvMToutiaoSplash_.
        addAdvObject("ULAdvMToutiaoSplash", "");
        // With the protection scheme cleared there is no fallback request, so requestFailed is
        // followed directly by skip.
        ULConfig.getConfigJsonObject().set("s_sdk_adv_toutiao_mediation_splash_protection_scheme", "");
        Activity splash = launch("ULAdvMToutiaoSplash_");
        assertEquals(Arrays.asList("request", "requestFailed", "skip"), states("ULAdvMToutiaoSplash_"));
        openGame(splash);
    }

    /** 原生开屏：展示广告数据并倒计时，点跳过后进入游戏 */
    @Test
    public void nativeSplashCountsDownAndSkips() throws Exception {
        Activity splash = launch("ULAdvMToutiaoNativeSplash_946000010");
        assertNotNull(findShown(splash, "原生广告 946000010"));
        // 5s is the countdown's first text; the view is kept so await can watch it change, and the
        // cast fails if the matched view is not a TextView.
        TextView time = (TextView) findShown(splash, "5s");
        assertTrue(last(ULAdvManager.EVENT_OPEN_NATIVE_ADV_RESULT).contains("\"title\":\"原生广告 946000010\""));
        assertEquals(Arrays.asList("show", "success"), states("ULAdvMToutiaoNativeSplash_946000010"));
        // The countdown runs on a timer thread, so idling alone does not advance it; await sleeps
        // in real time until the text reads 4s.
        await(() -> "4s".contentEquals(time.getText()));
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so
        // openGame can still take it later.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // Button extends TextView, so findShown finds the skip button by its text.
        findShown(splash, "跳过").performClick();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        openGame(splash);
    }

    /** 插屏、插全屏、全屏视频：展示、点击、关闭，关闭后重新加载 */
    @Test
    public void fullScreenAdsShowClickCloseAndReload() {
        Activity game = startGame("");
        // Each pair holds the type suffix, used both in the show event name and in the ad key, and
        // the slot's ad unit id.
        String[][] slots = {{"Inter", "946000001"}, {"InterFull", "946000003"}, {"InterVideo", "946000002"}};
        for (String[] slot : slots) {
            show(slot[0], slot[1]);
            // findShown returns the first visible TextView whose text contains the id, so the id
            // must not also appear in an earlier visible view.
            findShown(game, slot[1]).performClick();
            findShown(game, "关闭").performClick();
            // Runs the work posted after close, which brings the second request and requestSuccess
            // in the expected list.
            idle();
            assertEquals(slot[0], Arrays.asList("request", "requestSuccess", "show", "success", "click", "close", "request", "requestSuccess"),
                    states("ULAdvMToutiao" + slot[0] + "_" + slot[1]));
            // No visible close button remains, so the ad view is gone and the next slot's lookup
            // cannot hit a stale one.
            assertNull(findShown(game, "关闭"));
        }
    }

    /** 激励视频：未播完关闭为失败，播完关闭才成功 */
    @Test
    public void rewardVideoSucceedsOnlyWhenPlayedThrough() {
        Activity game = startGame("");
        String key = "ULAdvMToutiaoVideo_946000004";
        show("Video", "946000004");
        // Closed before any time has passed, so the expected list records fail before close.
        findShown(game, "关闭").performClick();
        idle();
        assertEquals(Arrays.asList("request", "requestSuccess", "show", "fail", "close", "request", "requestSuccess"), states(key));
        // Drops the first round so the next list starts at show; the slot has already reloaded and
        // is ready again.
        events.clear();
        show("Video", "946000004");
        // Five seconds equals GMAdStandIn.VIDEO_PLAY_TIME, the delay after which
        // GMFullScreenAdBase reports a shown video as played through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        findShown(game, "关闭").performClick();
        // Unlike the first round, no idle() follows this close, and the expected list ends at
        // request without requestSuccess.
        assertEquals(Arrays.asList("show", "success", "close", "request"), states(key));
    }

    /** 三种横幅：展示在游戏界面，游戏关闭时隐藏并回复关闭结果 */
    @Test
    public void bannersShowAndHideOnClose() {
        Activity game = startGame("");
        String[][] slots = {{"Banner", "946000005"}, {"Banner300_250", "946000006"}, {"Banner300_150", "946000007"}};
        for (String[] slot : slots) {
            String key = "ULAdvMToutiao" + slot[0] + "_" + slot[1];
            // The id appears in no visible view before show, so a match afterwards comes from this
            // banner.
            assertNull(findShown(game, slot[1]));
            show(slot[0], slot[1]);
            assertNotNull(slot[0], findShown(game, slot[1]));
            close(key);
            assertNull(slot[0], findShown(game, slot[1]));
            assertEquals(Arrays.asList("request", "requestSuccess", "show", "success", "close"), states(key));
            // last returns the latest close result, which belongs to this iteration's banner
            // because each iteration closes exactly one.
            assertTrue(last(ULAdvManager.EVENT_CLOSE_ADV_RESULT).contains("\"code\":1"));
        }
    }

    /** 原生横幅：加载后展示，把广告数据返回给游戏，点击与关闭 */
    @Test
    public void nativeBannerReturnsAdDataClickAndClose() {
        Activity game = startGame("");
        String key = "ULAdvMToutiaoNativeBanner_946000008";
        show("NativeBanner", "946000008");
        String open = last(ULAdvManager.EVENT_OPEN_NATIVE_ADV_RESULT);
        // The open result carries the ad data: a title with the ad's id, and param equal to the
        // value passed to show.
        assertTrue(open, open.contains("\"title\":\"原生广告 946000008\"") && open.contains("\"param\":\"946000008\""));
        findShown(game, "查看详情").performClick();
        assertTrue(last(ULAdvManager.EVENT_CLICK_NATIVE_ADV_RESULT).contains("\"code\":1"));
        close(key);
        assertNull(findShown(game, "原生广告 946000008"));
        assertEquals(Arrays.asList("request", "requestSuccess", "show", "success", "click", "close"), states(key));
    }

    /** 参数无对应广告对象时提示；广告位未就绪时跳过并带上失败信息 */
    @Test
    public void unknownParamToastsAndUnreadySlotSkips() {
        // An Inter object with an empty param fails its load at startup, giving the key
        // ULAdvMToutiaoInter_.
        addAdvObject("ULAdvMToutiaoInter", "");
        startGame("");
        // No Inter object has the param nope, so this show only raises a toast and adds nothing to
        // the sequence checked below.
        show("Inter", "nope");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该参数无对应的广告对象"));
        String key = "ULAdvMToutiaoInter_";
        assertEquals(Arrays.asList("request", "requestFailed"), states(key));
        // The empty param matches the object added above, and since it never loaded, the show ends
        // in skip.
        show("Inter", "");
        assertEquals(Arrays.asList("request", "requestFailed", "skip"), states(key));
        assertTrue(last(ULAdvManager.EVENT_ADV_LIFE_CYCLE).contains("广告位id为空"));
        assertTrue(last(MC_EVENT).contains("广告位id为空"));
    }

    /** 倒计时在定时线程中：边等边执行主线程任务，最多 3 秒 */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 60 rounds of 50 ms give the 3-second limit; each round idles so that main-looper work
        // posted from the timer thread runs. An exception from the condition propagates at once.
        for (int i = 0; i < 60 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Re-checking after the loop makes a timeout fail with an assertion error instead of
        // passing silently.
        assertTrue(condition.call());
    }

    /**
     * Runs the main-looper tasks that are already due, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addAdvObject(String className, String param) {
        // The class name is prefixed with this package, so className must be a simple name from
        // cn.norrovia.module.sdk.
        JsonObject item = new JsonObject().set("s_class", "cn.norrovia.module.sdk." + className)
                .set("a_params", new JsonArray().add(param));
        // Changes the in-memory config before launch; if a_sdk_adv_objects were missing, get would
        // return null and asArray would throw NullPointerException.
        ULConfig.getConfigJsonObject().get("a_sdk_adv_objects").asArray().add(item);
    }

    /** 像系统一样启动启动页 */
    private Activity launch(String splashAdvKey) {
        // An empty key reaches the config as an empty string, the no-splash case.
        ULConfig.getConfigJsonObject().set("s_sdk_splash_adv_key", splashAdvKey);
        // MAIN with the LAUNCHER category, as the system's launcher sends it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class, intent).setup().get();
        idle();
        return splash;
    }

    /** 跟随启动页进入游戏activity */
    private Activity openGame(Activity splash) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be taken only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building from the splash page's own intent keeps any extras it passed to the game.
        Activity game = Robolectric.buildActivity(ExampleGameActivity.class, next).setup().get();
        idle();
        return game;
    }

    private Activity startGame(String splashAdvKey) {
        return openGame(launch(splashAdvKey));
    }

    private void show(String type, String param) {
        // The event name is eventShowMToutiao, then the type, then Adv; for example Inter gives
        // eventShowMToutiaoInterAdv.
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowMToutiao" + type + "Adv", new JsonObject().set("param", param));
        idle();
    }

    private void close(String advKey) {
        // Names the ad to close by its full key, the same form states uses.
        ULEventDispatcher.getInstance().dispatchEventWith(ULAdvManager.EVENT_CLOSE_ADV, new JsonObject().set("advKey", advKey));
        idle();
    }

    /** 某广告对象的生命周期状态序列 */
    private List<String> states(String advKey) {
        // Walks events in arrival order and keeps only lifecycle entries. It parses the JSON after
        // the name and collects each state whose advKey equals the given key. A missing advKey or
        // state reads as an empty string, so an entry without advKey never matches a non-empty
        // key.
        List<String> states = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(ULAdvManager.EVENT_ADV_LIFE_CYCLE)) {
                JsonObject data = JsonObject.readFrom(event.substring(ULAdvManager.EVENT_ADV_LIFE_CYCLE.length()));
                if (advKey.equals(data.getString("advKey", ""))) {
                    states.add(data.getString("state", ""));
                }
            }
        }
        return states;
    }

    private String last(String eventName) {
        // Keeps overwriting, so the latest matching entry wins; the '{' after the name stops the
        // match from extending into a longer event name.
        String last = null;
        for (String event : events) {
            if (event.startsWith(eventName + "{")) {
                last = event;
            }
        }
        // Fails with the event name as message when no such event arrived.
        assertNotNull(eventName, last);
        return last;
    }

    /** 可见的、文字含text的视图 */
    private static View findShown(Activity activity, String text) {
        return findShown(activity.getWindow().getDecorView(), text);
    }

    private static View findShown(View view, String text) {
        // isShown is false if the view or any ancestor is not visible, so this prunes the whole
        // hidden subtree.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // Depth-first over children in index order; the first match found is returned.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
