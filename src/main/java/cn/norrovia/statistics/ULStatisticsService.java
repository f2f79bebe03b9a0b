/*
 * Background service that moves statistics events through the local queue on two handler threads.
 * Writes arrive on the write thread as messages: either one event array to assemble and store, or
 * a JSON array to re-queue row by row. The read thread pulls up to 100 queued rows, deletes them
 * and hands them as one JSON array to ULStatisticsManager.requestPost. A repeating timer, started
 * after the first stored event, triggers the read thread, and it is also triggered early whenever
 * the queue reaches the threshold. The static handlers exist only between onCreate and onDestroy.
 */
package cn.norrovia.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ULStatisticsService extends Service {

     private static final String TAG = "ULStatisticsService";

    private ULStatisticsDBManager ulStatisticsDBManager = null;
    private ArrayList<ULStatisticsBean> upDataBeanList = null;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private static final int TIMER_DELAY_TIME = 0;

    private HandlerThread readHandlerThread;
    private HandlerThread writeHandlerThread;
    /**
     * Static so ULStatisticsTool.saveDataToDB and other classes can send to them; they are null
     * before onCreate and after onDestroy.
     */
    protected static Handler readHandler;
    protected static Handler writeHandler;


    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: ");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ULStatisticsLog.logi(TAG, "onCreate: ");
        // The handler threads start first, so the static handlers are ready before the events
        // below are posted.
        createTaskThread();
        if (ulStatisticsDBManager == null) {
            ulStatisticsDBManager = ULStatisticsDBManager.getInstance(this);
        }

        ULStatisticsManager.setServiceStart(true);

        // Posts a type-1 "gameStart" event each time the service is created.
        ULStatisticsManager.getInstance().postData(new String[]{1 + "", "gameStart"});

        ULStatisticsManager.getInstance().postCacheData();

        //上报之前保存的在线时长，上报后清除
        String gameStartTimeStr = ULStatisticsTool.getSharedString(this, "saveOnLineTime", "gameStartTime", "");
        String onLineTime = ULStatisticsTool.getSharedString(this, "saveOnLineTime", "onLineTime", "");
        ULStatisticsLog.logi(TAG, "gameStartTimeStr:" + gameStartTimeStr);
        ULStatisticsLog.logi(TAG, "onLineTime:" + onLineTime);
        // An empty start time means nothing was saved; otherwise the saved pair is sent as a
        // type-6 event and the file is cleared, so it is reported only once.
        if (!"".equals(gameStartTimeStr)) {
            ULStatisticsManager.getInstance().postData(new String[]{6 + "", gameStartTimeStr, onLineTime});
            ULStatisticsTool.clearSharedPreferences(this, "saveOnLineTime");
        }
    }


    private void createTaskThread() {
        //数据库读线程
        readHandlerThread = new HandlerThread("read-handler-thread");
        readHandlerThread.start();
        readHandler = new Handler(readHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ULStatisticsLog.logi(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                // Only what 0 is handled, and it uploads a single batch.
                switch (msg.what) {
                    case 0:
                        try {
                            upDataBeanList = ulStatisticsDBManager.getCountUpData();
                            if (upDataBeanList != null && upDataBeanList.size() > 0) {
                                JsonArray jsonArray = new JsonArray();
                                for (ULStatisticsBean bean : upDataBeanList) {
                                    // Each stored row is a JSON object string; a row that fails to
                                    // parse throws into the catch below, so that batch is neither
                                    // deleted nor sent.
                                    jsonArray.add(JsonObject.readFrom(bean.getUpData()));
                                }
                                // Deleting through the last id before posting leaves rows queued
                                // meanwhile, which have larger ids, for the next batch.
                                ulStatisticsDBManager.deleteData(upDataBeanList.get(upDataBeanList.size() - 1).getId());
                                ULStatisticsManager.getInstance().requestPost(ULStatisticsService.this, jsonArray.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        //数据库写线程
        writeHandlerThread = new HandlerThread("write-handler-thread");
        writeHandlerThread.start();
        writeHandler = new Handler(writeHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ULStatisticsLog.logi(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case 0:
                        try {
                            // what 0 carries a JSON array string; each element is stored as its
                            // own row, so it can go out in later batches.
                            String upDataStr = bundle.getString("upDataStr");
                            JsonArray array = JsonArray.readFrom(upDataStr);
                            for (JsonValue upData : array) {
                                ulStatisticsDBManager.addData(upData.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            String[] postDataArray = bundle.getStringArray("postDataArray");
                            // A null or empty array stores nothing and does not start the timer.
                            if (postDataArray == null || postDataArray.length < 1) {
                                return;
                            }
                            JsonObject jsonObject = ULStatisticsManager.getInstance().assembleJsonData(postDataArray);
                            long len = ulStatisticsDBManager.addData(jsonObject.toString());
                            ULStatisticsLog.logi(TAG, "数据库总条数:" + len);
                            // Schedules the timer only on the first stored event; later calls
                            // return early.
                            startTimerTask();
                            // Example: storing the 100th queued row gives len 100, so a batch is
                            // read at once instead of waiting for the timer.
                            if (len >= ULStatisticsDBManager.ACCOUNT_DATA_THRESHOLD) {
                                Message obtain = Message.obtain();
                                obtain.what = 0;
                                readHandler.sendMessage(obtain);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ULStatisticsLog.logi(TAG, "onStartCommand: ");
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ULStatisticsLog.logi(TAG, "onDestroy: ");

        ULStatisticsManager.setServiceStart(false);

        recycleRes();
    }

    /**
     * Synchronized with startTimerTask, so a timer cannot be scheduled while the threads are being
     * torn down; quit drops messages still waiting in either queue.
     */
    private synchronized void recycleRes() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;

        if (readHandlerThread != null) {
            readHandlerThread.quit();
        }
        if (writeHandlerThread != null) {
            writeHandlerThread.quit();
        }
        readHandler = null;
        readHandlerThread = null;
        writeHandler = null;
        writeHandlerThread = null;

        if (ulStatisticsDBManager != null) {
            ulStatisticsDBManager.clearDB();
        }
        ulStatisticsDBManager = null;
    }

    /**
     * Synchronized and called from the write thread, so it never overlaps recycleRes.
     */
    private synchronized void startTimerTask() {
        ULStatisticsLog.logi(TAG, "startTimerTask: ");
        //已有定时，或服务已销毁
        if (mTimer != null || writeHandlerThread == null) {
            // Returns when a timer is already set, or when writeHandlerThread is null because
            // recycleRes has already run.
            return;
        }
        // With a delay of 0, the first upload request goes out at once, then one every
        // getTimerLoopTime milliseconds.
        mTimer = new Timer();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    //查询数据库未上报过的数据
                    Message obtain = Message.obtain();
                    obtain.what = 0;
                    readHandler.sendMessage(obtain);
                }
            };
        }
        //参数1，task任务。2.delay延迟时间，多长时间后执行。3.period,每隔多长时间执行一次。
        mTimer.schedule(mTimerTask, TIMER_DELAY_TIME, ULStatisticsManager.getTimerLoopTime());
    }
}
