/*
 * Builds SQLite statements by reflection from table classes that carry a TableName annotation and
 * public string constants tagged with ColumnDataType. createTableSQL, createIndexSQL and
 * addColumnSQL read those annotations to emit DDL, getColumnAndDataType joins a constant's value
 * with its type, and getWhereString forms placeholder conditions for parameterized queries. The
 * methods that take a table class return null when it lacks its TableName annotation.
 */
package com.garrofen.runnersplaza.persistence;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public abstract class Table {
    /**
     * Table name annotation, kept at runtime.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface TableName {
        String value();
    }

    /**
     * Column data type annotation, kept at runtime.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ColumnDataType {
        String value();
    }

    /**
     * Create the string of SQL statement that can be used to create a table.
     *
     * @param tableClass The target table class.
     * @return SQL statement to create a table.
     */
    public static String createTableSQL(Class<? extends Table> tableClass) {
        // get table name
        String tableName = getTableName(tableClass);
        if (tableName == null) {
            return null;
        }

        // IF NOT EXISTS lets the statement run against a database that already has the table
        // without failing. Columns follow the order getFields returns; SearchHistoryTable could
        // give SEARCH_HISTORY(_id INTEGER PRIMARY KEY AUTOINCREMENT,SEARCH_TEXT TEXT,CREATE_DATE
        // TEXT,UPDATE_DATE TEXT).
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + "(");

        Field[] fields = tableClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            String columnAndDataType = getColumnAndDataType(tableClass, fields[i]);
            if (columnAndDataType == null) {
                continue;
            }
            builder.append(columnAndDataType);
            if (i < fields.length - 1) {
                builder.append(",");
            } else {
                builder.append(")");
            }
        }
        return builder.toString();
    }

    private static String getColumnAndDataType(Class<? extends Table> tableClass, Field field) {
        ColumnDataType columnDataType = field.getAnnotation(ColumnDataType.class);
        if (columnDataType == null) {
            return null;
        }

        String dataType = columnDataType.value();
        if (dataType == null) {
            return null;
        }

        String columnName = null;
        try {
            // Reading the field through a new instance needs an accessible no-argument
            // constructor; for the static constants used here the instance is ignored and the
            // value, such as "_id" for SearchHistoryTable.ID, becomes the column name.
            columnName = (String) field.get(tableClass.newInstance());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Gives, for example, "ID INTEGER PRIMARY KEY"; null tells callers to skip the field.
        return (columnName == null) ? null : (columnName + " " + dataType);
    }

    protected static String getTableName(Class<? extends Table> tableClass) {
        TableName tableName = tableClass.getAnnotation(TableName.class);
        if (tableName == null) {
            return null;
        }
        return tableName.value();
    }

    /**
     * Create a SQL statement that can be used to create an index.
     *
     * @param tableClass The class name of table.
     * @param indexName  The name of index.
     * @param columns    An array of indexed columns.
     * @return SQL statement to create an index.
     */
    public static String createIndexSQL(Class<? extends Table> tableClass, String indexName, String[] columns) {
        // columns must be non-null; an empty array yields null.
        if (columns.length <= 0) {
            return null;
        }

        TableName tableName = tableClass.getAnnotation(TableName.class);
        if (tableName == null) {
            return null;
        }
        String name = tableName.value();
        if (name == null) {
            return null;
        }

        // There is no IF NOT EXISTS here, so the index name must not already exist;
        // RaceEventTable, "INDEX_RACE_EVENT_AREA" and {"AREA"} give CREATE INDEX
        // INDEX_RACE_EVENT_AREA ON RACE_EVENT(AREA).
        StringBuilder builder = new StringBuilder("CREATE INDEX " + indexName + " ON " + name + "(");
        for (int i = 0; i < columns.length; i++) {
            builder.append(columns[i]);
            if (i < columns.length - 1) {
                builder.append(",");
            } else {
                builder.append(")");
            }
        }
        return builder.toString();
    }

    /**
     * Joins equality placeholders with AND for a selection with bound arguments, so {"AREA",
     * "LEVEL"} gives AREA=? AND LEVEL=?; null or empty input gives null.
     */
    public static String getWhereString(String[] columns) {
        if (null == columns || columns.length <= 0)
            return null;

        StringBuilder builder = new StringBuilder();
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            builder.append(columns[i] + "=?");
            if (i < length - 1) {
                builder.append(" AND ");
            }
        }
        return builder.toString();
    }

    public static String getWhereString(String column) {
        if (null == column)
            return null;
        return column + "=?";
    }

    public static String addColumnSQL(Class<? extends Table> tableClass, String columnName) {

        String tableName = getTableName(tableClass);
        if(TextUtils.isEmpty(tableName))
            return null;

        if(TextUtils.isEmpty(columnName))
            return null;

        StringBuilder sqlBuilder = new StringBuilder( "ALTER TABLE " + tableName + " ADD COLUMN " );
        // Matches the Java field name, not the column string, which finds IS_IAAF because both are
        // the same, while SearchHistoryTable's field ID maps to column _id. Existing rows get NULL
        // in the new column.
        for( Field field : tableClass.getFields()) {
            if( field.getName().equals(columnName)) {
                String columnAndDataType = getColumnAndDataType(tableClass, field);
                if( columnAndDataType != null ) {
                    sqlBuilder.append(columnAndDataType);
                    break;
                }
            }
        }
        return sqlBuilder.toString();
    }
}
