/*
 * Describes the RACE_EVENT table for Table's reflection: each public string constant is a column
 * name, and its ColumnDataType value is the SQL type written after that name in CREATE TABLE and
 * ALTER TABLE statements. The same constants can be passed to Table.getWhereString to build
 * selections.
 */
package com.garrofen.runnersplaza.persistence;

@Table.TableName("RACE_EVENT")
public class RaceEventTable extends Table {

    /**
     * ID is the integer primary key, which SQLite treats as an alias for the row id;
     * RaceEventHelper also puts an index on it.
     */
    @ColumnDataType("INTEGER PRIMARY KEY")
    public static final String ID = "ID";

    @ColumnDataType("TEXT")
    public static final String NAME = "NAME";

    @ColumnDataType("TEXT")
    public static final String ENG_NAME = "ENG_NAME";

    @ColumnDataType("TEXT")
    public static final String URL = "URL";

    @ColumnDataType("TEXT")
    public static final String ORGANIZER = "ORGANIZER";

    @ColumnDataType("TEXT")
    public static final String ENG_ORGANIZER = "ENG_ORGANIZER";

    @ColumnDataType("TEXT")
    public static final String AREA = "AREA";

    @ColumnDataType("TEXT")
    public static final String LOCATION = "LOCATION";

    @ColumnDataType("TEXT")
    public static final String ENG_LOCATION = "ENG_LOCATION";

    @ColumnDataType("TEXT")
    public static final String LEVEL = "LEVEL";

    @ColumnDataType("TEXT")
    public static final String DATE_TIME = "DATE_TIME";

    @ColumnDataType("TEXT")
    public static final String CREATE_DATE = "CREATE_DATE";

    @ColumnDataType("TEXT")
    public static final String UPDATE_DATE = "UPDATE_DATE";

    @ColumnDataType("TEXT")
    public static final String APPLY_START_DATE = "APPLY_START_DATE";

    @ColumnDataType("TEXT")
    public static final String APPLY_END_DATE = "APPLY_END_DATE";

    @ColumnDataType("TEXT")
    public static final String DISTANCE = "DISTANCE";

    @ColumnDataType("TEXT")
    public static final String FEE = "FEE";

    @ColumnDataType("TEXT")
    public static final String QUOTA = "QUOTA";

    // 是否路跑測時
    @ColumnDataType("TEXT")
    public static final String IS_AIMS = "IS_AIMS";
    // 國際田聯認證
    @ColumnDataType("TEXT")
    public static final String IS_IAAF = "IS_IAAF";
    // 路跑認證
    @ColumnDataType("TEXT")
    public static final String IS_LEGAL_MEASURE = "IS_LEGAL_MEASURE";

    /**
     * Like the other flag columns, IS_FAVORITE is declared as TEXT, so SQLite stores its values
     * with text affinity rather than as integers.
     */
    @ColumnDataType("TEXT")
    public static final String IS_FAVORITE = "IS_FAVORITE";

    /**
     * Reads the name from the TableName annotation, giving RACE_EVENT.
     */
    public static String getTableName() {
        return Table.getTableName(RaceEventTable.class);
    }
}
