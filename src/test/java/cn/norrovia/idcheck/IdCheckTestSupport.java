/*
 * Shared fixture for the anti-addiction tests under Robolectric. setUp starts the stub time and
 * auth servers and builds a fresh Activity, and tearDown pauses the play-time check, stops both
 * servers and resets all singletons. Tests call init with a config from builder, whose extra
 * points the host and time URL at the stubs, and each listener callback is recorded as a string in
 * events. Replies arrive asynchronously, so await keeps draining the main looper until a condition
 * holds or ten seconds pass.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.norrovia.idcheck.tools.IdCheckResourceTool;
import cn.norrovia.stubs.IdCheckAuthServer;
import cn.norrovia.stubs.IdCheckTimeServer;

import com.eclipsesource.json.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** 防沉迷测试的公共部分：替身服务、单例复位、身份证号、等待网络回复后驱动主线程 */
public class IdCheckTestSupport {
    public IdCheckTimeServer timeServer;
    public IdCheckAuthServer authServer;
    public Activity activity;
    /**
     * The list is copy-on-write, so reading or iterating it in assertions never conflicts with
     * appends from another thread.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    public void setUp() throws Exception {
        timeServer = new IdCheckTimeServer();
        authServer = new IdCheckAuthServer();
        restart();
    }

    public void tearDown() throws Exception {
        // The play-time check is paused first, so its counting stops before the servers go down
        // and the statics are cleared.
        ULEntertainTimeCheck.getInstance().onPause();
        timeServer.stop();
        authServer.stop();
        resetStatics();
    }

    /** 复位单例与静态状态，换一个新的Activity（同一测试内再次init） */
    void restart() throws Exception {
        resetStatics();
        // Clearing events as well means assertions after a restart only see callbacks from the
        // next init.
        events.clear();
        // setup() drives the new Activity through create, start and resume, so dialogs and views
        // can attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Uses reflection to write the private statics back to their defaults, so each test or restart
     * begins with no manager instances, empty counters and default authentication flags. Each name
     * must match a field declared directly on that class, otherwise getDeclaredField throws
     * NoSuchFieldException.
     */
    private static void resetStatics() throws Exception {
        setStatic(ULIdCheckManager.class, "instance", null);
        setStatic(ULConsumptionCheck.class, "instance", null);
        setStatic(ULCountTool.class, "instance", null);
        setStatic(ULEntertainTimeCheck.class, "instance", null);
        // The count maps are static fields, so nulling the instance does not empty them; they are
        // cleared separately.
        ULCountTool.countMap.clear();
        ULCountTool.countMaxMap.clear();
        ULCountTool.countTimeMap.clear();
        ULCountTool.countIntervalModeMap.clear();
        ULCountTool.countIntervalMap.clear();
        setStatic(ULOfficialAuthentication.class, "init", false);
        setStatic(ULOfficialAuthentication.class, "isThird", true);
        setStatic(ULOfficialAuthentication.class, "HOST", ULOfficialAuthentication.DEFAULT_HOST);
        setStatic(ULOfficialAuthentication.class, "isOnChecking", false);
        setStatic(ULOfficialAuthentication.class, "USER_ID", null);
        resetCheckInterval();
    }

    /** 跳过实名请求的3秒间隔 */
    static void resetCheckInterval() throws Exception {
        // A zero timestamp makes the last check look long past, so the next request is not
        // throttled.
        setStatic(ULOfficialAuthentication.class, "lastCheckTime", 0L);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        // setAccessible allows writing private fields, and the null target in set works because
        // the fields are static.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** 指向替身服务的附加配置 */
    JsonObject extra() {
        // A new object is built on every call, so callers can add keys to it without affecting
        // other tests.
        return new JsonObject().add(ULIdCheckConstant.EXTRA_CONFIG_HOST, authServer.getHost())
                .add(ULIdCheckConstant.EXTRA_CONFIG_TIME_URL, timeServer.getUrl());
    }

    /**
     * Returns a builder with only the official-authentication settings filled in; tests chain
     * further options, such as the check level, before build(). gameCode and secret may be null,
     * as the app-id test passes.
     */
    ULIdCheckConfig.Builder builder(String gameCode, String secret, JsonObject extra) {
        ULIdCheckConfig.OfficialAuthenticationConfig official = new ULIdCheckConfig.OfficialAuthenticationConfig();
        official.setGameCode(gameCode);
        official.setSecret(secret);
        official.setExtra(extra);
        return new ULIdCheckConfig.Builder().officialAuthenticationConfig(official);
    }

    ULIdCheckConfig.Builder builder() {
        return builder("game001", "secret001", extra());
    }

    void init(ULIdCheckConfig config) {
        // The listener is registered before init so that no callback fired during init is missed.
        // Success is recorded with its age, for example "success:30".
        ULIdCheckManager.getInstance().registerIdentityCheckListener(new ULIdCheckManager.ULIdCheckListener() {
            @Override public void onSuccess(int age) { events.add("success:" + age); }
            @Override public void onFailed(String code) { events.add("failed"); }
            @Override public void onCancel(boolean force) { events.add("cancel"); }
            @Override public void onAntiExit() { events.add("exit"); }
        });
        ULIdCheckManager.getInstance().init(activity, config, new ULIdCheckInitListener() {
            @Override public void onSuccess() { events.add("init"); }
            @Override public void onFail(String msg) { events.add("initFail"); }
        });
    }

    /** 已保存身份（老用户）后init，等到检查通过 */
    String initWithSavedIdentity(int age, ULIdCheckConfig config) {
        // The identity is saved before init, so init starts with it already stored. await then
        // blocks until "success:<age>" appears and fails after ten seconds.
        String id = idOfAge(age);
        ULIdCheckTool.saveIdentityInfo(activity, new ULIdCheckManager.IdentityInfo(id, "小明"));
        init(config);
        await(() -> events.contains("success:" + age));
        return id;
    }

    /** 在实名弹窗里填写并提交 */
    public void submit(String name, String id) {
        ((EditText) view("ul_et_identity_name")).setText(name);
        ((EditText) view("ul_et_identity_number")).setText(id);
        // idle runs the work the click posted on the main looper; network results arrive later,
        // which is why callers still await afterwards.
        view("ul_btn_identity_check_submit").performClick();
        idle();
    }

    public boolean identityDialogShown() {
        View submit = view("ul_btn_identity_check_submit");
        // view returns null when the dialog layout is not in the activity's tree. isShown also
        // requires every ancestor to be visible.
        return submit != null && submit.isShown();
    }

    View view(String name) {
        // Resolves the resource id by name at runtime; findViewById returns null when no such view
        // is attached.
        return activity.findViewById(IdCheckResourceTool.getId(activity, name));
    }

    String string(String name) {
        return activity.getString(IdCheckResourceTool.getStringId(activity, name));
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no dialog has been shown yet, so callers can compare with
        // equals without a null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void idle() {
        // Runs every task currently due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等待条件成立（有上限），其间执行主线程队列 */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each test of the condition lets posted callbacks run, since they may
            // be what makes it true.
            idle();
            if (condition.getAsBoolean()) {
                // Idling again after success also runs any follow-up work that the satisfying
                // callback queued.
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop; the 20 ms sleep gives other
                // threads time to deliver replies.
                fail("timeout");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** 出生于今天的age年又30天之前的18位身份证号，校验位按国家标准计算 */
    public static String idOfAge(int age) {
        // The birth date is today minus age years and 30 days, so the holder has just passed the
        // given age. For example, age 12 gives a date 30 days after the twelfth-birthday date
        // counted back from today. BASIC_ISO_DATE writes eight digits, so id17 has 6 + 8 + 3 = 17
        // characters.
        String id17 = "110101" + LocalDate.now().minusYears(age).minusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each digit is multiplied by the weight at its position and summed.
            sum += (id17.charAt(i) - '0') * weights[i];
        }
        // The remainder of the sum modulo 11 (0 to 10) indexes the eleven-character string, so the
        // final character may be X.
        return id17 + "10X98765432".charAt(sum % 11);
    }
}
