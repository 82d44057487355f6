/*
 * Converts Analysis2 cells to and from PropertyMap records keyed by the shared columnKeys array,
 * and hands those records to QueryHelper and ConnectionManager to update, query, batch-update and
 * export a table. The static initializer must fill the string table and columnKeys before any
 * method runs, since every call passes entries from both. recordOf builds a record by asking
 * formatCell for each column. cellOf reverses it through toLong, toDate, toColor and readMetadata,
 * so each column's text form must match what its parser accepts. loadRecords reads query rows back
 * into cells, and processIdList sends ids to the table in batches.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordExporter {
    private static String[] columnKeys; // Initialized in a static block
    // --- Encrypted String Table (decrypt at runtime) ---
    private static final String[] strings;
    static {
        // Holds up to 50 decoded entries; index counts the chunks decoded so far across both
        // passes.
        String[] buffer = new String[50];
        int index = 0;
        String encrypted = "";
        int length = "".length();
        char chunkLength = '\b';
        int position = -1;
        int seed = 65;
        boolean secondPart = false;
        while (true) {
            // Each chunk starts one past the current position and runs chunkLength chars; the char
            // that follows a chunk gives the next chunk's length.
            char[] chars = encrypted.substring(++position, position + chunkLength).toCharArray();
            // each char is XORed with the seed and a key cycling over seven values
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[i] ^= (char) (seed ^ mask);
            }
            buffer[index++] = new String(chars).intern();
            // Moves past the chunk; while text remains, the char at the new position becomes the
            // next chunk length and decoding continues.
            if ((position += chunkLength) < length) {
                chunkLength = encrypted.charAt(position);
                continue;
            }
            // The loop ends only once the second pass has also run out of text.
            if (secondPart) {
                break;
            }
            // Switches to the second pass with its own starting chunk length and seed, so its
            // chunks use a different mask than the first pass.
            encrypted = "";
            length = "".length();
            chunkLength = '\t';
            position = -1;
            seed = 125;
            secondPart = true;
        }
        strings = buffer;
        // The order of entries here fixes the column order passed to every QueryHelper call.
        // strings[13] and strings[37] each appear twice, so the array holds repeated keys.
        columnKeys = new String[]{
            strings[41],
            strings[3],
            strings[6],
            strings[13],
            strings[42],
            strings[13],
            strings[23],
            strings[24],
            strings[40],
            strings[7],
            strings[26],
            strings[4],
            strings[31],
            strings[2],
            strings[48],
            strings[19],
            strings[17],
            strings[37],
            strings[33],
            strings[39],
            strings[0],
            strings[1],
            strings[21],
            strings[46],
            strings[22],
            strings[37],
        };
    }

    /**
     * Makes one updateColumns call and then eight updateColumn calls, all with the same two table
     * entries and columnKeys. Only the last call's result is returned; the earlier results are not
     * checked.
     */
    public static boolean updateAll(ConnectionManager conn, String table) {
        QueryHelper.updateColumns(conn, table, strings[35], strings[32], columnKeys, new String[]{strings[41]});
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[16]);
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[10]);
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[43]);
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[49]);
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[38]);
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[47]);
        QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[25]);
        return QueryHelper.updateColumn(conn, table, strings[35], strings[32], columnKeys, strings[18]);
    }
    /**
     * A single setColumn call naming strings[41], the same key that starts columnKeys.
     */
    public static void fillColumn(ConnectionManager conn, String table) {
        QueryHelper.setColumn(conn, table, strings[35], strings[32], columnKeys, strings[41]);
    }

    public static boolean updateFromRecord(ConnectionManager conn, String table, PropertyMap rec) {
        return QueryHelper.updateFromMap(conn, table, strings[32], columnKeys, rec);
    }

    /**
     * A null cell returns false without touching the table; otherwise the cell goes through
     * recordOf first.
     */
    public static boolean updateFromCell(ConnectionManager conn, String table, Analysis2 cell) {
        if (cell == null) {
            return false;
        } else {
            return QueryHelper.updateFromMap(conn, table, strings[32], columnKeys, recordOf(cell));
        }
    }

    /** The cell as a record: its value in each record column, as {@link #formatCell} writes it. */
    public static PropertyMap recordOf(Analysis2 cell) {
        PropertyMap rec = new PropertyMap();
        for (String column : columnKeys) {
            String value = formatCell(cell, column);
            // formatCell returns null for columns it does not handle and for every column when the
            // cell has no config, so those keys are left out; a cell without config gives an empty
            // record.
            if (value != null) {
                rec.put(column, value);
            }
        }
        return rec;
    }

    /**
     * The cell a record stands for, the reverse of {@link #recordOf}: its id, name, label, note, dates, order, colour
     * and active flag from the record's columns; columns the record lacks keep the cell's defaults.
     */
    public static Analysis2 cellOf(PropertyMap rec) {
        Analysis2 cell = new Analysis2();
        // A null record still yields a fresh default cell, never null.
        if (rec == null) {
            return cell;
        }
        Long id = toLong(rec.get(strings[41]));
        if (id != null) {
            cell.setId(id);
        }
        if (rec.get(strings[12]) != null) {
            cell.setCode(String.valueOf(rec.get(strings[12])));
        }
        if (rec.get(strings[43]) != null) {
            cell.setLabel(String.valueOf(rec.get(strings[43])), false);
        }
        if (rec.get(strings[10]) != null) {
            cell.setNote(String.valueOf(rec.get(strings[10])));
        }
        java.util.Date date = toDate(rec.get(strings[38]));
        if (date != null) {
            cell.setDate(date);
        }
        java.util.Date altDate = toDate(rec.get(strings[25]));
        if (altDate != null) {
            cell.setAltDate(altDate);
        }
        Long order = toLong(rec.get(strings[49]));
        if (order != null) {
            cell.setOrder(order);
        }
        java.awt.Color color = toColor(rec.get(strings[20]));
        if (color != null) {
            cell.setColor(color);
        }
        // The pairs are merged into the new cell's metadata, which recordOf writes through
        // describeMetadata.
        if (rec.get(strings[47]) != null) {
            readMetadata(String.valueOf(rec.get(strings[47])), cell);
        }
        Long active = toLong(rec.get(strings[28]));
        if (active != null) {
            // Any non-zero value counts as active: "2" gives true and "0" gives false, matching
            // the 1/0 that formatCell writes.
            cell.setActive(active != 0L);
        }
        return cell;
    }

    /** The position of the configuration among the open layers of the current application; -1 when not open. */
    private static int layerIndex(AppConfig cfg) {
        // Without a current application the configuration counts as not open.
        AppContext4 app = AppContext4.getInstance();
        if (app == null) {
            return -1;
        }
        int index = 0;
        for (AppConfig layer : app.getConfigs()) {
            // Matches by identity, not equals, so an equal but separate AppConfig instance is not
            // found.
            if (layer == cfg) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /** The cell's metadata as text: "name=value" pairs sorted by name, ';' between them. */
    public static String describeMetadata(Analysis2 cell) {
        java.util.StringJoiner text = new java.util.StringJoiner(";");
        // Copying into a TreeMap sorts by name, so {b=2, a=1} gives "a=1;b=2". Nothing is escaped,
        // so a ';' inside a name or value splits it into separate pairs when read back.
        new java.util.TreeMap<>(cell.getMetadata()).forEach((name, value) -> text.add(name + "=" + value));
        return text.toString();
    }

    /** Puts the "name=value" pairs written by {@link #describeMetadata} into the cell's metadata. */
    private static void readMetadata(String text, Analysis2 cell) {
        for (String pair : text.split(";")) {
            int at = pair.indexOf('=');
            // Only the first '=' splits a pair, so "k=v=w" stores k with "v=w"; pairs with no '='
            // or an empty name, including the one pair from empty text, are skipped.
            if (at > 0) {
                cell.getMetadata().put(pair.substring(0, at), pair.substring(at + 1));
            }
        }
    }

    /**
     * Numbers are truncated by longValue, so 2.9 gives 2, and Booleans give 1 or 0. Other values
     * are trimmed and parsed, so " 42 " gives 42, while "4.2" or "abc" give null.
     */
    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        try {
            return value == null ? null : Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static java.util.Date toDate(Object value) {
        if (value instanceof java.util.Date) {
            // Returns a new Date instance, so the cell does not share the record's object.
            return new java.util.Date(((java.util.Date) value).getTime());
        }
        try {
            // Text must be in the JDBC timestamp form yyyy-mm-dd hh:mm:ss[.fffffffff], which
            // Timestamp.toString writes in formatCell; anything else gives null.
            return value == null ? null : Timestamp.valueOf(String.valueOf(value).trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The colour written as "r g b" by {@link #formatCell}; null when the text isn't one. */
    private static java.awt.Color toColor(Object value) {
        // Splits on runs of whitespace; parts after the third are ignored.
        String[] parts = value == null ? new String[0] : String.valueOf(value).trim().split("\\s+");
        if (parts.length < 3) {
            return null;
        }
        // A non-numeric part throws NumberFormatException and a component outside 0..255 makes
        // Color throw; both are IllegalArgumentException, so either case gives null. For example,
        // "255 128 0" gives Color(255, 128, 0).
        try {
            return new java.awt.Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static int processIds(ConnectionManager conn, String table, int id, ActionRunner act) {
        return processIdList(conn, table, CollectionUtil.listOf(new Integer[]{id}), act);
    }

    public static int processIdList(ConnectionManager conn, String table, List<Integer> idList, ActionRunner act) {
        if (CollectionUtil.isEmpty(idList)) {
            return 0;
        } else {
            // The id of the record the runner currently holds, or -1 when it has none.
            int currentId = act.getRecord(false) != null ? (int) act.getRecord(false).getId() : -1;
            List<List<String>> batches = new ArrayList();
            List<String> current = new ArrayList();
            batches.add(current);
            int i;
            // The update clause adds each id after the loop body runs, so the size check below
            // sees the batch before that id is added.
            for (Iterator idIterator = idList.iterator(); idIterator.hasNext(); current.add(String.valueOf(i))) {
                i = (Integer) idIterator.next();
                // Runs once for each time the held record's id appears in the list, before any
                // table update.
                if (i == currentId) {
                    act.process((Analysis2) null, true);
                }

                // A new batch starts only when the current one has reached 10001, so batches hold
                // 10001 ids each. For example, 25000 ids split into 10001, 10001 and 4998.
                if (current.size() > 10000) {
                    current = new ArrayList();
                    batches.add(current);
                }
            }

            // i is reused as the running total of the counts updateWhere returns, one call per
            // batch.
            i = 0;
            List batch;
            for (Iterator batchIterator = batches.iterator(); batchIterator.hasNext(); i += ConnectionManager.updateWhere(conn, table, strings[15], batch)) {
                batch = (List) batchIterator.next();
            }

            // Logs the number of ids passed in, which can differ from the total the method
            // returns.
            Log.logger.debug(strings[30] + idList.size() + strings[36]);
            return i;
        }
    }

    private static boolean updateRecordStrict(ConnectionManager conn, String table, PropertyMap rec) {
        // Same shape as updateFromMap, with strings[41] passed as an extra key argument.
        return QueryHelper.updateFieldFromMap(conn, table, strings[32], columnKeys, strings[41], rec);
    }

    public static boolean updateCellValue(ConnectionManager conn, String table, Analysis2 cell) {
        if (cell == null) {
            return false;
        } else {
            // Assertions run only with -ea; with them on, id 1 fails here. assert Boolean.TRUE
            // always passes, so the block below changes nothing, and without -ea id 1 goes on like
            // any other id.
            assert cell.getId() != 1L;

            if (cell.getId() == 1L) {
                assert Boolean.TRUE;
            }
            return updateRecordStrict(conn, table, recordOf(cell));
        }
    }

    public static ResultSet queryRows(ConnectionManager conn, String table, int tabVal, boolean futher) {
        // tabVal is passed typed as ValueType.INT alongside strings[11], the column that
        // formatCell fills with the layer index. futher is passed through unchanged.
        return QueryHelper.queryResultSet(conn, table, strings[35], strings[32], columnKeys, strings[11], tabVal, ValueType.INT, futher, strings[41]);
    }

    public static List<PropertyMap> loadRecords(ConnectionManager conn, String table, int tabVal) {
        AppContext2.getStartupFlags();
        Object all = null;
        boolean instantiate = true;
        ResultSet rows = queryRows(conn, table, tabVal, true);
        // When the query gives no result set, the method returns null, not an empty list.
        if (rows != null) {
            all = new ArrayList();

            try {
                while (rows.next()) {
                    PropertyMap temp = readRecord(rows);
                    Analysis2 cell = cellOf(temp);
                    if (cell.isActive() && instantiate) {
                        Analysis2 activeCell = cell;
                    }

                    // Each entry holds the rebuilt cell under strings[14] and the strings[16]
                    // value, which formatCell fills with the parent id. That value must be an
                    // Integer; a null or another type throws.
                    PropertyMap map = new PropertyMap();
                    map.put(strings[14], cell);
                    map.put(strings[8], (int) (Integer) temp.get(strings[16]));
                    ((List) all).add(map);
                }
            } catch (Exception e) {
                // Any failure while reading stops the loop, and the rows already read are still
                // returned.
                Log.logger.fatal(strings[29] + e.getMessage());
            }

            // Closing runs after reading even when reading failed; a failed close is only logged.
            try {
                rows.close();
            } catch (Exception e) {
                Log.logger.fatal(strings[34] + e.getMessage());
            }
        }

        return (List) all;
    }

    public static PropertyMap readRecord(ResultSet rows) {
        // Reads the current row's values for the columnKeys into a record; the caller advances the
        // cursor.
        return QueryHelper.readRow(rows, columnKeys);
    }

    public static String formatCell(Analysis2 cell, String columnVal) {
        String output = null;
        AppConfig cfg = cell.getConfig();
        // Without a config, every column gives null and an error is logged for each call.
        if (cfg == null) {
            Log.logger.error(strings[44] + cell.getCode() + strings[9]);
            return null;
        } else {
            // Switches on the hash and then confirms with equals, so a different column whose hash
            // happens to match still yields null.
            switch (columnVal.hashCode()) {
                case -1528310836:
                    if (columnVal.equals(strings[38])) {
                        // Needs a non-null date; getDate is used without a check.
                        Timestamp val2 = new Timestamp((cell.getDate()).getTime());
                        output = val2.toString();
                    }
                    break;
                case -909688281:
                    if (columnVal.equals(strings[49])) {
                        output = String.valueOf(cell.getOrder());
                    }
                    break;
                case -757077946:
                    if (columnVal.equals(strings[43])) {
                        output = cell.getLabel();
                        // A null label, code or note becomes "", so the column is still written
                        // rather than left out of the record.
                        if (output == null) {
                            output = "";
                        }
                    }
                    break;
                case 2331:
                    if (columnVal.equals(strings[41])) {
                        output = String.valueOf(cell.getId());
                    }
                    break;
                case 2242268:
                    if (columnVal.equals(strings[11])) {
                        // Writes -1 when the configuration is not among the application's open
                        // layers.
                        output = String.valueOf(layerIndex(cfg));
                    }
                    break;
                case 2388619:
                    if (columnVal.equals(strings[12])) {
                        output = cell.getCode();
                        if (output == null) {
                            output = "";
                        }
                    }
                    break;
                case 64304963:
                    if (columnVal.equals(strings[20])) {
                        // Written as "r g b", the form toColor reads back; Color(255, 128, 0)
                        // gives "255 128 0".
                        output = cell.getColor().getRed() + " " + cell.getColor().getGreen() + " " + cell.getColor().getBlue();
                    }
                    break;
                case 180211188:
                    if (columnVal.equals(strings[10])) {
                        output = cell.getNote();
                        if (output == null) {
                            output = "";
                        }
                    }
                    break;
                case 332622639:
                    if (columnVal.equals(strings[47])) {
                        output = describeMetadata(cell);
                    }
                    break;
                case 663487031:
                    if (columnVal.equals(strings[16])) {
                        // Cells without a parent write 0.
                        output = String.valueOf(cell.getParent() != null ? cell.getParent().getId() : 0L);
                    }
                    break;
                case 1223038284:
                    if (columnVal.equals(strings[25])) {
                        // When no alt date is set, the main date is written in its place.
                        Timestamp val1 = cell.getAltDate() == null ? new Timestamp((cell.getDate()).getTime()) : new Timestamp((cell.getAltDate()).getTime());
                        output = val1.toString();
                    }
                    break;
                case 1485465561:
                    if (columnVal.equals(strings[18])) {
                        output = String.valueOf(cell.getCount());
                    }
                    break;
                case 2086966711:
                    if (columnVal.equals(strings[28])) {
                        // Written as 1 or 0; cellOf treats any non-zero value as active.
                        output = String.valueOf(cell.isActive() ? 1 : 0);
                    }
                    break;
                default:
                    break;
            }

            return output;
        }
    }

    public static boolean saveCells(ConnectionManager conn, String table, List<Analysis2> cells, PropertyMap rec) {
        // A null or empty list returns false before rec is read; past this point rec must be
        // non-null.
        if (cells == null || cells.size() == 0) {
            return false;
        } else {
            // keys and values are parallel arrays in the record's entry order. Values go through
            // String.valueOf, so a null value becomes the text "null".
            String[] keys = new String[rec.size()];
            String[] values = new String[rec.size()];
            int count = 0;

            for (Iterator entryIterator = rec.getEntries().iterator(); entryIterator.hasNext(); ++count) {
                Map.Entry<String, Object> entry = (Map.Entry) entryIterator.next();
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                keys[count] = key;
                values[count] = value;
            }

            // One id per cell, in list order.
            String[] ids = new String[cells.size()];
            count = 0;

            Analysis2 value;
            for (Iterator cellIterator = cells.iterator(); cellIterator.hasNext(); ++count) {
                value = (Analysis2) cellIterator.next();
                ids[count] = String.valueOf(value.getId());
            }

            // Sends the keys, values and ids together in a single updateBatch call with three
            // table entries.
            return QueryHelper.updateBatch(conn, table, strings[45], strings[5], columnKeys, keys, values, strings[27], ids);
        }
    }

    public static boolean saveCell(ConnectionManager conn, String table, Analysis2 cell, PropertyMap rec) {
        // Wraps the single cell in a one-element list so that saveCells does the work.
        List<Analysis2> params = new ArrayList();
        params.add(cell);
        return saveCells(conn, table, params, rec);
    }

    public static boolean writeWorkbook(ConnectionManager conn, String table, XSSFWorkbook wb) {
        // Uses the same two table entries as the update methods, together with columnKeys.
        return QueryHelper.writeSheet(conn, table, strings[35], strings[32], columnKeys, wb);
    }
}
