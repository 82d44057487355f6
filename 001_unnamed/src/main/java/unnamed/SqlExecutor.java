package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Runs the statements that the record stores hand it over a {@link ConnectionManager}, through JDBC prepared
 * statements.
 * <p>
 * A handed statement is completed the way {@link ConnectionManager} completes its own: the statement text, then the
 * table it works on, then (where names are handed) the column list in parentheses. A key names the connection to run
 * on; without a connection of that key the manager's own connection (its URL's) is used. Values are never written
 * into the text: every value is bound as a parameter. Statements that read or write whole records are built here
 * from the table and column names, again with the values as parameters.
 */
public final class SqlExecutor {

    /**
     * Only static methods; never instantiated.
     */
    private SqlExecutor() {
    }

    // ---- statements handed by the callers ----

    /** Runs {@code sql + table (names...)} on the connection of {@code key}. */
    public static boolean execute(ConnectionManager mgr, String table, String sql, String key, String[] columns,
                                  String[] names) {
        // The names become the column list in parentheses after the table. The columns argument is
        // not read, and nothing is bound.
        return run(mgr, key, complete(sql, table, names), List.of());
    }

    /** Runs {@code sql + table (name)} on the connection of {@code key}. */
    public static boolean execute(ConnectionManager mgr, String table, String sql, String key, String[] columns,
                                  String name) {
        return run(mgr, key, complete(sql, table, new String[]{name}), List.of());
    }

    /** Runs {@code sql + table (name)} on the connection of {@code key}: the statement over one column. */
    public static boolean executeWhere(ConnectionManager mgr, String table, String sql, String key, String[] columns,
                                       String name) {
        return run(mgr, key, complete(sql, table, new String[]{name}), List.of());
    }

    /**
     * Runs {@code sql + table} with {@code SET name = ?, ...} for the given names and values, on the rows whose
     * {@code idColumn} is one of {@code ids}.
     */
    public static boolean execute(ConnectionManager mgr, String table, String sql, String key, String[] columns,
                                  String[] names, String[] values, String idColumn, String[] ids) {
        // Nothing runs when names and values differ in length or no ids are given: an empty IN ()
        // list is not valid SQL.
        if (names == null || values == null || names.length != values.length || ids == null || ids.length == 0) {
            return false;
        }
        // Passing null names leaves off the column list, so SET follows the table directly.
        // Example: "UPDATE " + "t", names {a, b}, ids {1, 2} gives "UPDATE t SET a = ?, b = ?
        // WHERE id IN (?, ?)".
        StringBuilder text = new StringBuilder(complete(sql, table, null)).append(" SET ");
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            text.append(i == 0 ? "" : ", ").append(names[i]).append(" = ?");
            params.add(values[i]);
        }
        text.append(" WHERE ").append(idColumn).append(" IN (").append(placeholders(ids.length)).append(')');
        // Ids are bound after the values, in the order their placeholders appear in the text.
        for (String id : ids) {
            params.add(id);
        }
        return run(mgr, key, text.toString(), params);
    }

    /**
     * Reads the rows of {@code table} whose {@code column} holds {@code value}, through {@code sql + table}, ordered
     * by {@code orderColumn}; without flags only the rows whose order column is set are read.
     */
    public static ResultSet query(ConnectionManager mgr, String table, String sql, String key, String[] columns,
                                  String column, Object value, SqlValueType type, boolean withFlags,
                                  String orderColumn) {
        StringBuilder text = new StringBuilder(complete(sql, table, null));
        text.append(" WHERE ").append(column).append(" = ?");
        if (orderColumn != null) {
            // Without flags, rows whose order column is null are left out.
            if (!withFlags) {
                text.append(" AND ").append(orderColumn).append(" IS NOT NULL");
            }
            text.append(" ORDER BY ").append(orderColumn);
        }
        List<Object> params = new ArrayList<>();
        // For INT the value is parsed from its text, so "7" binds as 7. A non-numeric value throws
        // NumberFormatException here, outside any SQL catch.
        params.add(type == SqlValueType.INT && value != null ? Integer.valueOf(String.valueOf(value)) : value);
        return select(mgr, key, text.toString(), params);
    }

    /** Reads the rows through {@code sql + table}, ordered by the id column when {@code byId}. */
    public static ResultSet query(ConnectionManager mgr, String sql, String table, String key, String[] columns,
                                  boolean byId, String idColumn) {
        String text = complete(sql, table, columns);
        // The ORDER BY is added only when asked for and an id column is given.
        if (byId && idColumn != null) {
            text += " ORDER BY " + idColumn;
        }
        return select(mgr, key, text, List.of());
    }

    // ---- whole records ----

    /** Inserts one record: its values for the given columns, in column order. */
    public static boolean execute(ConnectionManager mgr, String table, String key, String[] columns,
                                  ConfigMap record) {
        // A null record runs nothing and reports false.
        if (record == null) {
            return false;
        }
        return run(mgr, key, insertText(table, columns), valuesOf(record, columns));
    }

    /** True when {@code table} holds a row whose {@code idColumn} is the record's. */
    public static boolean execute(ConnectionManager mgr, String table, String key, String[] columns, String idColumn,
                                  ConfigMap record) {
        if (record == null) {
            return false;
        }
        List<Object> params = new ArrayList<>();
        params.add(record.get(idColumn));
        // Only the id column is read, and one row is enough. Closing the result set also closes
        // its statement (see select). A null result set means the query failed.
        try (ResultSet rs = select(mgr, key, "SELECT " + idColumn + " FROM " + table + " WHERE " + idColumn + " = ?",
                params)) {
            return rs != null && rs.next();
        } catch (SQLException e) {
            ConnectionManager.logSqlException(e);
            return false;
        }
    }

    /** Writes every row of the workbook's first sheet, after its header row, into the table through {@code sql}. */
    public static boolean execute(ConnectionManager mgr, String table, String sql, String key, String[] columns,
                                  XSSFWorkbook book) {
        // The statement text and table form the insert target. Rows are written with writeSheet.
        return writeSheet(mgr, key, insertText(complete(sql, table, null), columns), columns, book);
    }

    public static boolean insert(ConnectionManager mgr, String key, String table, String[] columns,
                                 ConfigMap record) {
        return execute(mgr, table, key, columns, record);
    }

    /** Deletes the rows through {@code sql + table}; the column names the rows' key. */
    public static void deleteWhere(ConnectionManager mgr, String key, String sql, String table, String[] columns,
                                   String column) {
        // Every row with a value in the column is deleted.
        run(mgr, key, complete(sql, table, null) + " WHERE " + column + " IS NOT NULL", List.of());
    }

    /** Deletes the rows through {@code sql + table} that have a value in any of the given columns. */
    public static void deleteWhereIn(ConnectionManager mgr, String key, String sql, String table, String[] columns,
                                     String[] names) {
        // Without names nothing is deleted, because the WHERE clause would be empty.
        if (names == null || names.length == 0) {
            return;
        }
        List<String> tests = new ArrayList<>();
        for (String name : names) {
            tests.add(name + " IS NOT NULL");
        }
        // Example: names {a, b} give "WHERE a IS NOT NULL OR b IS NOT NULL".
        run(mgr, key, complete(sql, table, null) + " WHERE " + String.join(" OR ", tests), List.of());
    }

    /** True when the statement {@code sql + table} over the column finds a row. */
    public static boolean exists(ConnectionManager mgr, String key, String sql, String table, String[] columns,
                                 String column) {
        try (ResultSet rs = select(mgr, key, complete(sql, table, new String[]{column}), List.of())) {
            return rs != null && rs.next();
        } catch (SQLException e) {
            ConnectionManager.logSqlException(e);
            return false;
        }
    }

    public static boolean importRows(ConnectionManager mgr, String key, String sql, String table, String[] columns,
                                     XSSFWorkbook book) {
        return writeSheet(mgr, key, insertText(complete(sql, table, null), columns), columns, book);
    }

    /** The current row's values by column name. */
    public static ConfigMap mapRow(ResultSet rs, String[] columns) {
        ConfigMap row = new ConfigMap();
        // A null result set or null columns give an empty map.
        if (rs == null || columns == null) {
            return row;
        }
        for (String column : columns) {
            try {
                // A column the row can't give is logged at debug level and left out, and the other
                // columns are still read.
                row.put(column, rs.getObject(column));
            } catch (SQLException e) {
                Log.Logs.debug(Log.describe(e));
            }
        }
        return row;
    }

    // ---- helpers ----

    private static String complete(String sql, String table, String[] names) {
        // A null text or table counts as empty. Nothing separates the two, so the text must end in
        // a space. Example: "SELECT * FROM " + "t" with names {a} gives "SELECT * FROM t (a)".
        StringBuilder text = new StringBuilder(sql == null ? "" : sql).append(table == null ? "" : table);
        if (names != null && names.length > 0) {
            text.append(" (").append(String.join(", ", names)).append(')');
        }
        return text.toString();
    }

    private static String insertText(String target, String[] columns) {
        // The check is case-insensitive, on the first six characters. Example: target "t" with
        // columns {a, b} gives "INSERT INTO t (a, b) VALUES (?, ?)"; "insert into t" is kept as it
        // is.
        String head = target.regionMatches(true, 0, "INSERT", 0, 6) ? target : "INSERT INTO " + target;
        return head + " (" + String.join(", ", columns) + ") VALUES (" + placeholders(columns.length) + ")";
    }

    /**
     * Example: 3 gives "?, ?, ?"; 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(i == 0 ? "?" : ", ?");
        }
        return text.toString();
    }

    private static List<Object> valuesOf(ConfigMap record, String[] columns) {
        List<Object> values = new ArrayList<>();
        // One value per column, in column order, so they line up with insertText's placeholders.
        for (String column : columns) {
            values.add(record.get(column));
        }
        return values;
    }

    private static Connection connection(ConnectionManager mgr, String key) {
        // A null key, or a key without its own connection, falls back to the connection of the
        // manager's URL.
        Connection conn = key == null ? null : mgr.getConnection(key);
        return conn != null ? conn : mgr.getConnection(mgr.getUrl());
    }

    private static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            // JDBC parameter indexes start at 1.
            statement.setObject(i + 1, params.get(i));
        }
    }

    private static boolean run(ConnectionManager mgr, String key, String sql, List<Object> params) {
        Connection conn = connection(mgr, key);
        if (conn == null) {
            Log.Logs.error("no connection for " + key);
            return false;
        }
        // The statement closes here. The connection is left open.
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            bind(statement, params);
            statement.execute();
            return true;
        } catch (SQLException e) {
            ConnectionManager.logSqlException(e);
            return false;
        }
    }

    /** Runs a query; the caller closes the result set (its statement closes with it). */
    private static ResultSet select(ConnectionManager mgr, String key, String sql, List<Object> params) {
        Connection conn = connection(mgr, key);
        if (conn == null) {
            Log.Logs.error("no connection for " + key);
            return null;
        }
        try {
            // This is not try-with-resources: that would close the statement, and so the result
            // set, before it is returned.
            PreparedStatement statement = conn.prepareStatement(sql);
            // The statement closes once its result set is closed, so the caller only has to close
            // the result set.
            statement.closeOnCompletion();
            bind(statement, params);
            return statement.executeQuery();
        } catch (SQLException e) {
            ConnectionManager.logSqlException(e);
            return null;
        }
    }

    private static boolean writeSheet(ConnectionManager mgr, String key, String sql, String[] columns,
                                      XSSFWorkbook book) {
        Connection conn = connection(mgr, key);
        // A null workbook or one without sheets writes nothing.
        if (conn == null || book == null || book.getNumberOfSheets() == 0) {
            return false;
        }
        Sheet sheet = book.getSheetAt(0);
        DataFormatter formatter = new DataFormatter();
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            int pending = 0;
            for (Row row : sheet) {
                // The first physical row is taken as the header, whatever its number.
                if (row.getRowNum() == sheet.getFirstRowNum()) {
                    continue; // the header row
                }
                for (int i = 0; i < columns.length; i++) {
                    Cell cell = row.getCell(i);
                    // Cells are matched to columns by position, and only the first columns.length
                    // cells are read. Each value is bound as its displayed text, and a missing
                    // cell binds null.
                    statement.setString(i + 1, cell == null ? null : formatter.formatCellValue(cell));
                }
                statement.addBatch();
                // Rows are sent every BATCH_SIZE rows, so the batch doesn't grow with the sheet.
                if (++pending >= ConnectionManager.BATCH_SIZE) {
                    statement.executeBatch();
                    pending = 0;
                }
            }
            // This sends the remainder smaller than one batch.
            if (pending > 0) {
                statement.executeBatch();
            }
            // Nothing is committed here. If a batch fails, the batches before it have already been
            // executed.
            return true;
        } catch (SQLException e) {
            ConnectionManager.logSqlException(e);
            return false;
        }
    }
}
