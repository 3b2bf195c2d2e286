/*
 * Opens the single race-event SQLite database and builds its schema from the annotated table
 * classes: Table turns RaceEventTable and SearchHistoryTable into CREATE TABLE, CREATE INDEX and
 * ALTER TABLE statements, which are logged and then run. A fresh database goes through onCreate,
 * which makes both tables and all four indexes, while a version 1 database is brought to version 2
 * by onUpgrade. Callers share one instance through getInstance.
 */
package com.garrofen.runnersplaza.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RaceEventHelper extends SQLiteOpenHelper {
    private static final String TAG = "RaceEventHelper";
    public static final String DB_NAME = "race_event.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version and this one, so
     * each bump needs a matching branch there.
     */
    public static final int VERSION = 2;

    private static RaceEventHelper mInstance;

    public static synchronized RaceEventHelper getInstance(Context ctx) {
        // Holds the application context rather than the caller's, so the shared helper does not
        // keep an activity alive; synchronized stops two threads from each making a helper.
        if (mInstance == null) mInstance = new RaceEventHelper(ctx.getApplicationContext());
        return mInstance;
    }

    RaceEventHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableAndIndex(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled: it adds IS_IAAF to RACE_EVENT and creates
        // SEARCH_HISTORY with its index, so an upgraded database ends up with what onCreate builds
        // directly.
        if(oldVersion==1 && newVersion==2) {
            db.execSQL(Table.addColumnSQL(RaceEventTable.class, RaceEventTable.IS_IAAF));

            String sql = Table.createTableSQL(SearchHistoryTable.class);
            Log.i(TAG, sql);
            db.execSQL(sql);

            String[] columnArray = {SearchHistoryTable.SEARCH_TEXT};
            sql = Table.createIndexSQL(SearchHistoryTable.class, "INDEX_SEARCH_HISTORY_SEARCH_TEXT", columnArray);
            Log.i(TAG, sql);
            db.execSQL(sql);
        }
    }

    /**
     * Create all tables and indexes of application.
     *
     * @param db The database.
     */
    private void createTableAndIndex(SQLiteDatabase db) {
        String sql = Table.createTableSQL(RaceEventTable.class);
        Log.i(TAG, sql);
        db.execSQL(sql);
        sql = Table.createTableSQL(SearchHistoryTable.class);
        Log.i(TAG, sql);
        db.execSQL(sql);

        // Create indexs
        String[] columnArray = {RaceEventTable.ID};
        sql = Table.createIndexSQL(RaceEventTable.class, "INDEX_RACE_EVENT_ID", columnArray);
        Log.i(TAG, sql);
        db.execSQL(sql);
        columnArray = new String[]{RaceEventTable.AREA};
        sql = Table.createIndexSQL(RaceEventTable.class, "INDEX_RACE_EVENT_AREA", columnArray);
        Log.i(TAG, sql);
        db.execSQL(sql);
        columnArray = new String[]{RaceEventTable.LEVEL};
        sql = Table.createIndexSQL(RaceEventTable.class, "INDEX_RACE_EVENT_LEVEL", columnArray);
        Log.i(TAG, sql);
        db.execSQL(sql);

        columnArray = new String[]{SearchHistoryTable.SEARCH_TEXT};
        sql = Table.createIndexSQL(SearchHistoryTable.class, "INDEX_SEARCH_HISTORY_SEARCH_TEXT", columnArray);
        Log.i(TAG, sql);
        db.execSQL(sql);
    }
}
