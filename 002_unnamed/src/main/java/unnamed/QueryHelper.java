package unnamed;

import java.sql.ResultSet;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The record stores' statements over {@link PropertyMap} records: each call hands its statement to {@link SqlExecutor}
 * (values bound as parameters), converting records between {@link PropertyMap} and {@link ConfigMap}.
 */
public final class QueryHelper {

    /**
     * Static helpers only; never instantiated.
     */
    private QueryHelper() {
    }

    /** Runs {@code sql + table (names...)} on the connection of {@code key}. */
    public static boolean updateColumns(ConnectionManager conn, String table, String sql, String key, String[] columns,
                                        String[] names) {
        // SqlExecutor.execute is overloaded, and the argument types alone pick the statement. An
        // array of names here and a single name in setColumn reach different overloads.
        return SqlExecutor.execute(conn, table, sql, key, columns, names);
    }

    /** Runs {@code sql + table (name)} on the connection of {@code key}. */
    public static boolean updateColumn(ConnectionManager conn, String table, String sql, String key, String[] columns,
                                       String name) {
        return SqlExecutor.executeWhere(conn, table, sql, key, columns, name);
    }

    /** Runs {@code sql + table (name)} on the connection of {@code key}, whatever its outcome. */
    public static void setColumn(ConnectionManager conn, String table, String sql, String key, String[] columns,
                                 String name) {
        // The executor's result is dropped, so a failure is not reported to the caller.
        SqlExecutor.execute(conn, table, sql, key, columns, name);
    }

    /** Inserts the record's values for the given columns. */
    public static boolean updateFromMap(ConnectionManager conn, String table, String key, String[] columns,
                                        PropertyMap record) {
        return SqlExecutor.execute(conn, table, key, columns, toConfigMap(record));
    }

    /** True when {@code table} holds a row whose {@code idColumn} is the record's. */
    public static boolean updateFieldFromMap(ConnectionManager conn, String table, String key, String[] columns,
                                             String idColumn, PropertyMap record) {
        return SqlExecutor.execute(conn, table, key, columns, idColumn, toConfigMap(record));
    }

    /** Reads the rows whose {@code column} holds {@code value}, ordered by {@code orderColumn}. */
    public static ResultSet queryResultSet(ConnectionManager conn, String table, String sql, String key,
                                           String[] columns, String column, Object value, ValueType type,
                                           boolean withFlags, String orderColumn) {
        // Only INT is passed on as an SQL type. Every other value type goes to the executor as
        // null.
        SqlValueType sqlType = type == ValueType.INT ? SqlValueType.INT : null;
        return SqlExecutor.query(conn, table, sql, key, columns, column, value, sqlType, withFlags, orderColumn);
    }

    /** The current row's values by column name. */
    public static PropertyMap readRow(ResultSet rows, String[] columns) {
        // The executor's row map is copied entry by entry into a new PropertyMap.
        return toPropertyMap(SqlExecutor.mapRow(rows, columns));
    }

    /** Sets the named columns to the values on the rows whose {@code idColumn} is one of {@code ids}. */
    public static boolean updateBatch(ConnectionManager conn, String table, String sql, String key, String[] columns,
                                      String[] names, String[] values, String idColumn, String[] ids) {
        return SqlExecutor.execute(conn, table, sql, key, columns, names, values, idColumn, ids);
    }

    /** Writes the rows of the workbook's first sheet, after its header row, into the table. */
    public static boolean writeSheet(ConnectionManager conn, String table, String sql, String key, String[] columns,
                                     XSSFWorkbook book) {
        return SqlExecutor.execute(conn, table, sql, key, columns, book);
    }

    /** Deletes the rows that have a value in {@code column}. */
    public static void deleteAll(ConnectionManager conn, String key, String sql, String table, String[] columns,
                                 String column) {
        SqlExecutor.deleteWhere(conn, key, sql, table, columns, column);
    }

    /** Deletes the rows that have a value in any of the given columns. */
    public static void deleteAll(ConnectionManager conn, String key, String sql, String table, String[] columns,
                                 String[] names) {
        SqlExecutor.deleteWhereIn(conn, key, sql, table, columns, names);
    }

    /** True when the statement {@code sql + table} over the column finds a row. */
    public static boolean exists(ConnectionManager conn, String key, String sql, String table, String[] columns,
                                 String column) {
        return SqlExecutor.exists(conn, key, sql, table, columns, column);
    }

    /** Inserts one record. */
    public static boolean save(ConnectionManager conn, String key, String table, String[] columns, PropertyMap record) {
        return SqlExecutor.insert(conn, key, table, columns, toConfigMap(record));
    }

    /** Reads the rows, ordered by the id column when {@code byId}. */
    public static ResultSet query(ConnectionManager conn, String key, String sql, String table, String[] columns,
                                  boolean byId, String idColumn) {
        return SqlExecutor.query(conn, sql, table, key, columns, byId, idColumn);
    }

    /** Imports the rows of the workbook's first sheet. */
    public static boolean importWorkbook(ConnectionManager conn, String key, String sql, String table,
                                         String[] columns, XSSFWorkbook book) {
        return SqlExecutor.importRows(conn, key, sql, table, columns, book);
    }

    private static ConfigMap toConfigMap(PropertyMap record) {
        // A null record reaches the executor as a null map, not an empty one.
        if (record == null) {
            return null;
        }
        ConfigMap map = new ConfigMap();
        // Keys and values are copied as they are, with no conversion.
        for (Map.Entry<Object, Object> entry : record.getEntries()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    private static PropertyMap toPropertyMap(ConfigMap row) {
        // Unlike toConfigMap, there is no null check here, so row must be given.
        PropertyMap map = new PropertyMap();
        for (Map.Entry<Object, Object> entry : row.entries()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
