package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import app.layer.BuildState;
import geometry.Vector3dExt;

public final class EntryStore implements Marker {
	private static final Comparator<ComicBookInfo> sortComparator;
	private Map<String, ComicBookInfo> entriesByName;
	public static final FileExtension root;

	public List<ComicBookInfo> sortedEntries() {
		List<ComicBookInfo> list = new ArrayList<>(entriesByName.values());
		list.sort(sortComparator);
		return list;
	}

	private boolean modified = false;
	private UUID uuid = null;
	private String prefix = "";
	private String name = "";
	private String label = "";
	private String description = "";
	private String category = "";
	private String value = "";
	private boolean enabled = false;
	private LicenseType kind;
	private boolean active;
	private boolean readOnly;
	private static final String[] strings;

	// Decodes the string table; it is stored in two encoded texts, each with its own mask.
	static {
		String[] decryptedTable = new String[52];
		int decryptedIndex = 0;

		String encryptedText = "";
		int textLength = "".length();
		char segmentLength = '\u0006';
		int segmentStart = -1;
		int mask = 63;
		boolean secondText = false;

		while (true) {
			segmentStart++;
			char[] segmentChars = encryptedText.substring(segmentStart, segmentStart + segmentLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
					case 0:
						key = 73;
						break;
					case 1:
						key = 59;
						break;
					case 2:
						key = 115;
						break;
					case 3:
						key = 127;
						break;
					case 4:
						key = 9;
						break;
					case 5:
						key = 120;
						break;
					default:
						key = 21;
						break;
				}
				segmentChars[i] = (char) (segmentChars[i] ^ (mask ^ key));
				i++;
			} while (i < segmentChars.length);

			decryptedTable[decryptedIndex++] = new String(segmentChars).intern();
			segmentStart += segmentLength;
			if (segmentStart < textLength) {
				segmentLength = encryptedText.charAt(segmentStart);
				continue;
			}

			if (secondText) {
				break;
			}

			encryptedText = "";
			textLength = "".length();
			segmentLength = '\u0006';
			segmentStart = -1;
			mask = 40;
			secondText = true;
		}

		strings = decryptedTable;
		sortComparator = Comparator.comparing(ComicBookInfo::getModified).reversed();
		root = new ExtensionKey(strings[36]);
	}

	private static EntryStore[] createDefaults() {
		EntryStore[] defaults = new EntryStore[15];
		String[] texts = strings;
		defaults[0] = new EntryStore(texts[39], texts[29], texts[19], "", "", false, LicenseType.EDFSTANDARD);
		defaults[1] = new EntryStore(texts[9], texts[28], texts[30], "", "", false, LicenseType.EDFSTANDARD);
		defaults[2] = new EntryStore(texts[8], texts[17], texts[5], "", "", true, LicenseType.EDFAVANCEE);
		defaults[3] = new EntryStore(texts[40], texts[11], texts[37], "", "", false, LicenseType.EDFAVANCEE);
		defaults[4] = new EntryStore(texts[0], texts[6], texts[1], "", "", false, LicenseType.EDFSTANDARD);
		defaults[5] = new EntryStore(texts[43], texts[47], texts[12], "", "", false, LicenseType.EDFSTANDARD);
		defaults[6] = new EntryStore(texts[44], texts[49], texts[46], "", "", false, LicenseType.EDFSTANDARD);
		defaults[7] = new EntryStore(texts[50], texts[22], texts[7], "", "", true, LicenseType.EDFAVANCEE);
		defaults[8] = new EntryStore(texts[45], texts[33], texts[21], "", "", false, LicenseType.EDFAVANCEE);
		defaults[9] = new EntryStore(texts[10], texts[20], texts[13], "", "", false, LicenseType.EDFSTANDARD);
		defaults[10] = new EntryStore(texts[43], texts[47], texts[12], "", "", false, LicenseType.EDFSTANDARD);
		defaults[11] = new EntryStore(texts[44], texts[49], texts[46], "", "", false, LicenseType.EDFSTANDARD);
		defaults[12] = new EntryStore(texts[50], texts[22], texts[7], "", "", true, LicenseType.EDFAVANCEE);
		defaults[13] = new EntryStore(texts[45], texts[33], texts[21], "", "", false, LicenseType.EDFAVANCEE);
		defaults[14] = new EntryStore(texts[10], texts[20], texts[13], "", "", false, LicenseType.EDFSTANDARD);
		return defaults;
	}

	public EntryStore(String prefix, String name) {
		this(prefix, name, name, "", "", "", false, LicenseType.UNDEFINED);
	}

	private EntryStore(String prefix, String label, String description, String category,
			String value, boolean enabled, LicenseType kind) {
		this(prefix, prefix, label, description, category, value, enabled, kind);
	}

	private EntryStore(String prefix, String name, String label, String description,
			String category, String value, boolean enabled, LicenseType kind) {
		setName(name);
		setPrefix(prefix);
		setLabel(label);
		setDescription(description);
		setCategory(category);
		setValue(value);
		setEnabled(enabled);
		setKind(kind);
		uuid = UUID.randomUUID();
		entriesByName = new HashMap<>();
	}

	public void setActive(boolean flag) {
		active = flag;
	}

	public boolean isActive() {
		return active;
	}

	public void setReadOnly(boolean flag) {
		readOnly = flag;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String capEnvironmentDir) {
		prefix = capEnvironmentDir;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = AppEnvironment.normalizeName(value);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String value) {
		category = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String category) {
		value = category;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public LicenseType getKind() {
		return kind;
	}

	public void setKind(LicenseType kind) {
		this.kind = kind;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public String fileNameFor(AppConfig dp) {
		return buildFileName(prefix, dp);
	}

	public static String buildFileName(String value, AppConfig dp) {
		String baseName = AppEnvironment.normalizeName(value);
		return baseName + "" + dp.getKey(true) + strings[34];
	}

	public static boolean fileExists(Path dir, String path, AppConfig dp) {
		File file = dir.resolve(buildFileName(path, dp)).toFile();
		return file.exists();
	}

	public ComicBookInfo findEntry(String dir, ProjectFolder path) {
		return path != null ? lookupEntry(dir, path.getKey(true)) : lookupEntry(dir, "");
	}

	public ComicBookInfo lookupEntry(String value, String path) {
		String upperValue = value.toUpperCase();
		if (!CollectionUtil.isBlank(path)) {
			upperValue = value + "" + path;
		}

		ComicBookInfo result = entriesByName.get(value);
		result = entriesByName.getOrDefault(upperValue, result);
		return result;
	}

	public ComicBookInfo getOrCreateEntry(AppEnvironment environment, ProjectFolder dir) {
		ComicBookInfo entry = findEntry(environment.getEntryName(), dir);
		if (entry == null) {
			String name = environment.getEntryName();
			entry = new ComicBookInfo(name, dir);
			entry.setModified(environment.modifiedFor(dir, true));
			entry.setNumber(environment.numberFor(dir));
			entry.setTitle(name);
			entry.setTitle(environment.titleFor(dir));
			putEntry(entry);
		}

		return entry;
	}

	public ComicBookInfo putEntry(ComicBookInfo entry) {
		entriesByName.put(entry.getFullName().toUpperCase(), entry);
		return entry;
	}

	public void loadFrom(AppEnvironment environment) {
		loadDirectory(environment.getEntryDirectory(), false);
	}

	public void loadDirectory(Path path, boolean flag) {
		String[] names = Vector3dExt.getCachedNames();
		if (CollectionUtil.isEmpty(path)) {
			return;
		}

		File folder = path.toFile();
		List<File> files = FileUtils2.listFiles(folder, root, flag);

		for (File file : files) {
			loadFile(file);
		}
	}

	public void loadFile(File file) {
		loadFileInto(file, null);
	}

	public void loadFileInto(File file, ProjectFolder parent) {
		String[] names = Vector3dExt.getCachedNames();
		List<ComicBookInfo> entries = null;

		try {
			entries = ComicBookInfo.loadAll(file, null);
		} catch (SAXException | IOException | ParserConfigurationException ex) {
			Log.logger.debug(Log.describe(ex));
		}

		if (entries == null) {
			return;
		}

		if (!CollectionUtil.isEmpty(entries)) {
			ComicBookInfo firstEntry = entries.get(0);
			setName(firstEntry.getSeries());
		}

		for (ComicBookInfo entry : entries) {
			entry.setParent(parent);
			putEntry(entry);
		}
	}

	public void exportXml(ProjectFolder dir, boolean flag, String type, Path fileName) {
		String[] names = Vector3dExt.getCachedNames();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			String[] texts = strings;
			Element root = document.createElement(texts[2]);
			document.appendChild(root);
			root.setAttribute(texts[26], VersionInfo2.getVersion());
			root.setAttribute(texts[51], VersionInfo2.getRevision());

			if (flag) {
				for (ComicBookInfo entry : sortedEntries()) {
					appendEntryElement(document, root, entry, "");
				}
			} else {
				ComicBookInfo entry = findEntry(type, dir);
				if (entry != null) {
					appendEntryElement(document, root, entry, "");
				} else if (Log.logger != null) {
					Log.logger.error(texts[15] + dir.getKey(true) + texts[4]);
				} else {
					System.err.println(texts[38] + dir.getKey(true) + texts[32]);
				}
			}

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(texts[23], texts[18]);
			transformer.setOutputProperty(texts[41], "");
			DOMSource source = new DOMSource(document);
			File target = FileLocator.resolve(fileName, fileNameFor(dir));
			StreamResult result = new StreamResult(target);
			transformer.transform(source, result);
		} catch (ParserConfigurationException ex) {
			Log.logger.debug(Log.describe(ex));
		} catch (TransformerException ex) {
			Log.logger.debug(Log.describe(ex));
		}
	}

	private void appendTextElement(Document document, Element parent, String name, String value) {
		Element element = document.createElement(name);
		Text text = document.createTextNode(value);
		element.appendChild(text);
		parent.appendChild(element);
	}

	protected void appendEntryElement(Document document, Element parent, ComicBookInfo entry,
	                                  String format) {
		String[] names = Vector3dExt.getCachedNames();
		String[] texts = strings;
		Element element = document.createElement(texts[14]);
		parent.appendChild(element);
		element.setAttribute(texts[35], entry.getTitle());
		element.setAttribute(texts[3], entry.getFolderKey());
		appendTextElement(document, element, texts[16], getName());
		appendTextElement(document, element, texts[42], entry.getNumber());
		appendTextElement(document, element, texts[25], entry.getFolderPath().toString());
		appendTextElement(document, element, texts[24], String.valueOf(entry.isEnabled()));
		appendTextElement(document, element, texts[48], entry.getRootPath().toString());
		appendTextElement(document, element, texts[31], entry.getFormattedDate());
		if (format == null || format.equals("")) {
			format = AppEnvironment.getInstance().getDefaultFormat();
		}

		appendTextElement(document, element, strings[27], format);
		if (BuildState.getCount() == 0) {
			Vector3dExt.setCachedNames(new String[2]);
		}
	}
}
