/*
 * Static helpers that read and write rows of one database table and map each row to a ConfigMap. A
 * static initializer fills a string table once at class load, and the table name, column list,
 * query fragments and log prefixes are all looked up in it by index, so every method depends on
 * that setup. Most work is delegated to SqlExecutor together with the shared table name and column
 * array. Failures are logged and reported as false or null instead of being thrown.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordStore {

    /**
     * Twenty slots, filled in order by the static initializer and never written afterwards.
     */
    private static final String[] strings;

    // Decodes the string table: each packed string holds length-prefixed chunks, XOR-masked by position
    static {
        String[] tmp = new String[0x14];
        int idx = 0;
        String packed = "";
        int packedLen = packed.length();
        // The first chunk length is fixed here; each later length is read from the character just
        // before that chunk.
        char chunkLen = 13;
        int pos = -1;
        outer:
        while (true) {
            // The first packed string is unmasked with key 71, and the second with 62.
            int key = 71;
            pos++;
            String part = packed.substring(pos, pos + chunkLen);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int chunk = 0;
                do {
                    // The mask cycles every seven positions, e.g. position 9 gives 9 % 7 = 2, m =
                    // 54, and the char is XORed with 71 ^ 54 = 113.
                    int m = switch (chunk % 7) {
                        case 0 -> 50;
                        case 1 -> 9;
                        case 2 -> 54;
                        case 3 -> 71;
                        case 4 -> 73;
                        case 5 -> 81;
                        default -> 51;
                    };
                    chars[chunk] = (char) (chars[chunk] ^ (key ^ m));
                    chunk++;
                } while (chunk < chars.length);
                String decoded = new String(chars).intern();
                // Stage -1 means the first packed string is being read; stage 0 means the second.
                switch (stage) {
                    case 0 -> {
                        tmp[idx++] = decoded;
                        pos += chunkLen;
                        if (pos >= packedLen) {
                            // Reaching the end of the second packed string ends decoding.
                            break outer;
                        }
                        chunkLen = packed.charAt(pos);
                    }
                    default -> {
                        tmp[idx++] = decoded;
                        pos += chunkLen;
                        if (pos < packedLen) {
                            chunkLen = packed.charAt(pos);
                            continue outer;
                        }
                        // When the first packed string is used up, decoding moves to the second
                        // one, starting with a chunk of 31 characters.
                        packed = "";
                        packedLen = packed.length();
                        chunkLen = 31;
                        pos = -1;
                    }
                }
                key = 62;
                pos++;
                part = packed.substring(pos, pos + chunkLen);
                stage = 0;
            }
        }
        strings = tmp;
        tableName = strings[17];
        // Six column names; findRecordById uses only the entries at even indexes.
        columns = new String[]{
            strings[5], strings[14], strings[7], strings[15], strings[0], strings[13]
        };
    }

    private static final String tableName;
    private static String[] columns;

    public static void removeAll(ConnectionManager mgr, String sql) {
        // The key column passed here is the same entry that readRecord uses as the first field's
        // key.
        SqlExecutor.deleteWhere(mgr, sql, strings[10], tableName, columns, strings[5]);
    }

    public static boolean hasRows(ConnectionManager mgr, String sql) {
        // The delete runs first, so the existence check afterwards sees the table in its
        // post-delete state.
        SqlExecutor.deleteWhereIn(mgr, sql, strings[10], tableName, columns, new String[]{strings[5]});
        return SqlExecutor.exists(mgr, sql, strings[10], tableName, columns, strings[2]);
    }

    public static boolean insertRecord(
        ConnectionManager mgr,
        String sql,
        ConfigMap record) {
        return SqlExecutor.insert(mgr, sql, tableName, columns, record);
    }

    /**
     * Returns null when the query yields no result set; if reading fails partway, the rows read so
     * far are still returned.
     */
    public static List<ConfigMap> loadRecords(ConnectionManager mgr, String sql, boolean isId) {
        String[] stringTable = ConnectionManager.getStringTable();
        List<ConfigMap> list = null;
        ResultSet rs = SqlExecutor.query(
            mgr, sql, strings[6], strings[16], columns, isId, strings[9]);
        if (rs != null) {
            list = new ArrayList<>();
            try {
                // Without the string table the current row is read before advancing
                if (stringTable == null) {
                    list.add(readRecord(rs));
                }
                while (rs.next()) {
                    list.add(readRecord(rs));
                }
            } catch (Exception ex) {
                Log.Logs.fatal(strings[4] + ex.getMessage());
            }
            // Closed in a separate try so that a read failure does not skip closing the result
            // set.
            try {
                rs.close();
            } catch (Exception ex) {
                Log.Logs.fatal(strings[3] + ex.getMessage());
            }
        }
        return list;
    }

    public static boolean updateItem(
        ConnectionManager mgr,
        String sql,
        CellRef cell) {
        boolean done = true;
        PreparedStatement ps = (PreparedStatement) mgr.getStatement(sql, (Printable) QueryType.UPDATE_DE);
        if (ps == null) {
            return false;
        }
        // The four parameters are bound in the order id, text, node size, id, which must match the
        // placeholders of the UPDATE_DE statement.
        int idx = 1;
        try {
            ps.setInt(idx++, cell.getId());
            ps.setString(idx++, cell.getText());
            FileNode fn = cell.getNode(false);
            // A cell with no node stores a size of 0.
            ps.setInt(idx++, fn != null ? (int) fn.getSize() : 0);
            ps.setInt(idx++, cell.getId());
            ps.executeUpdate();
        } catch (Exception ioe) {
            Log.Logs.fatal(strings[8] + ioe.getMessage());
            done = false;
        }
        return done;
    }

    /**
     * Reads columns 1 to 3 by position as int, string and int. If one of them fails, the partly
     * filled map is returned; the result is null only when rs is null.
     */
    public static ConfigMap readRecord(ResultSet rs) {
        ConfigMap record = null;
        if (rs != null) {
            try {
                record = new ConfigMap();
                record.put(strings[5], Integer.valueOf(rs.getInt(1)));

                record.put((Object) strings[19], (Object) rs.getString(2));
                record.put(strings[2], Integer.valueOf(rs.getInt(3)));
            } catch (Exception ex) {
                Log.Logs.debug(Log.describe(ex));
            }
        }
        return record;
    }

    public static ConfigMap findRecordById(ConnectionManager mgr, String sql, int id) {
        ResultSet rs = null;
        String[] stringTable = ConnectionManager.getStringTable();
        Statement st = mgr.getStatement(sql, (Printable) QueryType.SIMPLE);
        String query = strings[11];
        // With six columns the loop runs three times. When the string table is present, the result
        // is prefix + c0 + sep + c2 + sep + c4, followed by the suffix and the id.
        for (int ix = 0; ix < columns.length / 2; ix++) {
            if (ix == 0) {
                query = query + columns[2 * ix];
                if (stringTable != null) {
                    continue;
                }
            }
            query = query + strings[12] + columns[2 * ix];
        }
        query += strings[18] + id;
        try {
            rs = st.executeQuery(query);
        } catch (Exception ex) {
            Log.Logs.fatal(strings[1] + ex.getMessage());
        }
        if (rs == null) {
            // Returns null only when the query itself failed; with no matching rows the result is
            // an empty ConfigMap.
            return null;
        }
        ConfigMap record = null;
        try {
            record = new ConfigMap();
            // Without the string table the current row is read before advancing
            if (stringTable == null) {
                record = readRecord(rs);
            }
            // If several rows match, the last one read wins.
            while (rs.next()) {
                record = readRecord(rs);
            }
        } catch (Exception ex) {
            Log.Logs.debug(Log.describe(ex));
        }
        return record;
    }

    public static boolean importWorkbook(
        ConnectionManager mgr,
        String sql,
        XSSFWorkbook wb) {
        // Hands the whole workbook to SqlExecutor along with the shared table name and column
        // list.
        return SqlExecutor.importRows(mgr, sql, strings[10], tableName, columns, wb);
    }
}
