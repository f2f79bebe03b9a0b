/*
 * Tests the minor's play-time counter stored under the day-limit key. Each test changes the
 * default time zone so that the local hour is noon or 23, then starts the check for a
 * twelve-year-old identity. The tests verify that counting stops exactly at the daily maximum with
 * the over-time dialog, that pause freezes the count and resume restarts it, and that a late local
 * hour shows the curfew dialog with nothing counted. tearDown restores the original zone so that
 * later tests are unaffected.
 */
package cn.norrovia.idcheck;

import static cn.norrovia.idcheck.IdCheckTestSupport.await;
import static cn.norrovia.idcheck.IdCheckTestSupport.idOfAge;
import static cn.norrovia.idcheck.IdCheckTestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ULEntertainTimeCheckTest {
    private final IdCheckTestSupport t = new IdCheckTestSupport();
    /**
     * Captured when the test instance is built, before useLocalHour changes the default.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private static final String KEY = ULEntertainTimeCheck.ENTERTAIN_TIME_LIMIT_ON_DAY_KEY;

    @Before
    public void setUp() throws Exception {
        t.setUp();
    }

    @After
    public void tearDown() throws Exception {
        t.tearDown();
        TimeZone.setDefault(defaultZone);
    }

    // 宵禁判断用的是本机时钟：换一个时区，使本地时间落在指定的小时
    private void useLocalHour(int hour) {
        // Picks the whole-hour offset that maps the current UTC hour to the wanted one, folded
        // into -12..+11. For example, wanting 23 at 15 UTC gives floorMod(23-15+12, 24)-12 = 8, so
        // UTC+8 shows 23:xx. Wanting 12 at 20 UTC gives 4-12 = -8.
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utcHour + 12, 24) - 12)));
    }

    private void startForMinor() {
        t.init(t.builder().build());
        await(t::identityDialogShown);
        // The limit is applied directly for a twelve-year-old identity while the identity dialog
        // is still open, so no submission is needed.
        ULEntertainTimeCheck.getInstance().setEntertainTimeLimit(new ULIdCheckManager.IdentityInfo(idOfAge(12), "小明"));
    }

    @Test
    public void countsPlayTimeAndStopsAtLimit() {
        useLocalHour(12);
        startForMinor();
        int max = ULCountTool.getInstance().get(t.activity, KEY, ULCountTool.MAP_MAX_KEY).intValue();
        assertEquals(ULEntertainTimeCheck.ENTERTAIN_TIME_LIMIT_ON_COMMON_DAY, max);
        // 已玩到只剩2秒
        ULCountTool.getInstance().post(t.activity, KEY, max - 2000);
        ULEntertainTimeCheck.getInstance().start();
        String over = t.string("ul_identity_check_anti_addiction_common_day_game_time_over_notice");
        await(() -> latestDialogMessage().equals(over));
        // The stored count equals max exactly, which shows that it is capped at the limit and not
        // pushed past it.
        assertEquals(max, ULCountTool.getInstance().get(t.activity, KEY, ULCountTool.MAP_KEY).intValue());
    }

    /** 切到后台（onPause）后不再计时，回到前台（onResume）后继续计时 */
    @Test
    public void pauseStopsCountingAndResumeContinues() throws Exception {
        useLocalHour(12);
        startForMinor();
        ULEntertainTimeCheck.getInstance().start();
        await(() -> played() >= 1000);
        ULEntertainTimeCheck.getInstance().onPause();
        // The 300 ms sleep lets any tick already under way land before the snapshot; the following
        // 2.5 s must then leave the count unchanged.
        Thread.sleep(300);
        int paused = played();
        Thread.sleep(2500);
        assertEquals(paused, played());
        ULEntertainTimeCheck.getInstance().onResume();
        // After resume the count must rise above the paused value within await's ten seconds.
        await(() -> played() > paused);
    }

    private int played() {
        return ULCountTool.getInstance().get(t.activity, KEY, ULCountTool.MAP_KEY).intValue();
    }

    @Test
    public void curfewStopsAtOnce() {
        useLocalHour(23);
        startForMinor();
        ULEntertainTimeCheck.getInstance().start();
        await(() -> latestDialogMessage().equals(t.string("ul_identity_check_anti_addiction_game_curfew")));
        // A count of zero shows that the curfew ends play before any time is counted.
        assertEquals(0, ULCountTool.getInstance().get(t.activity, KEY, ULCountTool.MAP_KEY).intValue());
    }
}
