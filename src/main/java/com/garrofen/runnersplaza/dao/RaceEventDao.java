/*
 * Reads and writes race-event rows in one SQLite table, turning each row into a RaceEvent and
 * back. Every query method follows the same path: it builds SQL text, opens a readable database
 * through RaceEventHelper, walks the cursor through transformCursorToRaceEvent, and closes the
 * cursor in a finally block through close. The filtered list queries share one tail of optional
 * month, area and level filters, then order by DATE_TIME. Booleans are stored as the strings
 * "true" and "false", and dates as the display strings from RaceEvent, so the SQL filters compare
 * text written by createRaceEvent and updateRaceEvent. Errors inside each try are logged and
 * turned into null, empty, zero or -1 results rather than thrown.
 */
package com.garrofen.runnersplaza.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garrofen.runnersplaza.model.RaceEvent;
import com.garrofen.runnersplaza.persistence.RaceEventHelper;
import com.garrofen.runnersplaza.persistence.RaceEventTable;
import com.garrofen.runnersplaza.persistence.Table;
import com.garrofen.runnersplaza.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless data-access object; callers share the one instance from getInstance and pass a Context
 * on every call so the database helper can be reached.
 */
public class RaceEventDao {

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static RaceEventDao instance;

    private final String TAG = "RaceEventDao";

    private RaceEventDao() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RaceEventDao getInstance() {
        if (instance == null) {
            instance = new RaceEventDao();
        }
        return instance;
    }

    /**
     * Looks up one row by its ID through a bound parameter. It returns null when no row matches,
     * when reading fails, or when the row's ID is empty.
     */
    public RaceEvent getRaceEventById(Context context, String id) {

        Log.i(TAG, "getRaceEventById : " + id);
        String sql = "select * from " + RaceEventTable.getTableName() + " where ID = ?";
        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        RaceEvent raceEvent = null;
        try {
            cursor = db.rawQuery(sql, new String[]{id});
            // moveToFirst is false on an empty result, so raceEvent stays null in that case.
            if (cursor != null && cursor.moveToFirst()) {
                raceEvent = transformCursorToRaceEvent(cursor);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return raceEvent;
    }

    /**
     * Lists events from the current month onward, with optional filters: a month of 0 or less, a
     * null area or a level of 0 or less each leave that filter out.
     */
    public List<RaceEvent> getCurrentEventsByMonthAndAreaAndLevel(Context context, int searchMonth, String searchArea, int searchRaceLevel) {

        Log.i(TAG, "getCurrentEventsByMonthAndAreaAndLevel " + searchMonth + " " + searchArea + " " + searchRaceLevel);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(RaceEventTable.getTableName());
        sql.append(" where ");
        // 日期>=系統(yyyy-MM)
        sql.append("DATE_TIME").append(" >='").append(DateUtil.getDisplayCurrentDate("yyyy-MM")).append("'");

        // strftime('%m') yields a two-digit month, so a single-digit month is zero-padded: 3
        // becomes "03", while 12 stays "12". The match ignores the year, so it selects that month
        // in any year from the current one onward.
        if (searchMonth > 0) {

            String displayDateString = searchMonth < 10 ? "0" + searchMonth : String.valueOf(searchMonth);
            sql.append(" and ").append("strftime('%m', ").append("DATE_TIME").append(")").append("='").append(displayDateString).append("'");
        }

        if (searchArea != null) {

            // Doubling each single quote keeps the area one SQL literal: an area written O'Hare is
            // appended as 'O''Hare'.
            sql.append(" and ").append("AREA").append("='").append(searchArea.replace("'", "''")).append("'");
        }

        if (searchRaceLevel > 0) {

            // Level is appended as a bare number, so it compares numerically against the LEVEL
            // column.
            sql.append(" and ").append("LEVEL").append("=").append(searchRaceLevel);
        }

        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<RaceEvent> retList = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            // Builds one RaceEvent per row in DATE_TIME order. The result is added as returned, so
            // a row with an empty ID shows up as a null entry.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retList.add(transformCursorToRaceEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        // An empty list, not null, comes back when nothing matches or the query fails.
        return retList;
    }

    /**
     * Same filters and ordering as the current-events query, but the base condition keeps only
     * favorites and has no lower bound on the date.
     */
    public List<RaceEvent> getFavoriteEventsByMonthAndAreaAndLevel(Context context, int searchMonth, String searchArea, int searchRaceLevel) {
        Log.i(TAG, "getFavoriteEventsByMonthAndAreaAndLevel : ");

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(RaceEventTable.getTableName());
        sql.append(" where ");

        // 收藏
        sql.append("IS_FAVORITE").append("='").append(Boolean.TRUE.toString()).append("'");


        if (searchMonth > 0) {

            String displayDateString = searchMonth < 10 ? "0" + searchMonth : String.valueOf(searchMonth);
            sql.append(" and ").append("strftime('%m', ").append("DATE_TIME").append(")").append("='").append(displayDateString).append("'");
        }

        if (searchArea != null) {

            sql.append(" and ").append("AREA").append("='").append(searchArea.replace("'", "''")).append("'");
        }

        if (searchRaceLevel > 0) {

            sql.append(" and ").append("LEVEL").append("=").append(searchRaceLevel);
        }

        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<RaceEvent> retList = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retList.add(transformCursorToRaceEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return retList;
    }

    /**
     * Lists events whose registration window is open today in local time, then applies the shared
     * month, area and level filters.
     */
    public List<RaceEvent> getOpeningEventsByMonthAndAreaAndLevel(Context context, int searchMonth, String searchArea, int searchRaceLevel) {
        Log.i(TAG, "getOpeningEventsByMonthAndAreaAndLevel : ");

        // (報名結束日期-現在日期>=0 OR (報名結束日期 IS NULL AND 現在日期-報名開始日期>=0))
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(RaceEventTable.getTableName());
        sql.append(" where ");

        // First branch: an end date exists and is today or later. An end date tomorrow gives a
        // julianday difference of 1 and passes, while yesterday gives -1 and fails.
        sql.append("(").append("(").append("APPLY_END_DATE").append(" is not null ")
                .append(" and ").append("(julianday(").append("APPLY_END_DATE").append(")").append(" - julianday(Date('now', 'localtime'))) >=0")
                .append(")");
        // Second branch: there is no end date (isnull is SQLite's form of IS NULL) and
        // registration started today or earlier. The outer parentheses close here so the ANDed
        // filters below apply to both branches; without them AND would bind only to this branch.
        sql.append(" or ").append("(").append("APPLY_END_DATE").append(" isnull ")
                .append(" and ").append("APPLY_START_DATE").append(" is not null")
                .append(" and ").append("(julianday(Date('now', 'localtime')) - julianday(").append("APPLY_START_DATE").append(")) >=0")
                .append(")").append(")");


        if (searchMonth > 0) {

            String displayDateString = searchMonth < 10 ? "0" + searchMonth : String.valueOf(searchMonth);
            sql.append(" and ").append("strftime('%m', ").append("DATE_TIME").append(")").append("='").append(displayDateString).append("'");
        }

        if (searchArea != null) {

            sql.append(" and ").append("AREA").append("='").append(searchArea.replace("'", "''")).append("'");
        }

        if (searchRaceLevel > 0) {

            sql.append(" and ").append("LEVEL").append("=").append(searchRaceLevel);
        }

        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<RaceEvent> retList = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retList.add(transformCursorToRaceEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return retList;
    }

    /**
     * Lists events whose registration starts within the next seven days, with the shared filters.
     */
    public List<RaceEvent> getToBeOpenEventsByMonthAndAreaAndLevel(Context context, int searchMonth, String searchArea, int searchRaceLevel) {
        Log.i(TAG, "getToBeOpenEventsByMonthAndAreaAndLevel : ");

        // (報名開始日期-現在日期) <= 7 AND (報名開始日期-現在日期)>=0)
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append(RaceEventTable.getTableName());
        sql.append(" where ");

        // 一周內
        sql.append("APPLY_START_DATE").append(" is not null ")
                .append(" and ").append("(julianday(").append("APPLY_START_DATE").append(")").append(" - julianday(Date('now', 'localtime'))) <= 7")
                .append(" and ").append("(julianday(").append("APPLY_START_DATE").append(")").append(" - julianday(Date('now', 'localtime'))) >=0");


        if (searchMonth > 0) {

            String displayDateString = searchMonth < 10 ? "0" + searchMonth : String.valueOf(searchMonth);
            sql.append(" and ").append("strftime('%m', ").append("DATE_TIME").append(")").append("='").append(displayDateString).append("'");
        }

        if (searchArea != null) {

            sql.append(" and ").append("AREA").append("='").append(searchArea.replace("'", "''")).append("'");
        }

        if (searchRaceLevel > 0) {

            sql.append(" and ").append("LEVEL").append("=").append(searchRaceLevel);
        }

        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<RaceEvent> retList = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retList.add(transformCursorToRaceEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return retList;
    }

    /**
     * Lists events whose registration closes within the next seven days, with the shared filters.
     */
    public List<RaceEvent> getToBeEndEventsByMonthAndAreaAndLevel(Context context, int searchMonth, String searchArea, int searchRaceLevel) {

        Log.i(TAG, "getToBeEndEventsByMonthAndAreaAndLevel");

        // (報名結束日期-現在日期) <= 7 AND (報名結束日期-現在日期)>=0)
        StringBuffer sql = new StringBuffer();
        sql.append("select * from ").append(RaceEventTable.getTableName());
        sql.append(" where ");

        // 一周內
        sql.append("APPLY_END_DATE").append(" is not null ")
                .append(" and ").append("(julianday(").append("APPLY_END_DATE").append(")").append(" - julianday(Date('now', 'localtime'))) <= 7")
                .append(" and ").append("(julianday(").append("APPLY_END_DATE").append(")").append(" - julianday(Date('now', 'localtime'))) >=0");


        if (searchMonth > 0) {

            String displayDateString = searchMonth < 10 ? "0" + searchMonth : String.valueOf(searchMonth);
            sql.append(" and ").append("strftime('%m', ").append("DATE_TIME").append(")").append("='").append(displayDateString).append("'");
        }

        if (searchArea != null) {

            sql.append(" and ").append("AREA").append("='").append(searchArea.replace("'", "''")).append("'");
        }

        if (searchRaceLevel > 0) {

            sql.append(" and ").append("LEVEL").append("=").append(searchRaceLevel);
        }

        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<RaceEvent> retList = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retList.add(transformCursorToRaceEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return retList;
    }

    /**
     * Searches the English and local names for a substring of the keyword and returns matches in
     * date order.
     */
    public List<RaceEvent> getRaceEventsByKeyword(Context context, String keyword) {
        Log.i(TAG, "getRaceEventsByKeyword : " + keyword);

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(RaceEventTable.getTableName());
        sql.append(" where ");

        // Both placeholders are bound, so the keyword never becomes SQL text. SQLite's LIKE
        // ignores case for ASCII letters by default.
        sql.append("ENG_NAME").append(" like ?")
                .append(" or ").append("NAME").append(" like ?")
        ;


        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<RaceEvent> retList = new ArrayList<>();
        try {
            // Wrapping in % turns the keyword into a contains match, and any % or _ inside the
            // keyword also act as wildcards. A null keyword is concatenated as the text "null".
            cursor = db.rawQuery(sql.toString(), new String[]{"%" + keyword + "%", "%" + keyword + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    retList.add(transformCursorToRaceEvent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return retList;
    }

    /**
     * Returns only the ID column of every row, ordered by event date, with no filters.
     */
    public List<String> getRaceEventIds(Context context) {
        Log.i(TAG, "getCurrentRaceEventIds : ");

        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("ID").append(" from ").append(RaceEventTable.getTableName());

        sql.append(" order by ").append("DATE_TIME");

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        ArrayList<String> retList = new ArrayList<>();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Reads IDs straight from the cursor without transformCursorToRaceEvent, so a
                    // null ID is added as null here.
                    retList.add(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return retList;
    }

    /**
     * Counts all rows by running a full select and taking the cursor's row count.
     */
    public int getRaceEventsCount(Context context) {
        Log.i(TAG, "getRaceEventsCount");

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(RaceEventTable.getTableName());

        Log.i(TAG, sql.toString());

        Cursor cursor = null;
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        int count = 0;
        try {
            cursor = db.rawQuery(sql.toString(), null);
            // On an empty table moveToFirst is false, so count stays 0, which is also the result
            // when the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }
        return count;
    }

    /**
     * Maps the cursor's current row to a RaceEvent without moving the cursor. It returns null when
     * the ID is null or empty, or when any column is missing (getColumnIndexOrThrow throws and the
     * catch below logs it).
     */
    private RaceEvent transformCursorToRaceEvent(Cursor cursor) {
        //以 ID 為判斷基準
        RaceEvent raceEvent = null;
        try {
            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow("ID")))) {

                String id = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                String url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
                String organizer = cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER"));
                String location = cursor.getString(cursor.getColumnIndexOrThrow("LOCATION"));
                String level = cursor.getString(cursor.getColumnIndexOrThrow("LEVEL"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("DATE_TIME"));
                String applyStartDate = cursor.getString(cursor.getColumnIndexOrThrow("APPLY_START_DATE"));
                String applyEndDate = cursor.getString(cursor.getColumnIndexOrThrow("APPLY_END_DATE"));
                String fee = cursor.getString(cursor.getColumnIndexOrThrow("FEE"));
                String distance = cursor.getString(cursor.getColumnIndexOrThrow("DISTANCE"));
                String quota = cursor.getString(cursor.getColumnIndexOrThrow("QUOTA"));
                // Boolean.parseBoolean is true only for "true" in any letter case, so a null or
                // any other stored value reads as false. The same holds for the other flag
                // columns.
                boolean legalMeasure = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("IS_LEGAL_MEASURE")));
                boolean aims = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("IS_AIMS")));
                boolean iaaf = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("IS_IAAF")));
                String area = cursor.getString(cursor.getColumnIndexOrThrow("AREA"));
                String engOrganizer = cursor.getString(cursor.getColumnIndexOrThrow("ENG_ORGANIZER"));
                String engName = cursor.getString(cursor.getColumnIndexOrThrow("ENG_NAME"));
                String engLocation = cursor.getString(cursor.getColumnIndexOrThrow("ENG_LOCATION"));
                String updateDate = cursor.getString(cursor.getColumnIndexOrThrow("UPDATE_DATE"));
                String createDate = cursor.getString(cursor.getColumnIndexOrThrow("CREATE_DATE"));
                boolean isFavorite = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("IS_FAVORITE")));

                // A null column stays a null Date instead of being handed to DateUtil.parse.
                Date dateTime = date == null ? null : DateUtil.parse(date);
                Date applyStartDateTime = applyStartDate == null ? null : DateUtil.parse(applyStartDate);
                Date applyEndDateTime = applyEndDate == null ? null : DateUtil.parse(applyEndDate);
                Date updateDateTime = updateDate == null ? null : DateUtil.parse(updateDate);
                Date createDateTime = createDate == null ? null : DateUtil.parse(createDate);

                // The argument order here differs from the column-read order (area comes after
                // quota, createDateTime before updateDateTime), so keep it aligned with the
                // RaceEvent constructor when adding fields.
                raceEvent = new RaceEvent(id, name, url, organizer, location,
                        level, dateTime, applyStartDateTime, applyEndDateTime, fee,
                        distance, quota, area, legalMeasure, aims, iaaf,
                        engOrganizer, engName, engLocation, createDateTime, updateDateTime, isFavorite);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return raceEvent;
    }

    /**
     * Inserts one row built from every RaceEvent field and returns the new row ID, or -1 when the
     * event has no ID, the insert fails or an exception is caught.
     */
    public long createRaceEvent(Context context, RaceEvent raceEvent) {
        // The database is opened before the try, so a failure to open it reaches the caller
        // instead of being logged.
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        long result = -1;

        try {
            Log.i(TAG, "createRaceEvent : " + raceEvent);

            // A null ID stops here before anything is written, leaving the result at -1.
            if (raceEvent.getId() == null) {
                Log.d(TAG, "id is null");
                return result;
            }

            ContentValues values = new ContentValues();
            values.put("ID", raceEvent.getId());
            values.put("NAME", raceEvent.getName());
            values.put("URL", raceEvent.getUrl());
            values.put("ORGANIZER", raceEvent.getOrganizer());
            values.put("LOCATION", raceEvent.getLocation());
            values.put("LEVEL", raceEvent.getLevel());
            // Dates go in as the display strings from RaceEvent; the julianday, strftime and text
            // comparisons in the queries above read these same columns.
            values.put("DATE_TIME", raceEvent.getDisplayDate());
            values.put("APPLY_START_DATE", raceEvent.getDisplayApplyStartDate());
            values.put("APPLY_END_DATE", raceEvent.getDisplayApplyEndDate());
            values.put("FEE", raceEvent.getFee());
            values.put("DISTANCE", raceEvent.getDistance());
            values.put("QUOTA", raceEvent.getQuota());
            values.put("AREA", raceEvent.getArea());
            // Flags are stored as "true" or "false" text so the string comparisons in the favorite
            // and delete queries match them.
            values.put("IS_LEGAL_MEASURE", Boolean.toString(raceEvent.isLegalMeasure()));
            values.put("IS_IAAF", Boolean.toString(raceEvent.isIAAF()));
            values.put("IS_AIMS", Boolean.toString(raceEvent.isAIMS()));
            values.put("ENG_ORGANIZER", raceEvent.getEngOrganizer());
            values.put("ENG_NAME", raceEvent.getEngName());
            values.put("ENG_LOCATION", raceEvent.getEngLocation());
            values.put("CREATE_DATE", raceEvent.getDisplayCreateDate());
            values.put("UPDATE_DATE", raceEvent.getDisplayUpdateDate());
            values.put("IS_FAVORITE", Boolean.toString(raceEvent.isFavorite()));

            // SQLiteDatabase.insert returns -1 on a failed insert, for example when the ID
            // collides with a unique constraint, instead of throwing.
            result = db.insert(RaceEventTable.getTableName(), null, values);
            Log.d(TAG, "create row = " + result);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        return result;
    }

    /**
     * Overwrites every column except ID on the row whose ID matches, and returns the number of
     * rows changed. It returns 0 when the ID is null, no row matches or an exception is caught.
     */
    public int updateRaceEvent(Context context, RaceEvent raceEvent) {
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        int result = 0;
        try {
            Log.i(TAG, "updateRaceEvent : " + raceEvent);

            if (raceEvent.getId() == null) {
                Log.d(TAG, "id is null");
                return result;
            }

            // ID is left out of the values, so it is used only to select the row; CREATE_DATE is
            // rewritten from the object like the other columns.
            ContentValues values = new ContentValues();
            values.put("NAME", raceEvent.getName());
            values.put("URL", raceEvent.getUrl());
            values.put("ORGANIZER", raceEvent.getOrganizer());
            values.put("LOCATION", raceEvent.getLocation());
            values.put("LEVEL", raceEvent.getLevel());
            values.put("DATE_TIME", raceEvent.getDisplayDate());
            values.put("APPLY_START_DATE", raceEvent.getDisplayApplyStartDate());
            values.put("APPLY_END_DATE", raceEvent.getDisplayApplyEndDate());
            values.put("FEE", raceEvent.getFee());
            values.put("DISTANCE", raceEvent.getDistance());
            values.put("QUOTA", raceEvent.getQuota());
            values.put("AREA", raceEvent.getArea());
            values.put("IS_IAAF", Boolean.toString(raceEvent.isIAAF()));
            values.put("IS_LEGAL_MEASURE", Boolean.toString(raceEvent.isLegalMeasure()));
            values.put("IS_AIMS", Boolean.toString(raceEvent.isAIMS()));
            values.put("ENG_ORGANIZER", raceEvent.getEngOrganizer());
            values.put("ENG_NAME", raceEvent.getEngName());
            values.put("ENG_LOCATION", raceEvent.getEngLocation());
            values.put("CREATE_DATE", raceEvent.getDisplayCreateDate());
            values.put("UPDATE_DATE", raceEvent.getDisplayUpdateDate());
            values.put("IS_FAVORITE", Boolean.toString(raceEvent.isFavorite()));

            // The ID is passed as a bound argument for the where clause that Table.getWhereString
            // builds for that column.
            result = db.update(RaceEventTable.getTableName(), values, Table.getWhereString("ID"), new String[]{raceEvent.getId()});
            Log.d(TAG, "result = " + result);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Writes only the IS_FAVORITE flag for the row with this event's ID, leaving the other columns
     * unchanged, and returns the count of changed rows (0 for a null ID, no match or an error).
     */
    public int updateIsFavoriteByRaceEvent(Context context, RaceEvent raceEvent) {
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        int result = 0;
        try {
            Log.i(TAG, "updateIsFavoriteByRaceEvent : " + raceEvent);

            if (raceEvent.getId() == null) {
                Log.d(TAG, "id is null");
                return result;
            }

            ContentValues values = new ContentValues();
            values.put("IS_FAVORITE", Boolean.toString(raceEvent.isFavorite()));

            result = db.update(RaceEventTable.getTableName(), values, Table.getWhereString("ID"), new String[]{raceEvent.getId()});
            Log.d(TAG, "result = " + result);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Deletes non-favorite events dated on or before endDate and returns how many rows went, or 0
     * on error.
     */
    public int deleteRaceEventByNotFavoriteAndPreviousDays(Context context, String endDate) {
        Log.i(TAG, "deleteRaceEventByNotFavoriteAndPreviousDays = " + endDate);
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        int deleteCount = 0;
        try {
            // DATE_TIME is compared as text, so endDate must use the stored date format for the
            // cutoff to hold. Favorites are kept because only rows whose flag is exactly "false"
            // match.
            deleteCount = db.delete(RaceEventTable.getTableName(), "DATE_TIME" + "<=?" + " and " + "IS_FAVORITE" + "=?", new String[]{endDate, Boolean.FALSE.toString()});
            Log.i(TAG, "deleteCount : " + deleteCount);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return deleteCount;
    }

    /**
     * Closes a cursor if it is still open; null or already-closed cursors are skipped, so the
     * finally blocks can call it whether or not the query ran.
     */
    private void close(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // A failure while closing is only logged, so it never replaces the result the finally
            // block is about to return.
            Log.e(TAG, e.toString(), e);
        }
    }
}
