/*
 * Runs database reads and writes for one table through a shared ConnectionManager. A static
 * initializer first fills a 20-entry string table, then takes the table name and a six-entry
 * column list from it. Most methods pass that table and column list to QueryHelper. updateRecord
 * and findByKey build their own statements, and readRow turns the current ResultSet row into a
 * PropertyMap for findAll and findByKey.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SheetQueries {

	private final static String[] texts;
	private final static String table;
	private static String[] columns;
	static {
		String[] arrayImpl = new String[20];
		int ptrImpl = 0;
		/* Decodes the string table in two passes, each with its own first chunk length and key */
		String scrImpl = "";
		int srcLenImpl = scrImpl.length();
		// The first chunk length is given here; each later chunk's length is the character that
		// follows the previous chunk, which is why chunkIxImpl starts at -1 and is incremented
		// before each read.
		int chunkSizeImpl = 12, chunkIxImpl = -1, xorImpl = 28;
		boolean lastPass = false;
		while (true) {
			chunkIxImpl++;
			char[] chrArr = scrImpl.substring(chunkIxImpl, chunkIxImpl + chunkSizeImpl).toCharArray();
			int ixImpl = 0;
			do {
				int keyImpl;
				// The key cycles through seven characters by position in the chunk, and each
				// character is XORed with that key combined with the pass's xorImpl.
				switch(ixImpl % 7) {
				case 0:
					keyImpl = '[';
					break;
				case 1:
					keyImpl = 'c';
					break;
				case 2:
					keyImpl = 'W';
					break;
				case 3:
					keyImpl = '#';
					break;
				case 4:
					keyImpl = 'i';
					break;
				case 5:
					keyImpl = '\026';
					break;
				default:
					keyImpl = '\b';
					break;
				}
				chrArr[ixImpl] = (char)(chrArr[ixImpl] ^ (xorImpl ^ keyImpl));
				ixImpl++;
			} while (ixImpl < chrArr.length);
			String wordImpl = new String(chrArr).intern();
			arrayImpl[ptrImpl++] = wordImpl;
			// After this addition chunkIxImpl points at the next length character, so the next
			// loop's increment skips past it.
			if ((chunkIxImpl += chunkSizeImpl) < srcLenImpl) {
				chunkSizeImpl = scrImpl.charAt(chunkIxImpl);
				continue;
			}
			// The second pass repeats the same scheme on another source with a first chunk of 7
			// and xorImpl 18, and new entries go after the first pass's entries.
			if (lastPass) break;
			lastPass = true;
			scrImpl = "";
			srcLenImpl = scrImpl.length();
			chunkSizeImpl = 7;
			chunkIxImpl = -1;
			xorImpl = 18;
		}
		texts = arrayImpl;
		table = texts[6];
		// Columns are listed in pairs, and findByKey selects only the even positions 0, 2 and 4.
		columns = new String[] { texts[2], texts[4], texts[17], texts[13], texts[7], texts[3] };
	}

	public static void removeAll(ConnectionManager con, String id) {
		QueryHelper.deleteAll(con, id, SheetQueries.texts[16], table, SheetQueries.columns, SheetQueries.texts[2]);
	}

	public static boolean exists(ConnectionManager con, String id) {
		// Calls deleteAll with the key column wrapped in a one-element array before checking
		// whether a match exists.
		QueryHelper.deleteAll(con, id, SheetQueries.texts[16], SheetQueries.table, SheetQueries.columns, new String[] {SheetQueries.texts[2]});
		return QueryHelper.exists(con, id, SheetQueries.texts[16], SheetQueries.table, SheetQueries.columns, SheetQueries.texts[7]);
	}

	public static boolean save(ConnectionManager conn, String id, PropertyMap data) {
		return QueryHelper.save(conn, id, SheetQueries.table, SheetQueries.columns, data);
	}

	public static List<PropertyMap> findAll(ConnectionManager conn, String id, boolean simple) {
		ResultSet rs = QueryHelper.query(conn, id, SheetQueries.texts[16], SheetQueries.table, SheetQueries.columns, simple, SheetQueries.texts[2]);
		// Returns null when the query fails; on a read error, the rows collected so far are
		// returned, and the ResultSet is closed in either case.
		if (rs == null) return null;
		List<PropertyMap> data = new ArrayList<>();
		try {
			while (rs.next()) data.add(SheetQueries.readRow(rs));
		} catch (Exception ex) {
			Log.logger.fatal(SheetQueries.texts[9] + ex.getMessage());
		}
		try {
			rs.close();
		} catch (Exception ex) {
			Log.logger.fatal(SheetQueries.texts[8] + ex.getMessage());
		}
		return data;
	}

	public static boolean updateRecord(ConnectionManager conn, String id, Clock clock) {
		PreparedStatement updateStmt = (PreparedStatement)conn.getStatement(id, QueryType.UPDATE_DE);
		if (updateStmt == null) return false;
		else {
			PreparedStatement ps = updateStmt;
			boolean success = true;
			try {
				int colNo = 1;
				ps.setInt(colNo++, clock.getId());
				ps.setString(colNo++, clock.getLabel());
				// Uses 0 when the clock has no analysis; the int cast drops any part of the count
				// that does not fit.
				int count = 0;
				Analysis2 analysisData = clock.getAnalysis(false);
				if (analysisData != null) count = (int)analysisData.getCount();
				ps.setInt(colNo++, count);
				// The id is bound a second time because the last placeholder is the WHERE
				// condition; returns false if the statement is missing or any step throws.
				ps.setInt(colNo++, clock.getId());  // WHERE argument
				ps.executeUpdate();
			} catch (Exception ex) {
				Log.logger.fatal(SheetQueries.texts[15] + ex.getMessage());
				success = false;
			}
			return success;
		} // statement is not null
	}

	public static PropertyMap readRow(ResultSet rs) {
		if (rs == null) return null; 
		PropertyMap ret = null;
		// The map exists before any column is read, so an error partway through returns a partly
		// filled map rather than null.
		try {
			ret = new PropertyMap();
			ret.put(SheetQueries.texts[10], rs.getInt(1));
			ret.put((Object) SheetQueries.texts[1], (Object) rs.getString(2));
			ret.put(SheetQueries.texts[12], rs.getInt(3));
		} catch (Exception ex) { // Stop retrieving data when exception is encountered.
			Log.logger.debug(Log.describe(ex));
		}
		return ret;
	}

	public static PropertyMap findByKey(ConnectionManager conn, String id, int key) {
		String sql = SheetQueries.texts[18];
		Statement stmt = conn.getStatement(id, QueryType.SIMPLE);
		ResultSet rs = null;
		// With six columns this runs three times, appending columns[0], columns[2] and columns[4]
		// with texts[11] between them.
		for (int colIx = 0; colIx < SheetQueries.columns.length / 2; colIx++) {
			if (colIx == 0) sql = sql + SheetQueries.columns[2 * colIx];
			else sql = sql + texts[11] + SheetQueries.columns[2 * colIx];
		}
		// The key is concatenated into the SQL text, not bound as a parameter.
		sql = sql + texts[5] + key;
		try {
			rs = stmt.executeQuery(sql);
		} catch (Exception ex) {
			Log.logger.fatal(SheetQueries.texts[19] + ex.getMessage());
		}
		if (rs == null) return null;
		PropertyMap ret = null;
		// When several rows match, only the last one is kept, and no match leaves an empty
		// PropertyMap.
		try {
			ret = new PropertyMap();
			while (rs.next()) {
				ret = SheetQueries.readRow(rs);
			}
		} catch (Exception ex) { // Stop retrieving data when exception is encountered.
			Log.logger.debug(Log.describe(ex));
		}
		return ret;
	}

	public static boolean importWorkbook(ConnectionManager conn, String id, XSSFWorkbook book) {
		// Passes texts[0] and texts[14] instead of the table field, along with the shared column
		// list.
		return QueryHelper.importWorkbook(conn, id, SheetQueries.texts[0], SheetQueries.texts[14], SheetQueries.columns, book);
	}
}
