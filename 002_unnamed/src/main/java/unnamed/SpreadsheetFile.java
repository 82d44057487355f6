package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * A table read from a spreadsheet: the first sheet of an Excel workbook (.xlsx, .xls) or a text file
 * of separated values (comma, semicolon or tab, whichever the first line uses most). The first row
 * holds the headers, the others the rows. A file that cannot be read gives an empty table.
 */
public class SpreadsheetFile {

	private final List<String> headers;
	private final String[][] rows;
	/** The file the table was read from; null for a table not read from a file. */
	private Path source;

	private SpreadsheetFile(List<String> headers, String[][] rows) {
		this.headers = headers;
		this.rows = rows;
	}

	/** The table in the file; empty when the file cannot be read. */
	public static SpreadsheetFile read(Path path) {
		List<String[]> lines;
		try {
			String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
			// The extension is matched case-insensitively. Anything other than .xlsx or .xls is
			// read as separated text.
			lines = name.endsWith(".xlsx") || name.endsWith(".xls") ? readWorkbook(path) : readText(path);
		} catch (IOException | RuntimeException e) {
			Log.logger.error("Cannot read spreadsheet " + path + ": " + e);
			lines = Collections.emptyList();
		}
		SpreadsheetFile table;
		if (lines.isEmpty()) {
			table = new SpreadsheetFile(new ArrayList<>(), new String[0][]);
		} else {
			List<String> headers = new ArrayList<>();
			for (String h : lines.get(0)) {
				// Only the headers are trimmed; cell texts are kept as read.
				headers.add(h.trim());
			}
			// Rows may differ in length from the headers and from each other.
			table = new SpreadsheetFile(headers, lines.subList(1, lines.size()).toArray(new String[0][]));
		}
		// The source is set even when reading failed, so getSource never tells a failed read
		// apart.
		table.source = path;
		return table;
	}

	/** Same as read. */
	public static SpreadsheetFile fromPath(Path path) {
		return read(path);
	}

	public List<String> getHeaders() {
		return headers;
	}

	/** The rows below the headers, each an array of cell texts. */
	public String[][] getRows() {
		return rows;
	}

	/** The file the table was read from. */
	public Path getSource() {
		return source;
	}

	/** The number of rows below the headers. */
	public int getRowCount() {
		return rows.length;
	}

	/** The values of the first column, one per row (null for an empty value). */
	public List<String> getNames() {
		List<String> names = new ArrayList<>(rows.length);
		for (String[] row : rows) {
			names.add(row.length == 0 || row[0] == null || row[0].isEmpty() ? null : row[0]);
		}
		return names;
	}

	private static List<String[]> readWorkbook(Path path) throws IOException {
		List<String[]> lines = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (InputStream in = Files.newInputStream(path); Workbook wb = WorkbookFactory.create(in)) {
			if (wb.getNumberOfSheets() == 0) {
				return lines;
			}
			Sheet sheet = wb.getSheetAt(0);
			// The row iterator yields only rows that exist in the sheet, so blank rows are
			// skipped.
			for (Row row : sheet) {
				// getLastCellNum is one past the last cell and -1 for a row without cells. Missing
				// cells in between become "".
				int n = Math.max(0, row.getLastCellNum());
				String[] cells = new String[n];
				for (int i = 0; i < n; i++) {
					Cell cell = row.getCell(i);
					cells[i] = cell == null ? "" : formatter.formatCellValue(cell);
				}
				lines.add(cells);
			}
		}
		return lines;
	}

	private static List<String[]> readText(Path path) throws IOException {
		// The text must be UTF-8. Undecodable bytes throw and end up as an empty table.
		List<String> text = Files.readAllLines(path, StandardCharsets.UTF_8);
		List<String[]> lines = new ArrayList<>();
		if (text.isEmpty()) {
			return lines;
		}
		// Only the first line decides the separator. On a tie the earlier of comma, semicolon, tab
		// wins.
		char separator = separatorOf(text.get(0));
		for (String line : text) {
			// Blank lines are skipped, so row indices need not match file lines.
			if (!line.isBlank()) {
				lines.add(split(line, separator));
			}
		}
		return lines;
	}

	private static char separatorOf(String line) {
		char best = ',';
		long bestCount = line.chars().filter(c -> c == ',').count();
		for (char c : new char[] { ';', '\t' }) {
			long count = line.chars().filter(x -> x == c).count();
			if (count > bestCount) {
				best = c;
				bestCount = count;
			}
		}
		return best;
	}

	/** Splits a line at the separator, keeping separators inside double quotes; "" stands for one quote. */
	private static String[] split(String line, char separator) {
		List<String> cells = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				// Inside quotes a doubled quote yields one quote; any other quote only toggles
				// quoting and is dropped. For example, a,"b,c",d gives a | b,c | d.
				if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else {
					quoted = !quoted;
				}
			} else if (c == separator && !quoted) {
				cells.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(c);
			}
		}
		// The last cell is always added, so a trailing separator gives a trailing empty cell.
		cells.add(cell.toString());
		return cells.toArray(new String[0]);
	}
}
