/*
 * Reads and writes rows of one record table through SqlExecutor and ConnectionManager. A static
 * block first fills a string table, and every literal the methods pass on or log is taken from it
 * by index. The table and the column array must therefore be built before any method runs.
 * loadRows turns queried rows into FileNode objects, formatField renders one FileNode property as
 * text, and updateRecords writes a column map to the rows chosen by node ids.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DbRecords
{

    /**
     * Column list in the order SqlExecutor receives it, assigned once in the static block; used
     * directly or through a helper by every method except countIds, countIdList and formatField.
     */
    private static String[] records_col_names;

    /**
     * Every literal below is looked up here by a fixed index, so reordering the table changes
     * which text each call receives.
     */
    private static final String[] strings;

    // Decodes the string table used by this class, then builds the column name list from it.
    static
    {
        // Fixed at 50 slots, one per decoded chunk; indices up to 49 are read below, so fewer
        // chunks would leave some of them null.
        String[] decoded = new String[50];
        int count = 0;
        String data = "";
        int data_len = "".length();
        int chunk_len = 24;
        int pos = -1;
        int key = 99;
        boolean last_part = false;
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunk_len).toCharArray();
            int i = 0;
            do
            {
                int mask;
                // Mask cycles every 7 characters by position in the chunk: position 8 gives 8 % 7
                // = 1, mask 31, so that character is XORed with key ^ 31.
                switch (i % 7)
                {
                    case 0:
                        mask = 8;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 90;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            // Move past this chunk; if data remains, the char there gives the next chunk's length,
            // and the pos++ at the loop top steps over it.
            if ((pos += chunk_len) < data_len)
            {
                chunk_len = data.charAt(pos);
                continue;
            }
            // Two passes: when the first block runs out, the second is decoded with its own key
            // and starting chunk length, and its chunks keep filling the same array after the
            // first pass's entries.
            if (last_part)
            {
                break;
            }
            data = "";
            data_len = "".length();
            chunk_len = 12;
            pos = -1;
            key = 16;
            last_part = true;
        }
        strings = decoded;

        // 26 entries picked by index; their order fixes the column positions seen by every
        // SqlExecutor call here and by readRow.
        records_col_names = new String[]{strings[47], strings[41], strings[40], strings[42], strings[19], strings[42], strings[14],
                                         strings[30], strings[2], strings[28], strings[5], strings[4], strings[10], strings[31],
                                         strings[29], strings[48], strings[27], strings[45], strings[34], strings[3], strings[39],
                                         strings[7], strings[20], strings[12], strings[25], strings[45]};
    }

    /**
     * Runs one execute and eight executeWhere calls on the same table; &= does not short-circuit,
     * so every call runs even after one fails, and the result is true only when all nine return
     * true.
     */
    public static boolean verifyAll(ConnectionManager conn, String tblname)
    {
        boolean isok = SqlExecutor.execute(conn, tblname, strings[6], strings[23], records_col_names, new String[]{strings[47]});

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[5]);

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[10]);
        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[29]);

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[27]);

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[34]);

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[39]);

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[20]);

        isok &= SqlExecutor.executeWhere(conn, tblname, strings[6], strings[23], records_col_names, strings[25]);

        return isok;
    }

    /**
     * Passes strings[47] as a single String rather than an array as verifyAll does, which selects
     * a different SqlExecutor overload; the boolean outcome is dropped.
     */
    public static void clearFlag(ConnectionManager conn, String tblname)
    {
        SqlExecutor.execute(conn, tblname, strings[6], strings[23], records_col_names, strings[47]);
    }

    public static boolean verifyWith(ConnectionManager conn, String tblname,
                                     ConfigMap obj)
    {
        return SqlExecutor.execute(conn, tblname, strings[23], records_col_names, obj);
    }

    /**
     * A null node yields false with no database call; otherwise the node's config map goes to
     * SqlExecutor with strings[15].
     */
    public static boolean verifyRecord(ConnectionManager conn, String tblname,
                                       FileNode node)
    {
        boolean ret = false;
        if (node != null)
        {
            ret = SqlExecutor.execute(conn, tblname, strings[15], records_col_names, node.getConfig());
        }

        return ret;
    }

    /**
     * Wraps one id in a list so that countIdList's batching and node clearing apply unchanged.
     */
    public static int countIds(ConnectionManager conn, String db_tblname, int idx, CellRef node)
    {
        List<Integer> idxs = CollectionUtil.listOf(Integer.valueOf(idx));

        return countIdList(conn, db_tblname, idxs, node);
    }

    /**
     * Sums the counts ConnectionManager.updateWhere returns over batches of ids, and returns 0
     * with no call when the list is empty. src must be non-null for a non-empty list because its
     * node is read first; an absent node counts as id -1, and any id equal to the node's id makes
     * setNode(null, true) clear it.
     */
    public static int countIdList(ConnectionManager conn, String db_tblname, List<Integer> idxs, CellRef src)
    {
        int cnt = 0;
        if (! CollectionUtil.isEmpty(idxs))
        {
            int cur_idx;
            if (src.getNode(false) == null)
            {
                cur_idx = -1;
            }
            else
            {
                cur_idx = ((int) src.getNode(false).getId());
            }

            List<List<String>> str_lists = new ArrayList<>();
            List<String> idx_strs = new ArrayList<>();
            str_lists.add(idx_strs);

            for (Integer idx : idxs)
            {
                if (idx.intValue() == cur_idx)
                {
                    src.setNode(null, true);
                }

                // A batch is replaced once it already holds more than 10000 entries, so a batch
                // holds up to 10001 ids: 25000 ids become batches of 10001, 10001 and 4998, each
                // sent in its own call.
                if (idx_strs.size() > 10000)
                {
                    idx_strs = new ArrayList<>();
                    str_lists.add(idx_strs);
                }
                idx_strs.add(String.valueOf(idx));
            }

            for (List<String> idx_vals : str_lists)
            {
                cnt += ConnectionManager.updateWhere(conn, db_tblname, strings[13], idx_vals);
            }

            // Logs the requested id count, not cnt.
            Log.Logs.debug(strings[33] + idxs.size() + strings[18]);
        }

        return cnt;
    }

    /**
     * Like verifyWith but also passes strings[47]; reached only through checkRecord.
     */
    private static boolean checkWith(ConnectionManager conn, String tblname,
                                     ConfigMap obj)
    {
        return SqlExecutor.execute(conn, tblname, strings[23], records_col_names, strings[47], obj);
    }

    public static boolean checkRecord(ConnectionManager conn, String tblname,
                                      FileNode file_node)
    {
        boolean ret = false;
        if (file_node != null)
        {
            // Fires only when assertions are enabled; otherwise a node with id 1 goes on to
            // checkWith like any other.
            assert file_node.getId() != 1L;
            if (file_node.getId() == 1L)
            {
            }
            if (file_node.getId() == 1L)
            {
                assert Boolean.TRUE;
            }
            ret = checkWith(conn, tblname, file_node.getConfig());
        }
        return ret;
    }

    /**
     * Selects rows whose column strings[40] equals idx, bound as an INT; include_flags and
     * strings[47] are handed to SqlExecutor.query. The caller owns the returned ResultSet and must
     * close it, as loadRows does.
     */
    public static ResultSet queryRows(ConnectionManager conn, String tblname, int idx, boolean include_flags)
    {
        ResultSet ret = SqlExecutor.query(conn, tblname, strings[6], strings[23],
                                          records_col_names, strings[40], Integer.valueOf(idx), SqlValueType.INT,
                                          include_flags, strings[47]);

        return ret;
    }

    /**
     * Returns null when no ResultSet comes back, otherwise a possibly empty list with one
     * ConfigMap per row, holding the FileNode under strings[9] and the Integer from column
     * strings[5] under strings[37].
     */
    public static List<ConfigMap> loadRows(ConnectionManager conn, String tblname,
                                           int idx)
    {
        List<ConfigMap> ret = null;
        App.init();
        ResultSet rs = queryRows(conn, tblname, idx, true);
        if (rs != null)
        {
            ret = new ArrayList<>();
            try
            {
                while (rs.next())
                {
                    ConfigMap data = readRow(rs);
                    FileNode file_node = FileNode.fromMap(data);

                    if (file_node.isFlagged())
                    {
                        FileNode flagged_node = file_node;
                    }

                    ConfigMap rec = new ConfigMap();
                    rec.put(strings[9], file_node);
                    // The cast needs column strings[5] to hold a non-null Integer; otherwise the
                    // exception ends the loop, is logged as fatal, and the rows read so far are
                    // still returned.
                    rec.put(strings[37], Integer.valueOf(((Integer) data.get(strings[5])).intValue()));

                    ret.add(rec);
                }
            }
            catch (Exception ex)
            {
                Log.Logs.fatal(strings[0] + ex.getMessage());
            }
            // A separate try closes the ResultSet even after a read failure, and a close failure
            // is only logged.
            try
            {
                rs.close();
            }
            catch (Exception ex)
            {
                Log.Logs.fatal(strings[24] + ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Maps the current row by records_col_names, so rs must already be positioned with next().
     */
    public static ConfigMap readRow(ResultSet rs)
    {
        return SqlExecutor.mapRow(rs, records_col_names);
    }

    /**
     * Returns null, after logging, when no projector is found for the node, and also when colname
     * matches none of the branches below.
     */
    public static String formatField(FileNode node, String colname)
    {
        String ret_str = null;
        Projector3 proj = App.findProjector(node);
        if (proj == null)
        {
            Log.Logs.error(strings[49] + node.getName() + strings[32]);
            return null;
        }
        // hashCode picks a branch cheaply, and each branch still checks equals, so a different
        // name with the same hash falls through and returns null.
        switch (colname.hashCode())
        {
            case -1528310836:
                if (colname.equals(strings[35]))
                {
                    // Timestamp.toString gives the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff;
                    // getCreatedDate must be non-null here.
                    ret_str = new Timestamp(node.getCreatedDate().getTime()).toString();
                }
                break;
            case -909688281:
                if (colname.equals(strings[16]))
                {
                    ret_str = String.valueOf(node.getPriority());
                }
                break;
            case -757077946:
                if (colname.equals(strings[38]))
                {
                    ret_str = node.getLabel();
                    // Null text becomes an empty string, so a known column never yields null; only
                    // an unknown name or a missing projector does.
                    if (ret_str == null)
                    {
                        ret_str = "";
                    }
                }
                break;
            case 2331:
                if (colname.equals(strings[43]))
                {
                    ret_str = String.valueOf(node.getId());
                }
                break;
            case 2242268:
                if (colname.equals(strings[21]))
                {
                    ret_str = String.valueOf(App.init().getProjectorIndex(proj));
                }
                break;
            case 2388619:
                if (colname.equals(strings[44]))
                {
                    ret_str = node.getName();
                    if (ret_str == null)
                    {
                        ret_str = "";
                    }
                }
                break;
            case 64304963:
                if (colname.equals(strings[1]))
                {
                    // Components joined by single spaces: red 255, green 128, blue 0 gives "255
                    // 128 0".
                    ret_str = String.valueOf(node.getColor().getRed()) + " " + node.getColor().getGreen() + " " + node.getColor().getBlue();
                }
                break;
            case 180211188:
                if (colname.equals(strings[22]))
                {
                    ret_str = node.getDescription();
                    if (ret_str == null)
                    {
                        ret_str = "";
                    }
                }
                break;
            case 332622639:
                if (colname.equals(strings[8]))
                {
                    ret_str = node.getStyle().describe();
                }
                break;
            case 663487031:
                if (colname.equals(strings[46]))
                {
                    // Parent id, or 0 for a node without a parent.
                    ret_str = String.valueOf((node.getParent() != null) ? node.getParent().getId() : 0L);
                }
                break;
            case 1223038284:
                if (colname.equals(strings[26]))
                {
                    Timestamp ts;
                    // Falls back to the created date when getModifiedDate returns null.
                    if (node.getModifiedDate() == null) {
                        ts = new Timestamp(node.getCreatedDate().getTime());
                    }
                    else {
                        ts = new Timestamp(node.getModifiedDate().getTime());
                    }
                    ret_str = ts.toString();
                }
                break;
            case 1485465561:
                if (colname.equals(strings[17]))
                {
                    ret_str = String.valueOf(node.getLevel());
                }
                break;
            case 2086966711:
                if (colname.equals(strings[11]))
                {
                    ret_str = String.valueOf(node.isFlagged() ? 1 : 0);
                }
                break;
            default:
                break;
        }
        return ret_str;
    }

    /**
     * Returns false without touching the database when nodes is null or empty; otherwise newdata
     * must be non-null. Keys and values fill two parallel arrays in entries() order through
     * String.valueOf, so a null value becomes the text "null".
     */
    public static boolean updateRecords(ConnectionManager conn, String tblname, List<FileNode> nodes, ConfigMap newdata)
    {
        int i = 0;
        if (nodes == null || nodes.size() == 0)
        {
            return false;
        }
        String[] colnames = new String[newdata.size()];
        String[] colvals = new String[newdata.size()];
        for (Map.Entry<Object, Object> set : newdata.entries())
        {
            String key = String.valueOf(set.getKey());
            String val = String.valueOf(set.getValue());
            colnames[i] = key;
            colvals[i] = val;
            i++;
        }

        // One id string per node, in list order, naming the rows to update.
        String[] id_vals = new String[nodes.size()];
        int pos = 0;
        for (FileNode node : nodes)
        {
            id_vals[pos] = String.valueOf(node.getId());
            pos++;
        }

        boolean ret = SqlExecutor.execute(conn, tblname, strings[6], strings[23], records_col_names, colnames, colvals, strings[47], id_vals);

        return ret;
    }

    public static boolean updateRecord(ConnectionManager conn, String tblname, FileNode node,
                                       ConfigMap updates)
    {
        // Wraps one node so updateRecords handles it; the node must be non-null since its id is
        // read there.
        List<FileNode> node_list = new ArrayList<>();
        node_list.add(node);

        return updateRecords(conn, tblname, node_list, updates);
    }

    public static boolean writeWorkbook(ConnectionManager conn, String tblname,
                                        XSSFWorkbook book)
    {
        // Hands the whole workbook and the column list to SqlExecutor together with strings[36].
        return SqlExecutor.execute(conn, tblname, strings[36], strings[23], records_col_names, book);
    }
}
