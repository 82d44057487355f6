package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import geometry.Point3dExt;

import java.net.URI;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RecordImporter extends PathDialog {

	@Nullable private Geometry2 project;
	@NonNull private PropertyKey logPage;
	@NonNull private FileSystemHandle log;
	private StringBuilder report;

	public static String[] expectedHeaders;
	public static String[] legacyHeaders;
	public static final NumberFormat numberFormat;

	private PropertyKey[] pages = {
			Bindable.create(PropertyType.PATH, STRINGS[12], PathDialog::getPath, PathDialog::setPath, item -> AccessLevel.ENABLED),
			Bindable.create(PropertyType.STRING_LOG, STRINGS[41], PathDialog::getName, RecordImporter::setName, item -> AccessLevel.ENABLED),
	};

	private static String reportTitle;
	private static String startMessage;
	private static String entryPrefix;
	private static String mismatchTitle;
	private static String successValue;
	private static String mismatchMessage;
	private static String errorTitle;
	private static String emptyMessage;
	private static String countMessage;
	private static String summaryPrefix;
	private static final String[] STRINGS;

	// Decodes the class's string table.
	static {
		String[] table = new String[49];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = '&';
		int index = -1;
		while (true) {
			index++;
			table[count++] = decodeChunk(encoded.substring(index, index + chunkLength), 13);
			if ((index += chunkLength) >= encodedLength) {
				break;
			}
			chunkLength = encoded.charAt(index);
		}
		encoded = "";
		encodedLength = encoded.length();
		chunkLength = '\u0006';
		index = -1;
		while (true) {
			index++;
			table[count++] = decodeChunk(encoded.substring(index, index + chunkLength), 2);
			if ((index += chunkLength) >= encodedLength) {
				break;
			}
			chunkLength = encoded.charAt(index);
		}
		STRINGS = table;

		expectedHeaders = new String[]{
			STRINGS[25],
			STRINGS[3],
			"",
			"",
			"",
			STRINGS[38],
			STRINGS[14],
			STRINGS[11]
		};
		legacyHeaders = new String[]{STRINGS[18], STRINGS[42], STRINGS[7], STRINGS[30], STRINGS[4], STRINGS[45], STRINGS[47],
				STRINGS[36], STRINGS[32], STRINGS[40], STRINGS[1], STRINGS[43], STRINGS[39], STRINGS[9], STRINGS[26],
				STRINGS[46], STRINGS[21], STRINGS[2], STRINGS[23], STRINGS[6], STRINGS[15]};
		numberFormat = NumberFormat.getInstance(Locale.US);
		reportTitle = STRINGS[22];
		startMessage = STRINGS[19];
		entryPrefix = STRINGS[10];
		mismatchTitle = STRINGS[0];
		successValue = STRINGS[27];
		mismatchMessage = STRINGS[37];
		errorTitle = STRINGS[24];
		emptyMessage = STRINGS[16];
		countMessage = STRINGS[44];
		summaryPrefix = STRINGS[35];
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public RecordImporter() {
		this(null, null);
	}

	public RecordImporter(@Nullable Geometry2 ct, @Nullable FileSystemHandle log) {
		super();
		this.project = ct;
		report = new StringBuilder();
		logPage = pages[1];
		this.log = log != null ? log : new FileSystemHandle();
	}

	private void parseAll(Geometry2 context, String[][] data, List<InitialSelection> rows) throws ParseException {
		for (String[] row : data) {
			InitialSelection processed = parseRow(context, row);
			if (processed != null) {
				rows.add(processed);
			}
		}
	}

	private void applyStructure(Geometry2 context, List<InitialSelection> records) {
		Document2 currentDocument = AppContext3.getInstance().getStructureModel().getCurrentDocument();
		AppState appState = currentDocument != null ? currentDocument.getRoot() : null;
		for (InitialSelection sel : records) {
			String path = (String) sel.getProperty(STRINGS[28]);
			String[] sanitizedPath = CollectionUtil.isBlank(path) ? new String[0] : path.split("");

			AppState file = appState != null ? appState.resolve(sanitizedPath, true, true, true, true) : null;
			sel.clearProperty(STRINGS[31], false);
			sel.setOwner(resolveOwner(appState, file), (String) null);
		}

		if (appState != null) {
			appState.getEvents().fire(ChangeType.STRUCTURE_MODIFIED, appState, false, null);
		}
	}

	@Nullable
	private Document2 resolveOwner(@Nullable AppState appState, @Nullable AppState node) {
		return appState == null ? null : node != null ? node.getDocument() : appState.getDocument();
	}

	private InitialSelection parseRow(Geometry2 context, final String[] row) throws ParseException {
		Point3dExt point;
		String ask = "";

		String path = "";
		StringBuilder format = new StringBuilder();

		String tag = "";
		String link = "";

		double x = 0, y = 0, z = 0;
		if (row.length == 8) {
			String[] cld = row[0].trim().split("");
			ask = cld[cld.length - 1];
			path = row[1].trim();
			x = toDouble(row[2].trim());
			y = toDouble(row[3].trim());
			z = toDouble(row[4].trim());
			tag = row[5].trim();
			link = row[6].trim();
			format.append(row[7].trim());
		} else if (row.length == 21) {
			ask = row[0].trim();
			path = row[2].trim();
			format.append(row[16].trim());
			link = row[17].trim();
			x = toDouble(row[3].trim());
			y = toDouble(row[4].trim());
			z = toDouble(row[5].trim());
			tag = row[19].trim();
		} else {
			appendErrorReport(row);
			return null;
		}

		InitialSelection rec;
		if (context != null) {
			point = context.toPoint(x, y, z, true);
			rec = new InitialSelection(AppContext3.getInstance(), context);
		} else {
			point = new Point3dExt(x, y, z);
			rec = new InitialSelection();
		}

		Date d = new Date();
		rec.setCreated(d);
		rec.setModified(d);
		rec.setLabel(ask, false);
		rec.setPosition(point, null, false);
		rec.setDescription(format.toString(), false, false);
		rec.setLink(new Desktop2(link, URI.class), false);
		rec.setTag(tag, false, true);
		rec.setProperty(STRINGS[31], (Object) path, false);
		return rec;
	}

	public InitialSelection parseDetachedRow(String[] row) throws ParseException {
		return parseRow((Geometry2) null, row);
	}

	private void appendErrorReport(final String[] row) {
		String conc = String.join("", row);

		StringBuilder str = new StringBuilder("\n");
		str.append(Messages.format(entryPrefix, new Object[0])).append(row[0].trim()).append("\n");
		str.append(Messages.format(summaryPrefix, new Object[0])).append("\n")
					.append(conc).append("\n");

		report.append(str);
	}

	private double toDouble(@Nullable String from) {
		return FloatParser.parse(from, Double.valueOf(0.0)).doubleValue();
	}

	@Override
	public boolean setName(String name) {
		String old = this.name;
		super.setName(name);
		notify(logPage, old);
		return true;
	}

	private boolean importFile() {
		Path path = getPath();
		ExportUtil utl = ExportUtil.read(path);

		log.addEntry(Messages.format(startMessage, new Object[0]), path.toString());
		List<InitialSelection> imported = new ArrayList<>();
		if (isEmptyFile(utl)) {
			return false;
		}
		String[][] data = utl.getRows().toArray(String[][]::new);

		List<String> header = utl.getHeader();
		if (!validateHeaders(header, expectedHeaders, legacyHeaders, log)) {
			return false;
		}

		try {
			parseAll(project, data, imported);
		} catch (ParseException ex) {
			log.addEntry(Messages.format(errorTitle, new Object[0]), ex.toString());
			ex.printStackTrace();
		}
		if (!imported.isEmpty()) {
			applyStructure(project, imported);
		}

		log.addEntry(Messages.format(countMessage, new Object[0]), Integer.toString(imported.size()));

		if (!CollectionUtil.isEmpty(report)) {
			log.addEntry(Messages.format(reportTitle, new Object[0]), report.toString());
			log.addEntry(Messages.format(mismatchTitle, new Object[0]), Messages.format(successValue, new Object[0]));
		}

		return true;
	}

	public boolean validateHeaders(List<String> header, String[] expectedHeaders, String[] legacyHeaders,
																 FileSystemHandle log1) {
		if (header.size() == RecordImporter.expectedHeaders.length) {
			return checkValues(header, expectedHeaders, log1);
		} else if (header.size() == RecordImporter.legacyHeaders.length) {
			String[] mapped = new String[legacyHeaders.length];
			for (int i = 0; i < legacyHeaders.length; i++) {

				if (header.contains(legacyHeaders[i])) {
					mapped[i] = header.get(i);
				}
			}
			return checkValues(Arrays.asList(mapped), legacyHeaders, log1);
		} else {
			log1.addEntry(Messages.format(mismatchTitle, new Object[0]), Messages.format(successValue, new Object[0]));
			return false;
		}
	}

	private boolean checkValues(List<String> header, String[] expectedHeaders, FileSystemHandle log1) {
		boolean match = true;
		for (int i = 0; i < expectedHeaders.length; i++) {
			if (!CollectionUtil.areEqual(header.get(i), expectedHeaders[i], true)) {
				log1.addEntry(Messages.format(mismatchMessage, new Object[0]), expectedHeaders[i]);
				match = false;
			}
		}
		if (!match) {
			log1.addEntry(Messages.format(mismatchTitle, new Object[0]), Messages.format(successValue, new Object[0]));
		}
		return match;
	}

	private boolean isEmptyFile(ExportUtil utl) {
		boolean empty = CollectionUtil.isEmptyTable(utl.getRows());
		if (empty) {
			log.addEntry(Messages.format(errorTitle, new Object[0]), Messages.format(emptyMessage, new Object[0]));
		}
		return empty;
	}

	@Override
	protected boolean isValid() {
		log.clear();
		boolean ok = importFile();
		reportSummary();
		return ok;
	}

	private void reportSummary() {
		Messages t = new Messages(STRINGS[48]);
		Messages l = new Messages(STRINGS[29]);
		AppContext3.getInstance().showReport(t, l, log.dump());
	}

	@Override
	protected void reloadFile() {
		Path path = getPath();
		List<Messages> report = new ArrayList<>();
		if (isOkEnabled()) {
			report.add(new Messages(STRINGS[20]));
		} else {
			if (!hasExistingFile()) {
				report.add(new Messages(STRINGS[34], path));
			} else if (!FileFormat.TABLE.isSupported(path)) {
				report.add(new Messages(STRINGS[17], path));
			}
			report.add(new Messages(STRINGS[8]));
		}

		String error = report.stream().map(Messages::toString).collect(Collectors.joining("\n"));
		setName(error);
	}

	@Override
	public Stream<PropertyKey> keys() {
		return Stream.of(pages);
	}

	@Override
	public String getDescription() {
		return STRINGS[33];
	}

	@Override
	protected String getTitleKey() {
		return STRINGS[5];
	}

	@Override
	protected String getStoreKey() {
		return STRINGS[13];
	}

}
