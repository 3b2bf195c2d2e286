/*
 * Keeps a search history in an SQLite table reached through the shared RaceEventHelper. Each
 * method opens the database itself, logs and swallows errors from its query, and returns what it
 * has or a neutral value. An existing entry is refreshed by looking up its id from the text and
 * then updating its UPDATE_DATE. createHistory inserts a fresh row without checking for the same
 * text. Reads list the latest entries by UPDATE_DATE.
 */
package com.garrofen.runnersplaza.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garrofen.runnersplaza.persistence.RaceEventHelper;
import com.garrofen.runnersplaza.persistence.SearchHistoryTable;
import com.garrofen.runnersplaza.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    private final String TAG = "SearchHistoryDao";
    private static SearchHistoryDao instance;

    private SearchHistoryDao() {
    }

    /**
     * Created lazily on the first call and reused afterwards; the object holds no state besides
     * its log tag.
     */
    public static SearchHistoryDao getInstance() {
        if (instance == null) {
            instance = new SearchHistoryDao();
        }
        return instance;
    }

    /**
     * Returns the _id of the first row whose SEARCH_TEXT equals the text exactly, or null when
     * none matches or the query fails.
     */
    public String getIdBySearchText(Context context, String searchText) {
        // Opened outside the try in every method, so a failure to open the database reaches the
        // caller instead of being logged.
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        String id = null;
        try {
            cursor = db.query(SearchHistoryTable.getTableName(),
                    new String[]{"_id"},
                    "SEARCH_TEXT=?",
                    new String[]{searchText},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex("_id"));
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            // Runs on success and failure alike, so the cursor is released even when reading
            // throws.
            close(cursor);
        }
        return id;
    }

    public List<String> getHistoryTexts(Context context) {
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getReadableDatabase();
        List<String> historyTextList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = db.query(SearchHistoryTable.getTableName(), new String[]{"SEARCH_TEXT"},
                    null, null, null, null, "UPDATE_DATE DESC ", "6");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    historyTextList.add(cursor.getString(cursor.getColumnIndex("SEARCH_TEXT")));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        } finally {
            close(cursor);
        }

        return historyTextList;
    }

    /**
     * Returns the new row id, or -1 for null or empty text or when the insert fails.
     */
    public long createHistory(Context context, String searchText) {
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        long insertRow = -1;

        try {
            Log.i(TAG, "searchText : " + searchText);
            if (TextUtils.isEmpty(searchText)) {
                Log.i(TAG, "searchText is errot");
                return -1;
            }

            ContentValues searchHistory = new ContentValues();
            searchHistory.put("SEARCH_TEXT", searchText);
            // Both dates get the current display date, so a new entry sorts as fresh as an updated
            // one.
            searchHistory.put("CREATE_DATE", DateUtil.getDisplayCurrentDate());
            searchHistory.put("UPDATE_DATE", DateUtil.getDisplayCurrentDate());
            insertRow = db.insert(SearchHistoryTable.getTableName(), null, searchHistory);
            Log.i(TAG, "create row = " + insertRow);

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return insertRow;
    }

    /**
     * Returns the number of rows touched, or 0 for a null or empty id, no matching row or a
     * failure.
     */
    public int updateSearchHistoryUpdateTimeById(Context context, String id) {
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        int count = 0;
        try {
            Log.i(TAG, "id : " + id);
            if (TextUtils.isEmpty(id)) {
                Log.i(TAG, "id is errot");
                return count;
            }

            ContentValues searchHistory = new ContentValues();
            searchHistory.put("UPDATE_DATE", DateUtil.getDisplayCurrentDate());
            count = db.update(SearchHistoryTable.getTableName(), searchHistory,
                    "_id=?",
                    new String[]{id});
            Log.i(TAG, "update count = " + count);

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return count;
    }

    public int clear(Context context) {
        Log.i(TAG, "clearData = ");
        SQLiteDatabase db = RaceEventHelper.getInstance(context).getWritableDatabase();
        int deleteCount = 0;

        try {
            // A null where clause removes every row; the count stays 0 if the delete throws.
            deleteCount = db.delete(SearchHistoryTable.getTableName(), null, null);
            Log.i(TAG, "deleteCount : " + deleteCount);

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        return deleteCount;
    }

    /**
     * Accepts null and already-closed cursors; errors on close are only logged.
     */
    private void close(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
