package com.evrovan.haitao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.haitao.pojo.PopRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: the pop_record table keeps one PopRecord per screen id and login status.
 * init must run (HaiTaoApp.onCreate) before the other methods.
 */
public class DbManager {
    private static volatile DbManager instance;
    private static final String DB_NAME = "haitao.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_POP = "pop_record";

    private DbHelper dbHelper;

    private DbManager() {
    }

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        dbHelper = new DbHelper(context.getApplicationContext());
    }

    /**
     * All records of the screen id, both login states.
     */
    public List<PopRecord> selectRecord(String id) {
        List<PopRecord> records = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT id, count, img_url, url, pop_key, login_status, last_show_time, has_show_count, clicked"
                        + " FROM " + TABLE_POP + " WHERE id = ?", new String[]{id});
        try {
            while (cursor.moveToNext()) {
                PopRecord record = new PopRecord();
                record.setId(cursor.getString(0));
                record.setCount(cursor.getString(1));
                record.setImgUrl(cursor.getString(2));
                record.setUrl(cursor.getString(3));
                record.setKey(cursor.getString(4));
                record.setLoginStatus(cursor.getString(5));
                record.setLastShowTime(cursor.getLong(6));
                record.setHasShowCout(cursor.getInt(7));
                record.setClicked(cursor.getInt(8));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public void savePopRecord(PopRecord record) {
        dbHelper.getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO " + TABLE_POP
                        + " (id, count, img_url, url, pop_key, login_status, last_show_time, has_show_count, clicked)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{record.getId(), record.getCount(), record.getImgUrl(), record.getUrl(),
                        record.getKey(), record.getLoginStatus(), record.getLastShowTime(),
                        record.getHasShowCout(), record.getClicked()});
    }

    /**
     * Writes back the show time, show count and click of the record with the same id and login
     * status.
     */
    public void updatePopRecord(PopRecord record) {
        dbHelper.getWritableDatabase().execSQL(
                "UPDATE " + TABLE_POP + " SET last_show_time = ?, has_show_count = ?, clicked = ?"
                        + " WHERE id = ? AND login_status = ?",
                new Object[]{record.getLastShowTime(), record.getHasShowCout(), record.getClicked(),
                        record.getId(), record.getLoginStatus()});
    }

    public void clearPopRecord() {
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE_POP);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_POP + " (id TEXT, count TEXT, img_url TEXT, url TEXT,"
                    + " pop_key TEXT, login_status TEXT, last_show_time INTEGER, has_show_count INTEGER,"
                    + " clicked INTEGER, PRIMARY KEY (id, login_status))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
