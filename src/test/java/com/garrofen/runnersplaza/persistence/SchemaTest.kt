/*
 * Checks the SQLite schema that RaceEventHelper builds, both on a fresh start and after upgrading
 * a version 1 file, and checks the SQL strings that Table builds. Two helpers read object names
 * from sqlite_master and column names from an empty select.
 */
package com.garrofen.runnersplaza.persistence

import android.database.sqlite.SQLiteDatabase
import com.garrofen.runnersplaza.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SchemaTest : AppTest() {

    private fun names(db: SQLiteDatabase, type: String): Set<String> =
        db.rawQuery("select name from sqlite_master where type = ?", arrayOf(type)).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toSet()
        }

    private fun columns(db: SQLiteDatabase, table: String): List<String> =
        db.rawQuery("select * from $table limit 0", null).use { it.columnNames.toList() }

    @Test
    fun createsBothTablesAndTheirIndexes() {
        val db = RaceEventHelper.getInstance(context).readableDatabase
        // containsAll is used instead of equality, so extra tables such as sqlite_sequence, which
        // AUTOINCREMENT creates, don't fail the check.
        assertTrue(names(db, "table").containsAll(listOf("RACE_EVENT", "SEARCH_HISTORY")))
        assertEquals(
            setOf("INDEX_RACE_EVENT_ID", "INDEX_RACE_EVENT_AREA", "INDEX_RACE_EVENT_LEVEL", "INDEX_SEARCH_HISTORY_SEARCH_TEXT"),
            names(db, "index").filter { it.startsWith("INDEX_") }.toSet()
        )
        assertEquals(22, columns(db, "RACE_EVENT").size)
    }

    @Test
    fun upgradeFromVersionOneAddsIaafAndSearchHistory() {
        val file = context.getDatabasePath(RaceEventHelper.DB_NAME).apply { parentFile!!.mkdirs() }
        // A version 1 file is written at the helper's database path before the helper opens it, so
        // opening runs the upgrade to version 2.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE RACE_EVENT(ID INTEGER PRIMARY KEY, NAME TEXT, DATE_TIME TEXT)")
            db.execSQL("INSERT INTO RACE_EVENT VALUES (7, 'kept', '2026-01-01T00:00:00')")
            db.version = 1
        }
        val db = RaceEventHelper.getInstance(context).readableDatabase
        assertEquals(2, db.version)
        assertTrue(columns(db, "RACE_EVENT").contains("IS_IAAF"))
        assertEquals(listOf("_id", "SEARCH_TEXT", "CREATE_DATE", "UPDATE_DATE"), columns(db, "SEARCH_HISTORY"))
        assertTrue(names(db, "index").contains("INDEX_SEARCH_HISTORY_SEARCH_TEXT"))
        // Row 7 must survive, so the upgrade has to alter RACE_EVENT in place rather than recreate
        // it.
        db.rawQuery("select NAME from RACE_EVENT where ID = 7", null).use {
            assertTrue(it.moveToFirst()); assertEquals("kept", it.getString(0))
        }
    }

    @Test
    fun sqlBuilders() {
        assertEquals("ALTER TABLE RACE_EVENT ADD COLUMN IS_IAAF TEXT",
            Table.addColumnSQL(RaceEventTable::class.java, RaceEventTable.IS_IAAF))
        // An empty column name, an empty index column list and an empty where list each yield null
        // rather than broken SQL.
        assertNull(Table.addColumnSQL(RaceEventTable::class.java, ""))
        assertEquals("CREATE INDEX I ON RACE_EVENT(AREA,LEVEL)",
            Table.createIndexSQL(RaceEventTable::class.java, "I", arrayOf("AREA", "LEVEL")))
        assertNull(Table.createIndexSQL(RaceEventTable::class.java, "I", arrayOf()))
        assertEquals("AREA=? AND LEVEL=?", Table.getWhereString(arrayOf("AREA", "LEVEL")))
        assertNull(Table.getWhereString(arrayOf<String>()))
        assertEquals("ID=?", Table.getWhereString("ID"))
        val create = Table.createTableSQL(SearchHistoryTable::class.java)
        // The generated SQL is passed as the assertion message, so a failure shows the whole
        // statement.
        assertTrue(create, create.startsWith("CREATE TABLE IF NOT EXISTS SEARCH_HISTORY(") && create.endsWith(")"))
        assertTrue(create.contains("_id INTEGER PRIMARY KEY AUTOINCREMENT") && create.contains("SEARCH_TEXT TEXT"))
    }
}
