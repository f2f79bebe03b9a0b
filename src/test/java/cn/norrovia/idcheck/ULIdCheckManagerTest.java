/*
 * End-to-end tests of ULIdCheckManager against the stub time and auth servers, driven through the
 * real identity dialog. They cover: init with the server time, an unreachable time server, and
 * adult and minor registration over both request families. They also cover format-only checking
 * and input validation, the pending path that passes locally and later settles by query, minor
 * play windows and pay limits, the rule dialogs with rotation, and offline reporting. Assertions
 * read the recorded listener events, toasts, dialog messages and the stub's request paths.
 */
package cn.norrovia.idcheck;

import static cn.norrovia.idcheck.IdCheckTestSupport.await;
import static cn.norrovia.idcheck.IdCheckTestSupport.idOfAge;
import static cn.norrovia.idcheck.IdCheckTestSupport.idle;
import static cn.norrovia.idcheck.IdCheckTestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import cn.norrovia.stubs.IdCheckAuthServer;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ULIdCheckManagerTest {
    private final IdCheckTestSupport t = new IdCheckTestSupport();

    @Before
    public void setUp() throws Exception {
        t.setUp();
    }

    @After
    public void tearDown() throws Exception {
        t.tearDown();
    }

    private String savedIdNumber() {
        // Reads the identity number that the manager stored locally for the activity.
        return ULIdCheckTool.loadIdentityInfo(t.activity).getIdentityNumber();
    }

    private boolean registered(String id) {
        // Scans every registration the auth stub received for one with this id number.
        for (IdCheckAuthServer.Registration registration : t.authServer.getRegistrations().values()) {
            if (registration.idNumber.equals(id)) return true;
        }
        return false;
    }

    @Test
    public void initFetchesServerTimeAndShowsIdentityDialog() {
        // The server clock is fixed one day behind real time, so equality with
        // getCurrentServerTimeMillis shows the manager uses server time and not the device clock.
        Clock clock = Clock.fixed(Clock.systemUTC().instant().minusSeconds(86400), ZoneId.systemDefault());
        t.timeServer.setClock(clock);
        t.init(t.builder().build());
        await(t::identityDialogShown);
        // Only "init" is recorded, because no identity is saved and the dialog is waiting for
        // input.
        assertEquals(Arrays.asList("init"), t.events);
        assertEquals(1, t.timeServer.getRequestCount());
        assertEquals(clock.millis(), ULIdCheckManager.getInstance().getCurrentServerTimeMillis());
    }

    @Test
    public void timeServerDownShowsServerUnavailable() {
        // Stopping the time server before init makes the time fetch fail.
        t.timeServer.stop();
        t.init(t.builder().build());
        await(() -> latestDialogMessage().equals(t.string("ul_identity_check_server_unavailable")));
        assertFalse(t.identityDialogShown());
    }

    @Test
    public void adultAndMinorRegisterThroughDialog() throws Exception {
        t.init(t.builder().build());
        await(t::identityDialogShown);
        // Runs for ages 30 and 12. Each round submits the identity and waits for both its success
        // event and a new report, then reopens the dialog for the next identity.
        for (int age : new int[]{30, 12}) {
            String id = idOfAge(age);
            int reports = t.authServer.getReports().size();
            t.submit("张三", id);
            await(() -> t.events.contains("success:" + age) && t.authServer.getReports().size() > reports);
            assertEquals(id, savedIdNumber());
            assertTrue(registered(id));
            assertFalse(t.identityDialogShown());
            // Without this reset, the second submission could fall inside the throttle interval
            // since the first check.
            IdCheckTestSupport.resetCheckInterval();
            ULIdCheckManager.getInstance().showIdentityDialog(t.activity);
            idle();
        }
        // The expected paths are two register-then-report pairs, one per age, in submission order.
        assertEquals(Arrays.asList("/thirduserregister", "/thirdpostdata", "/thirduserregister", "/thirdpostdata"),
                t.authServer.getPaths());
    }

    @Test
    public void appIdAndBizIdUseNonThirdApi() {
        // With app id and biz id set and game code and secret null, the requests go to the paths
        // without the "third" prefix.
        JsonObject extra = t.extra().add(ULIdCheckConstant.EXTRA_CONFIG_OFFICIAL_AUTH_APP_ID, "app001")
                .add(ULIdCheckConstant.EXTRA_CONFIG_OFFICIAL_AUTH_BIZ_ID, "biz001");
        t.init(t.builder(null, null, extra).build());
        await(t::identityDialogShown);
        t.submit("张三", idOfAge(30));
        await(() -> t.authServer.getPaths().size() == 2 && t.events.contains("success:30"));
        assertEquals(Arrays.asList("/userregister", "/postdata"), t.authServer.getPaths());
    }

    @Test
    public void formatLevelSavesWithoutRequest() {
        // At the format-only level, checking is done locally. The toast, the events and the saved
        // id are all in place right after submit, with no await, and the stub records no requests.
        t.init(t.builder().identityCheckLevel(ULIdCheckConstant.IDENTITY_CHECK_LEVEL_FORMAT).build());
        await(t::identityDialogShown);
        String id = idOfAge(30);
        t.submit("李四", id);
        assertEquals(ULIdCheckManager.ID_CHECK_SUCCESS, ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("init", "success:30"), t.events);
        assertEquals(id, savedIdNumber());
        assertEquals(Collections.emptyList(), t.authServer.getPaths());
    }

    @Test
    public void invalidInputGivesToastAndNoRequest() {
        t.init(t.builder().build());
        await(t::identityDialogShown);
        String id = idOfAge(30);
        t.submit("", id);
        assertEquals(ULIdCheckManager.NAME_CANNOT_BE_EMPTY, ShadowToast.getTextOfLatestToast());
        // Replaces the last character with a different digit so the check character no longer
        // matches: "0" becomes "1", and anything else, including X, becomes "0".
        t.submit("王五", id.substring(0, 17) + (id.endsWith("0") ? "1" : "0"));
        assertEquals(ULIdCheckManager.ID_NUMBER_FORMAT_ERROR, ShadowToast.getTextOfLatestToast());
        assertTrue(t.identityDialogShown());
        assertEquals(Collections.emptyList(), t.authServer.getPaths());
    }

    @Test
    public void inAuthPassesOnTrustThenQuerySettles() throws Exception {
        t.authServer.setInAuthMillis(300);
        // With passInAuthOnTemp, a pending result counts as success locally. The query loop time
        // of 1000 matches the 1000 ms idleFor below.
        t.init(t.builder().passInAuthOnTemp(true).queryTimerLoopTime(1000).build());
        await(t::identityDialogShown);
        String id = idOfAge(30);
        t.submit("赵六", id);
        await(() -> t.events.contains("success:30"));
        assertEquals(ULIdCheckManager.IDENTITY_IN_AUTH_BUT_PASS_BY_LOCAL, ShadowToast.getTextOfLatestToast());
        assertTrue(ULOfficialAuthentication.isInAuth(id));
        // A pending identity is not saved yet, so the stored number is empty.
        assertEquals("", savedIdNumber());
        // Real time is slept past the stub's 300 setting, and then the main looper clock is
        // advanced by one query interval so that a queued query runs.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> t.events.size() == 3);
        // The settled query gives a second success, saves the id and clears the in-auth mark; the
        // first two paths show registration followed by a query.
        assertEquals(Arrays.asList("init", "success:30", "success:30"), t.events);
        assertEquals(id, savedIdNumber());
        assertFalse(ULOfficialAuthentication.isInAuth(id));
        assertEquals(Arrays.asList("/thirduserregister", "/thirdregisterquery"), t.authServer.getPaths().subList(0, 2));
    }

    @Test
    public void minorInsideAndOutsidePlayWindow() throws Exception {
        // 一个周三的20:10（服务器时间）：不是节假日时禁止游戏，登记为节假日后可玩到21点
        LocalDate wednesday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY));
        ZoneId zone = ZoneId.systemDefault();
        t.timeServer.setClock(Clock.fixed(wednesday.atTime(20, 10).atZone(zone).toInstant(), zone));
        t.initWithSavedIdentity(12, t.builder().build());
        assertEquals(t.string("ul_identity_check_anti_addiction_forbidden_time_notice"), latestDialogMessage());

        // restart resets the singletons and events, but the servers keep their state, so the
        // holiday is added before the second init.
        t.restart();
        t.timeServer.addHoliday(wednesday);
        t.initWithSavedIdentity(12, t.builder().build());
        // 50 is the number of minutes from 20:10 to 21:00, formatted into the remaining-time
        // notice.
        String remain = String.format(t.string("ul_identity_check_anti_addiction_remain_game_time_notice"), 50);
        assertTrue(latestDialogMessage().startsWith(remain));
        assertTrue(latestDialogMessage().endsWith(t.string("ul_identity_check_anti_addiction_8_to_15_years_old_charge_notice")));
    }

    @Test
    public void payLimitFollowsAge() throws Exception {
        // This reference is only valid until restart replaces the singleton, which is why the
        // later steps call getInstance again.
        ULIdCheckManager manager = ULIdCheckManager.getInstance();
        t.initWithSavedIdentity(12, t.builder().build());
        // For age 12, 5001 is refused and 5000 allowed. Four successful payments of 5000 then
        // leave no room even for 1.
        assertFalse(manager.checkPayLimit(5001));
        assertEquals(t.string("ul_identity_check_anti_addiction_8_to_15_years_old_out_of_charge_notice"), latestDialogMessage());
        assertTrue(manager.checkPayLimit(5000));
        for (int i = 0; i < 4; i++) {
            manager.onPaySuccess(5000);
        }
        assertFalse(manager.checkPayLimit(1));

        t.restart();
        t.initWithSavedIdentity(6, t.builder().build());
        // At age 6 even a payment of 1 is refused, with the below-8 notice.
        assertFalse(ULIdCheckManager.getInstance().checkPayLimit(1));
        assertEquals(t.string("ul_identity_check_anti_addiction_below_8_years_old_charge_notice"), latestDialogMessage());

        // 同一会话中切换为成年人：消费不受限
        IdCheckTestSupport.resetCheckInterval();
        ULIdCheckManager.getInstance().showIdentityDialog(t.activity);
        idle();
        t.submit("张三", idOfAge(30));
        await(() -> t.events.contains("success:30"));
        assertTrue(ULIdCheckManager.getInstance().checkPayLimit(100000));

        // 未认证的游客：提示实名，不可充值
        ULConsumptionCheck.getInstance().setConsumptionLimit(new ULIdCheckManager.IdentityInfo());
        assertFalse(ULIdCheckManager.getInstance().checkPayLimit(1));
        idle();
        assertEquals(t.string("ul_identity_check_anti_addiction_tourist_charge_notice"), latestDialogMessage());
    }

    @Test
    public void rulesAndQuestionDialogsOpenAndClose() {
        t.init(t.builder().payEnable(false).build());
        await(t::identityDialogShown);
        for (String link : new String[]{"ul_btn_identity_check_anti_addiction_rule_click", "ul_btn_identity_check_anti_addiction_question_click"}) {
            // Each link hides the identity dialog behind a rules dialog. Confirming removes that
            // dialog's view entirely and brings the identity dialog back.
            t.view(link).performClick();
            idle();
            assertFalse(t.identityDialogShown());
            View confirm = t.view("ul_identity_check_anti_addiction_rules_dialog_confirm");
            assertTrue(confirm.isShown());
            confirm.performClick();
            idle();
            assertNull(t.view("ul_identity_check_anti_addiction_rules_dialog_confirm"));
            assertTrue(t.identityDialogShown());
        }
        // 横竖屏切换：重建布局并保持显示
        View before = t.view("ul_et_identity_name");
        ULIdCheckManager.getInstance().onConfigurationChanged(new Configuration());
        // A different view instance shows that the layout was inflated again rather than reused.
        assertNotSame(before, t.view("ul_et_identity_name"));
        assertTrue(t.identityDialogShown());
    }

    @Test
    public void onGameOfflineReportsToServer() {
        t.init(t.builder().build());
        await(t::identityDialogShown);
        t.submit("张三", idOfAge(30));
        // The first report follows registration, and onGameOffline sends the second.
        await(() -> t.authServer.getReports().size() == 1);
        ULIdCheckManager.getInstance().onGameOffline();
        await(() -> t.authServer.getReports().size() == 2);
        String pi = t.authServer.getRegistrations().values().iterator().next().pi;
        for (int i = 0; i < 2; i++) {
            JsonObject report = t.authServer.getReports().get(i);
            // The first report carries bt "1" and the second "0", both with the pi of the single
            // registration.
            assertEquals(String.valueOf(1 - i), report.get("bt").asString());
            assertEquals(pi, report.get("pi").asString());
        }
    }
}
