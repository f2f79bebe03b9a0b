/*
 * Singleton around the queue table. Events are inserted one row each, read back oldest first in
 * batches of ACCOUNT_DATA_THRESHOLD, and removed up to the last id of a sent batch. Building it
 * runs ULStatisticsDB.init with the manager's megadata version before the helper opens the file.
 * clearDB drops the singleton, so the next getInstance reopens the database.
 */
package cn.norrovia.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import java.util.ArrayList;

/**
 * 数据库工具类
 */
public class ULStatisticsDBManager {
    //待上传数据条数阈值
    public static final int ACCOUNT_DATA_THRESHOLD = 100;
    private SQLiteDatabase writableDatabase;
    private SQLiteDatabase readableDatabase;
    private ULStatisticsDB ulStatisticsDB;
    private static ULStatisticsDBManager instance;
    /**
     * Reused by every getCountUpData call, so the list it returns is cleared and refilled by the
     * next call.
     */
    private ArrayList<ULStatisticsBean> list;

    private ULStatisticsDBManager(Context context) {
        ULStatisticsDB.init(context, ULStatisticsManager.getMegaDataVersion());
        ulStatisticsDB = new ULStatisticsDB(context);
        writableDatabase = ulStatisticsDB.getWritableDatabase();
        readableDatabase = ulStatisticsDB.getReadableDatabase();
        list = new ArrayList<ULStatisticsBean>();
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context is used only on
     * that first call.
     */
    protected static synchronized ULStatisticsDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new ULStatisticsDBManager(context);
        }
        return instance;
    }

    /**
     * 插入待上传数据
     *
     * @param upData 待上传数据
     * @return 插入后表中数据总条数
     */
    protected long addData(String upData) {
        ContentValues values = new ContentValues();
        values.put("up_data", upData);
        writableDatabase.insert(ULStatisticsDB.TABLE_NAME, null, values);
        // The count covers every queued row, and the write thread compares it with
        // ACCOUNT_DATA_THRESHOLD to trigger an early upload.
        String sql = "select count(*) from " + ULStatisticsDB.TABLE_NAME;
        Cursor query = readableDatabase.rawQuery(sql, null);
        query.moveToFirst();
        long count = query.getLong(0);
        query.close();
        return count;
    }

    /**
     * 删除id小于或等于所传id的所有数据
     *
     * @param id 数据id
     */
    protected void deleteData(int id) {
        // Autoincrement ids only grow, so passing a batch's last id removes that batch and any
        // older row; for example, id 104 removes rows 5 through 104.
        writableDatabase.delete(ULStatisticsDB.TABLE_NAME, "up_data_id <= ?", new String[]{String.valueOf(id)});
    }

    /**
     * 查询前100条数据
     */
    protected ArrayList<ULStatisticsBean> getCountUpData() {
        list.clear();
        // Oldest rows first, capped at 100; column 0 is up_data_id and column 1 is up_data,
        // following the order in the CREATE statement.
        String sql = "select * from " + ULStatisticsDB.TABLE_NAME + " order by up_data_id asc" + " limit " + ACCOUNT_DATA_THRESHOLD;
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String upData = cursor.getString(1);
            ULStatisticsBean bean = new ULStatisticsBean(id, upData);
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    protected void selectData(String id) {

    }

    protected void updateData(String upData) {

    }

    protected void clearDB() {
        instance = null;
        list = null;
        ulStatisticsDB = null;
        // The singleton is already cleared, so a later getInstance builds a new helper instead of
        // returning this closed one.
        readableDatabase.close();
        writableDatabase.close();
    }
}
