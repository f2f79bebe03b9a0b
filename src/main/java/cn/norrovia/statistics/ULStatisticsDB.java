/*
 * Opens the SQLite queue of pending upload records: one table with an autoincrement id and a text
 * payload. init must run before the constructor, because it fixes the version and table name that
 * the constructor and both create hooks read. The constructor then saves that version, so a later
 * start never opens the file at a lower one.
 */
package cn.norrovia.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ULStatisticsDB extends SQLiteOpenHelper {

    private static final String TAG = ULStatisticsLog.TAG + ULStatisticsDB.class.getSimpleName();
    private static final String UP_DATA = "up_data";
    private static final String UP_DATA_ID = "up_data_id";
    private static final String DATABASE_NAME = "ULAccount.db";
    /**
     * Starts at 3 and is raised by init, so it holds the version actually opened rather than a
     * constant.
     */
    private static int DATABASE_VERSION = 3;
    // 当前大数据版本
    protected static final int CURRENT_MEGADATA_VERSION = 7;
    protected static String TABLE_NAME = "ulaccount_table";

    /**
     * Guards against a second run, which would add megaDataVersion and the suffix a second time.
     */
    private static boolean init = false;

    protected static void init(Context context, int megaDataVersion) {
        if (init) {
            return;
        }
        // Only 7 passes this range: the version becomes 3 + 7 = 10 and the table
        // "ulaccount_table_v7".
        if (megaDataVersion > 6 && megaDataVersion <= CURRENT_MEGADATA_VERSION) {
            DATABASE_VERSION += megaDataVersion;
            TABLE_NAME += String.format("_v%s", megaDataVersion);
            Log.i(TAG, "数据库版本:version=" + DATABASE_VERSION);
        }
        SharedPreferences configSP = context.getSharedPreferences("ul_database_config", Context.MODE_PRIVATE);
        // Example: a saved 10 with a megaDataVersion of 6 keeps 10, because SQLiteOpenHelper
        // rejects a downgrade by default.
        int version = configSP.getInt("database_version", 0);//数据库版本,默认0
        //如果数据库版本降低了,就以当前版本为准,防止大数据版本降级
        if (DATABASE_VERSION < version) DATABASE_VERSION = version;
        init = true;
    }

    protected ULStatisticsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ULStatisticsTool.putSharedInt(context, "ul_database_config", "database_version", DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate:Create Table:" + TABLE_NAME);
        //创建待上传数据表（up_data_id，up_data）
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + UP_DATA_ID + " INTEGER primary key autoincrement, "
                + UP_DATA + " varchar(1000)" + ");");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade:Create Table:" + TABLE_NAME);
        // 数据库新增一张表
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + UP_DATA_ID + " INTEGER primary key autoincrement, "
                + UP_DATA + " varchar(1000)" + ");";
        // IF NOT EXISTS lets a version bump add the newly named table while any older table is
        // left in place.
        db.execSQL(sql);
    }
}
