/*
 * Keeps one SQLite database with two tables: alarm log rows, and picture or video records, each
 * tied to a device id string and a creation-time string. Callers must call open() before any
 * insert, query or delete, because mDb is set only there, and close() when done. The nested helper
 * creates both tables when the database file does not yet exist. Queries return live Cursors that
 * the caller must close, and inserts return the new row id.
 */
package com.velribex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUtil {
    public static final String KEY_ID = "id";
    public static final String KEY_DID = "did";
    public static final String KEY_ALARMLOG_CONTENT = "content";
    public static final String KEY_CREATETIME = "createtime";

    private static final String DATABASE_NAME = "privovel_camera_database";
    private static final String ALARMLOG_TABLE = "alarmlog";
    private static final int DATABASE_VERSION = 1;

    /**
     * In the alarm log table, did, content and createtime are NOT NULL text, so inserting a null
     * in any of them fails. Because createtime is text, any sort on it is a string sort, not a
     * time sort.
     */
    private static final String CREATE_ALARMLOG_TABLE = "create table "
            + ALARMLOG_TABLE
            + "("
            + KEY_ID
            + " integer primary key autoincrement, "
            + KEY_DID
            + " text not null, "
            + KEY_ALARMLOG_CONTENT
            + " text not null, "
            + KEY_CREATETIME + " text not null);";

    /**
     * The column names "filepath" and "type" are written inline here and again in the methods
     * below, so renaming a column means changing every one of those places.
     */
    private static final String PIC_OR_VIDEO_TABLE = "PictureOrVideo";
    private static final String CREATE_PICTURE_OR_VIDEO_TABLE = "create table "
            + PIC_OR_VIDEO_TABLE
            + "("
            + KEY_ID
            + " integer primary key autoincrement, "
            + KEY_DID
            + " text not null, "
            + "filepath"
            + " text not null, "
            + KEY_CREATETIME + " text not null, "
            + "type text not null);";


    private final Context mCtx;

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public DatabaseUtil(Context ctx) {
        this.mCtx = ctx;
    }


    /**
     * Each call builds a new helper and replaces mDb. getWritableDatabase runs onCreate when the
     * database is first made, and it throws if the file cannot be opened for writing.
     */
    public DatabaseUtil open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }


    /**
     * Only valid after open(), because mDbHelper is null until then.
     */
    public void close() {
        mDbHelper.close();
    }

    public long insertAlarmLogToDB(String did, String content, String createtime) {
        ContentValues alarmlog = new ContentValues();
        alarmlog.put(KEY_DID, did);
        alarmlog.put(KEY_ALARMLOG_CONTENT, content);
        alarmlog.put(KEY_CREATETIME, createtime);
        // insertOrThrow throws SQLException when a constraint fails, such as a null field. The
        // plain insert() would return -1 in that case.
        return mDb.insertOrThrow(ALARMLOG_TABLE, null, alarmlog);
    }

    /**
     * The argument is matched against did. The newest-first order is a string sort on createtime,
     * so it matches time order only when the stored times are zero-padded with the year first.
     */
    public Cursor queryAllAlarmLog(String uid){
        String sql = "select * from "
                + ALARMLOG_TABLE
                + " where " + KEY_DID +"=?"
                + " order by "+ KEY_CREATETIME + " desc";
       // String.valueOf on a null String gives the text "null", so a null uid matches rows whose
       // did is literally "null".
       return mDb.rawQuery(sql, new String[]{String.valueOf(uid)});
    }



    /**
     * Removes every row whose did and createtime both match, including duplicates. Returns true if
     * at least one row was deleted.
     */
    public boolean delAlarmLog(String did, String createtime) {
        String args[] = new String[]{did, createtime};
        int delNum = mDb.delete(ALARMLOG_TABLE, KEY_DID + "=?" + " and " +KEY_CREATETIME + "=?", args);

        return delNum > 0;
    }


    public long createPicOrVideo(String did, String filepath, String type,String createtime){
        ContentValues values = new ContentValues();
        values.put(KEY_DID, did);
        values.put("filepath", filepath);
        values.put("type", type);
        values.put(KEY_CREATETIME, createtime);
        // Unlike the alarm log insert, this returns -1 on failure instead of throwing.
        return mDb.insert(PIC_OR_VIDEO_TABLE, null, values);

    }

    /**
     * The type is fixed to 'picture', and rows are sorted by createtime as strings, highest first.
     */
    public Cursor queryAllPicture(String did){
        String sql = "select * from "
                + PIC_OR_VIDEO_TABLE
                + " where "+" type='picture'"+" and " + KEY_DID +"=?"
                + " order by "+ KEY_CREATETIME + " desc";
        // Writes the SQL text to the debug log on every call.
        Log.d("tag","queryAllPictrue sql:"+sql);
        return mDb.rawQuery(sql, new String[]{String.valueOf(did)});
    }

    /**
     * Videos are sorted by filepath as strings in descending order, not by createtime.
     */
    public Cursor queryAllVideo(String did){
        String sql = "select * from "
                + PIC_OR_VIDEO_TABLE
                + " where "+" type='video'"+" and " + KEY_DID +"=?"
                + " order by "+ "filepath" + " desc";


        return mDb.rawQuery(sql, new String[]{String.valueOf(did)});
    }


    /**
     * Returns only rows whose type is 'picture' and whose createtime equals date exactly. There is
     * no ORDER BY, so the row order is whatever SQLite returns.
     */
    public Cursor queryPicOrVideoByDate(String did,String date) {
        String sql = "select * from "
                + PIC_OR_VIDEO_TABLE
                + " where "+" type='picture'"+" and " + KEY_DID +"=?" + " and " +KEY_CREATETIME + "=?";


        return mDb.rawQuery(sql, new String[]{String.valueOf(did), String.valueOf(date)});
    }



    /**
     * A row is deleted only when did, filepath and type all match. Returns true if at least one
     * row was removed.
     */
    public boolean deletePicOrVideo(String did, String filepath, String type) {
        String args[] = new String[]{did, filepath, type};
        int delNum = mDb.delete(PIC_OR_VIDEO_TABLE, KEY_DID + "=?" + " and filepath=? and type=?", args);

        return delNum > 0;
    }


    /**
     * The database is opened at version 1. onCreate builds both tables in one pass when the file
     * is new.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_ALARMLOG_TABLE);
            db.execSQL(CREATE_PICTURE_OR_VIDEO_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
