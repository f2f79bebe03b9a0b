/*
 * Tests ULStatisticsManager and ULStatisticsService against a local StatisticsServer under
 * Robolectric. init points the upload URL at the server, and the service is then created from the
 * intent that init started. Checks read the batches the server received and the rows left in the
 * ULAccount.db table. Uploads run on background threads, so each test polls with await rather than
 * idling the looper. setUp clears the manager's static instance so every test inits a fresh one,
 * and tearDown destroys the service and stops the server.
 */
package cn.norrovia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.norrovia.stubs.StatisticsServer;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ULStatisticsManagerTest {

    private StatisticsServer server;
    private Application app;
    private ServiceController<ULStatisticsService> service;

    @Before
    public void setUp() throws Exception {
        server = new StatisticsServer();
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton by reflection; without this, a manager created in an earlier test
        // would be reused.
        Field instance = ULStatisticsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** 服务启动前后上报的数据与 gameStart 写入数据库，按上报周期解密送达服务器并移出数据表 */
    @Test
    public void eventsReachServerAtUploadPeriod() throws Exception {
        // A short loop time makes the periodic upload happen within await's limit.
        init(200);
        ULStatisticsManager.getInstance().postData(new String[]{"2", "before"});
        startService();
        ULStatisticsManager.getInstance().postData(new String[]{"3", "after"});

        // Three records: gameStart, written when the service starts, plus the two posted ones.
        // rows() == 0 also waits until they leave the table.
        await(() -> received().size() == 3 && rows() == 0);
        assertEquals(Arrays.asList("1,gameStart", "2,before", "3,after"), received());
        // The first record of the first batch carries the app's package name and a non-empty
        // userId.
        JsonValue record = server.getBatches().get(0).get(0);
        assertEquals(app.getPackageName(), record.asObject().get("packageName").asString());
        assertFalse(record.asObject().get("userId").asString().isEmpty());
    }

    /** 数据表满 100 条时立即上报这 100 条 */
    @Test
    public void hundredRowsAreUploadedAtOnce() throws Exception {
        // A long loop time, so that any upload seen here comes from another trigger than the
        // timer.
        init(3600 * 1000);
        startService();
        // The gameStart record goes first on its own, so the next batch holds only the hundred
        // posted rows.
        await(() -> received().size() == 1 && rows() == 0);

        for (int i = 0; i < 100; i++) {
            ULStatisticsManager.getInstance().postData(new String[]{"4", "e" + i});
        }
        // Two batches, the earlier gameStart one and one of exactly 100 rows.
        await(() -> server.getBatches().size() == 2 && rows() == 0);
        assertEquals(100, server.getBatches().get(1).size());
    }

    /** 上报失败时数据写回数据库 */
    @Test
    public void failedUploadPutsRowsBack() throws Exception {
        server.setFail(true);
        init(3600 * 1000);
        startService();

        // A request count of one shows the upload was tried, and the single row is back in the
        // table.
        await(() -> server.getRequestCount() == 1 && rows() == 1);
        assertTrue(query("select up_data from " + ULStatisticsDB.TABLE_NAME).contains("gameStart"));
        assertTrue(received().isEmpty());
    }

    /** 进入后台时保存的在线时长，在服务下次启动时作为事件 6 上报 */
    @Test
    public void onLineTimeIsReportedAsEvent6OnNextStart() throws Exception {
        init(200);
        startService();
        // Pausing and stopping an activity moves the app to the background, which writes the
        // saveOnLineTime preferences.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        SharedPreferences sp = app.getSharedPreferences("saveOnLineTime", 0);
        // Built before the restart because the preferences are cleared once reported; for example
        // it reads 6, then the saved start time, then the online time.
        String event6 = "6," + sp.getString("gameStartTime", "") + "," + sp.getString("onLineTime", "");
        assertFalse(sp.getString("gameStartTime", "").isEmpty());

        service.destroy();
        // A new service created without the launch intent must still report the saved time.
        service = Robolectric.buildService(ULStatisticsService.class).create();
        await(() -> received().contains(event6));
        assertTrue(sp.getAll().isEmpty());
    }

    private void init(int timerLoopTime) {
        ULStatisticsConfig config = new ULStatisticsConfig();
        config.setUploadUrl(server.getUrl());
        config.setTimerLoopTime(timerLoopTime);
        config.setLogOpen(true);
        ULStatisticsManager.getInstance().init(app, config);
    }

    /** init 启动的服务由 Robolectric 创建 */
    private void startService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ULStatisticsService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(ULStatisticsService.class, intent).create();
    }

    /** 服务器收到的事件，每条为其数据项以逗号连接 */
    private List<String> received() {
        // Joins each record's data items with commas; for example data ["2","before"] gives
        // 2,before.
        List<String> list = new ArrayList<>();
        for (JsonArray batch : server.getBatches()) {
            for (JsonValue record : batch) {
                List<String> data = new ArrayList<>();
                for (JsonValue item : record.asObject().get("data").asArray()) {
                    data.add(item.asString());
                }
                list.add(String.join(",", data));
            }
        }
        return list;
    }

    private long rows() {
        return Long.parseLong(query("select count(*) from " + ULStatisticsDB.TABLE_NAME));
    }

    private String query(String sql) {
        // Opens the database read-only for each query and closes it in finally, so the test never
        // holds a handle while the manager's threads write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ULAccount.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    /** 等待后台线程（数据库读写线程、定时器、OkHttp）完成，最多 5 秒 */
    private static void await(Callable<Boolean> condition) throws InterruptedException {
        // 250 rounds of 20 ms give the 5-second limit. Exceptions from the condition count as not
        // yet met, for example while the database file or table does not exist yet.
        for (int i = 0; i < 250; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception ignore) {
            }
            Thread.sleep(20);
        }
        throw new AssertionError("等待超时");
    }
}
