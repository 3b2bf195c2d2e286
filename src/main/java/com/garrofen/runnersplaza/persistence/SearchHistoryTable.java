/*
 * Describes the SEARCH_HISTORY table for Table's reflection, with an autoincrementing _id key;
 * RaceEventHelper creates it and indexes SEARCH_TEXT.
 */
package com.garrofen.runnersplaza.persistence;

@Table.TableName("SEARCH_HISTORY")
public class SearchHistoryTable extends Table {

    @ColumnDataType("INTEGER PRIMARY KEY AUTOINCREMENT")
    public static final String ID = "_id";

    @ColumnDataType("TEXT")
    public static final String SEARCH_TEXT = "SEARCH_TEXT";

    @ColumnDataType("TEXT")
    public static final String CREATE_DATE = "CREATE_DATE";

    @ColumnDataType("TEXT")
    public static final String UPDATE_DATE = "UPDATE_DATE";

    public static String getTableName() {
        return Table.getTableName(SearchHistoryTable.class);
    }

}
