package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A Comic book's settings
 */
public class ComicBookInfo {
	public static final String defaultName;
	private static final String dateFormat;
	private static final Date defaultDate;
	private static final String[] strings;

	protected File file = null;
	private ProjectFolder parent = null;
	protected String title = "";
	protected String folderName = "";
	protected String series = null;
	protected String number = "";
	protected Path folderPath = FileUtils2.DEFAULT_PATH;
	protected boolean enabled = true;
	protected Path rootPath = FileUtils2.DEFAULT_PATH;
	protected Date modified = null;
	protected String notes = "";
	protected String publisher = null;
	protected String group = null;
	protected String colorist = null;
	protected String letterer = null;
	protected String coverArtist = null;
	protected String customPath = null;

	/* getters & setters */

	public String getSeries() {
		return this.series;
	}

	public String resolveFolderName() {
		if (this.parent != null) {
			return this.parent.getFolderName();
		}
		if (!CollectionUtil.isEmptyPath(this.rootPath)) {
			return FileUtils2.getFolderName(this.rootPath);
		}
		if (this.folderPath == null) {
			Log.LOGGER.warn(ComicBookInfo.strings[31]);
			return ComicBookInfo.strings[28];
		}
		Path parentName = this.folderPath.getParent().getFileName();
		if (parentName != null && this.series != null && parentName.endsWith(this.series)) {
			parentName = parentName.getParent();
		}
		if (parentName != null && parentName.endsWith(ComicBookInfo.strings[21])) {
			parentName = parentName.getParent();
		}
		if (parentName == null) {
			Log.LOGGER.warn(ComicBookInfo.strings[3] + this.folderPath);
			return ComicBookInfo.strings[33];
		}
		return parentName.toString();
	}

	@Override
	public String toString() {
		return "" + this.getRootPath().getRoot() + ComicBookInfo.strings[25] + this.resolveFolderName();
	}

	public String getFullName() {
		return this.title + "" + this.getFolderKey();
	}

	public String getNumber() {
		return this.number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ProjectFolder getParent() {
		return this.parent;
	}

	public ProjectFolder loadParent(boolean isReadOnly) {
		if (isReadOnly && Objects.isNull(this.parent)) {
			this.parent = ProjectFolder.open(this.rootPath, true);
		}
		return this.parent;
	}

	public void setParent(ProjectFolder parent) {
		this.parent = parent;
	}

	public String getFolderKey() {
		return (this.parent != null) ? this.parent.getFolderKey(true) : this.folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public Path getFolderPath() {
		return this.folderPath;
	}

	public void setFolderPath(Path folderPath) {
		this.folderPath = folderPath;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Path getRootPath() {
		return this.rootPath;
	}

	public void setRootPath(Path rootPath) {
		this.rootPath = rootPath;
	}

	public String getFormattedDate() {
		return DateUtil.formatDateWith(this.getModified(), ComicBookInfo.strings[1]);
	}

	public Date getModified() {
		if (this.modified != null) {
			return this.modified;
		}
		return ComicBookInfo.defaultDate;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public void setModifiedNow() {
		this.setModified(Calendar.getInstance().getTime());
	}

	public String getPublisher() {
		return this.publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public File getFile() {
		return this.file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** The base folder chosen for the entry when it is not kept in the default place; null if none was. */
	public String getCustomPath() {
		return this.customPath;
	}

	public void setCustomPath(String customPath) {
		this.customPath = customPath;
	}

	/* constructors */

	public ComicBookInfo(final String title, final ProjectFolder parent) {
		this.title = title;
		this.parent = parent;
		if (parent != null) {
			this.setFolderName(parent.getFolderKey(true));
		}
	}

	public ComicBookInfo(final Element element, final String folderKey, ProjectFolder loadParent) {
		String folderName = "";
		String _folderKey = "";
		String _title = "";

		final String titleAttrValue = element.getAttribute(strings[4]);
		if (!titleAttrValue.isEmpty()) {
			_title = titleAttrValue;
		}
		final String folderNameAttrValue = element.getAttribute(ComicBookInfo.strings[30]);
		if (!folderNameAttrValue.isEmpty()) {
			folderName = folderNameAttrValue;
		}
		final String folderKeyAttrValue = element.getAttribute(ComicBookInfo.strings[22]);
		if (!folderKeyAttrValue.isEmpty()) {
			_folderKey = folderKeyAttrValue;
		}

		if (Objects.nonNull(getChildText(element, strings[2]))) {
			_folderKey = getChildText(element, strings[2]);
		}
		if (Objects.nonNull(getChildText(element, strings[10]))) {
			folderName = getChildText(element, strings[10]);
		}
		System.out.println(strings[32] + folderName);

		if (_folderKey.equals("")) {
		}

		if (Objects.nonNull(getChildText(element, strings[8]))) {
			_title = getChildText(element, strings[8]);
		}
		final String xmlSeries = getChildText(element, strings[5]);
		final String xmlNum = getChildText(element, strings[7]);
		final Path xmlPath = Paths.get(getChildText(element, strings[26]));
		final String xmlEnabled = getChildText(element, strings[19]);
		final boolean enabledBool = xmlEnabled.toUpperCase().equals(strings[18]);
		String str = getChildText(element, strings[23]);
		final Path rootPath = Paths.get((str == null) ? "" : str);
		String modifiedText = getChildText(element, strings[12]);
		modifiedText = ((modifiedText == null) ? "" : modifiedText);

		String notesText = getChildText(element, strings[0]);
		notesText = ((notesText == null) ? "" : notesText);

		if (_title.contains("")) {
			_title = _title.substring(0, _title.indexOf(""));
		}
		if (loadParent == null && folderName.equals("") && !_folderKey.equals("")) {
			this.setFolderName(_folderKey);
		}
		this.title = _title;
		if (loadParent != null) {
			this.setParent(loadParent);
			this.setFolderName(loadParent.getFolderKey(true));
		} else {
			this.setFolderName(folderName);
		}
		this.series = xmlSeries;
		this.setFolderPath(xmlPath);
		this.setTitle(_title);
		this.setEnabled(enabledBool);
		this.setNumber(xmlNum);
		this.setRootPath(rootPath);
		this.setModified(parseDate(modifiedText));
		this.setNotes(notesText);
		this.setPublisher(this.group);
	}

	/* static creators */

	public static ComicBookInfo create(final ProjectFolder parent, final String title, final Path folderPath,
			final boolean enabled, final String number, final Path rootPath, final String dateModified) {
		final ComicBookInfo cbi = new ComicBookInfo(title, parent);
		cbi.setNumber(number);
		cbi.setFolderPath(folderPath);
		cbi.setTitle(title);
		cbi.setEnabled(enabled);
		cbi.setRootPath(rootPath);
		cbi.setModified(parseDate(dateModified));
		return cbi;
	}

	private static Date parseDate(final String text) {
		if (!CollectionUtil.isEmptyText(text)) {
			return DateUtil.parseWithPattern(text, ComicBookInfo.strings[24]);
		}
		return ComicBookInfo.defaultDate;
	}

	public static ComicBookInfo createFrom(final ProjectFolder folder, final AppEnvironment environment) {
		final Path absPath = environment.getAbsolutePath(folder, false);
		final String number = environment.getNumber(folder);
		final String title = environment.getTitle();
		final boolean enaled = environment.isEnabled(folder);
		Path rPath = null;
		if (folder != null) {
			rPath = Paths.get(folder.getLocation());
		}
		return create(folder, title, absPath, enaled, number, rPath, "");
	}

	private static String getChildText(final Element el, final String childName) {
		String result = null;
		final NodeList nodeList = el.getElementsByTagName(childName);
		if (nodeList != null) {
			final Node node = nodeList.item(0);
			if (node != null) {
				result = node.getTextContent();
			}
		}
		return result;
	}

	public static List<ComicBookInfo> loadAll(final File xmlFile, final ProjectFolder loadParent)
			throws SAXException, IOException, ParserConfigurationException {
		final List<ComicBookInfo> result = new ArrayList<ComicBookInfo>();
		if (!xmlFile.exists()) {
			return result;
		}
		final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		final Document doc = dBuilder.parse(xmlFile);
		doc.getDocumentElement().normalize();
		String colorist = null;
		String letterer = null;
		String coverArtist = null;
		final NodeList rootNodeList = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < rootNodeList.getLength(); ++i) {
			final Node node = rootNodeList.item(i);
			final String nodeName = node.getNodeName();
			final String textContent = node.getTextContent();
			if (nodeName.equals(strings[14])) {
				colorist = textContent;
			} else if (nodeName.equals(strings[29])) {
				letterer = textContent;
			} else if (nodeName.equals(strings[15])) {
				coverArtist = textContent;
			}
		}
		String group = null;
		String publisher = null;
		final String str = doc.getDocumentElement().getAttribute(strings[11]);
		if (!str.isEmpty()) {
			group = str;
		}
		final String pubAttrValue = doc.getDocumentElement().getAttribute(strings[20]);
		if (!pubAttrValue.isEmpty()) {
			publisher = pubAttrValue;
		}

		final String colAttrValue = doc.getDocumentElement().getAttribute(strings[27]);
		if (!colAttrValue.isEmpty()) {
			colorist = colAttrValue;
		}

		final String letAttrValue = doc.getDocumentElement().getAttribute(strings[6]);
		if (!letAttrValue.isEmpty()) {
			letterer = letAttrValue;
		}

		final String coverAttrValue = doc.getDocumentElement().getAttribute(strings[34]);
		if (!coverAttrValue.isEmpty()) {
			coverArtist = coverAttrValue;
		}
		int index = xmlFile.getName().indexOf(64);
		String folderKey = "";
		if (index > -1) {
			folderKey = FilenameUtils.removeExtension(xmlFile.getName()).substring(index + 1);
		}
		if (folderKey.equals(strings[35])) {
			System.out.println(strings[16]);
		}
		final NodeList localsConfigList = doc.getElementsByTagName(strings[13]);

		for (int i = 0; i < localsConfigList.getLength(); ++i) {
			final Node nNode = localsConfigList.item(i);
			if (nNode.getNodeType() == 1) {
				final ComicBookInfo cbi = new ComicBookInfo((Element) nNode, folderKey, loadParent);
				cbi.colorist = colorist;
				cbi.letterer = letterer;
				cbi.coverArtist = coverArtist;
				cbi.group = group;
				cbi.publisher = publisher;
				cbi.setFile(xmlFile);
				result.add(cbi);
			}
		}
		return result;
	}

	static {
		// unpacks the string table: two blocks of length-prefixed chunks, each xor-masked
		final String[] decoded = new String[36];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int pos = -1;
		int key = 10;
		boolean lastBlock = false;
		while (true) {
			final char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 116;
					break;
				case 2:
					mask = 29;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 123;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0010';
			pos = -1;
			key = 120;
			lastBlock = true;
		}
		strings = decoded;
		dateFormat = strings[24];
		defaultName = strings[33];
		defaultDate = DateUtil.parseWithPattern(strings[17], strings[9]);
	}
}
