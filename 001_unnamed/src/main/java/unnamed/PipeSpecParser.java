/*
 * Reads a line-oriented text format into a tree of DrawNode objects, one record at a time, under
 * the control of parseRecord. parseTokens looks at the first word of each line and sends it to a
 * handler. A NEW line opens a nested section through parseSection, and an END line returns control
 * to the parent. Position and orientation lines change the current node's placement, and any other
 * line becomes one or more uppercased attributes. All methods share the root, currentElement and
 * firstElement fields, and every message comes from messageTable, which the static initializer
 * fills.
 */
package unnamed;

import annotations.Nullable;
import geometry.Point3dExt;
import geometry.Transform;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Map;

public class PipeSpecParser extends AbstractSceneLoader {
	public PipeSpecParser(@Nullable ImportResult reporter) {
		super(reporter);
	}

	public static final boolean enabled = true;

	protected int nodeCount = 0;

	protected int edgeCount = 0;
	public int getNodeCount(){return nodeCount;}
	public int getEdgeCount(){return edgeCount;}

	/**
	 * The node that receives attributes; createElement, setParentElement and handleRoot move it.
	 */
	protected DrawNode currentElement = null;
	protected DrawNode root;

	public DrawNode getRoot() {
		return root;
	}

	/**
	 * When positive, setAttribute reports each key/value it sees through the reporter's error
	 * channel before storing it.
	 */
	protected int strictLevel = 0;
	protected boolean headerRead = false;

	private final Map<String, Keyword> keywordMap = CollectionUtil.mapOf(Keyword.class);

	/**
	 * Unknown strings map to Keyword.NULL, so parseTokens handles them in its default branch.
	 */
	public Keyword keywordOf(final String str) {
		final Keyword keyword = keywordMap.get(str);
		return keyword == null ? Keyword.NULL : keyword;
	}

	private final Map<String, ComponentType> componentTypeMap = CollectionUtil.mapOf(ComponentType.class);

	public ComponentType componentTypeOf(final String str) {
		final ComponentType componentType = componentTypeMap.get(str);
		return componentType == null ? ComponentType.NULL : componentType;
	}

	@Override
	public int parseRecord(StreamTokenizer t, URL theBase) throws IOException {
		// progress message every million lines
		final int interval = 1000000;
		if (t.lineno() % interval == 0){
			Logs.log.debug(messageTable[4] + t.lineno() / interval);
		}
		if (!headerRead) {
			if (t.lineno() == 1)
				return readLineTokens(t, " ").length();
		}
		parseTokens(currentElement, t);
		return t.lineno() * 5;
	}

	/**
	 * Handles one line per pass and advances with skipToNextLine. INPUT and END return after their
	 * line, ONERROR returns the length of the rest of its line, and NEW recurses through
	 * parseSection.
	 */
	protected int parseTokens(final DrawNode fn, StreamTokenizer theStreamTokenizer) throws IOException {
		DrawNode currentElement = fn;
		while (theStreamTokenizer.ttype != StreamTokenizer.TT_EOF) {
			final String string = theStreamTokenizer.sval;
			switch (keywordOf(string)) {
			case INPUT:
				parseComponent(currentElement, theStreamTokenizer);
				return 5;
			case NEW:
				// A true result from parseSection means handleRoot has reset the field
				// currentElement, so the local one is cleared and the fallback below picks up the
				// field.
				if (parseSection(currentElement, theStreamTokenizer))
					currentElement = null;
				break;
			case ONERROR:
				return readLineTokens(theStreamTokenizer, " ").length();
			case POS:
				applySpec(currentElement, readLineTokens(theStreamTokenizer, " "));
				break;

			case ORI:
				loadAttributes(currentElement, readLineTokens(theStreamTokenizer, " "));
				break;

			case LABEL:
				// labels are skipped
				break;

			case END:
				// END moves the field to the parent and ends the nested parseTokens call that
				// parseSection started.
				setParentElement(currentElement, theStreamTokenizer);
				return 5;
			default:
				parseKeyword(currentElement, theStreamTokenizer, string);
				break;
			}
			skipToNextLine(theStreamTokenizer);
			if (currentElement == null)
				currentElement = this.currentElement;
		}
		return 5;

	}

	/**
	 * The rest of the line is split by messageTable[12]. The keyword takes segment 0 as its value,
	 * and each later segment is split by messageTable[11] into a key and an optional value. For
	 * example, three segments yield the keyword's value plus two more key/value pairs.
	 */
	private void parseKeyword(DrawNode currentElement, StreamTokenizer theStreamTokenizer, String string) throws IOException {

		// Drops the last two characters when the keyword ends with messageTable[3].
		if (string.endsWith(messageTable[3]))
			string = string.substring(0, string.length() - 2);

		String[] lineStrings = readLineTokens(theStreamTokenizer, " ").split(messageTable[12]);
		// the keyword itself takes the first segment, the following segments are key/value pairs
		String key = string;
		String value = lineStrings[0].trim();
		for (int i = 0; i < lineStrings.length; i++) {
			if (key == null) {
				final String[] kvPair = lineStrings[i].split(messageTable[11]);
				key = kvPair[0].trim();
				value = kvPair.length > 1 ? kvPair[1].trim() : null;
			}
			setAttribute(currentElement, theStreamTokenizer, key, value);
			key = null;
		}

	}

	/**
	 * With no current node it warns and stores nothing. A null value is also ignored, and keys are
	 * stored uppercased.
	 */
	protected void setAttribute(DrawNode currentElement, StreamTokenizer theStreamTokenizer, String key, String value) {
		if (strictLevel > 0)
			if (key == null) {
				getReporter().error(value + messageTable[13] + theStreamTokenizer.lineno());
			} else
				getReporter().error(messageTable[15] + key + messageTable[5] + value + messageTable[14] + theStreamTokenizer
						.lineno());
		if (currentElement == null) {
			getReporter().warning(messageTable[8] + theStreamTokenizer.sval + messageTable[14] + theStreamTokenizer.lineno
					());
			return;
		}
		if (value != null) {
			currentElement.putAttribute(key.toUpperCase(), value);
			return;
		}
	}

	/**
	 * Moves the node only if the line parses as a vector, and returns whether it did.
	 */
	public static boolean applySpec(DrawNode engine, String line) throws IOException {
		Point3dExt nextPos;
		if ((nextPos = TransformUtils.parseVectorOrFlip(line, true)) != null) {
			engine.moveTo(nextPos.x, nextPos.y, nextPos.z, true);
			return true;
		}
		return false;
	}

	/**
	 * Edits the node's handle transform and writes it back only when the matrix parses.
	 */
	public static void loadAttributes(DrawNode toNode, String line) {
		Transform nextOri = toNode.getHandle();
		if (TransformUtils.parseAndApplyMatrix(line, nextOri, true)) {
			toNode.setHandle(nextOri);
			return;
		}
	}

	protected void setParentElement(final TreeNode4 fn, StreamTokenizer theStreamTokenizer) {
		currentElement = (DrawNode) fn.getParent();
	}

	/**
	 * A null parent makes the new node the root. If the root is still unset, the parent becomes
	 * root and the new node stays unattached. Otherwise it is attached only while currentElement
	 * is non-null. In every case the new node becomes current.
	 */
	public DrawNode createElement(DrawNode parent, final String elementname) throws IOException {
		final DrawNode newElement = new DrawNode();
		if (parent == null) {
			setRoot(newElement);
		} else if (root == null) {
			setRoot(parent);
		} else if (currentElement != null) {
			parent.addChild(newElement);
		}

		currentElement = newElement;

		newElement.setKind(ProjectProcessor.resolve(elementname));
		newElement.setText(elementname);
		return newElement;
	}

	/**
	 * Reports an info message when the root is cleared.
	 */
	private void setRoot(DrawNode node) {
		root = node;
		if (root == null)
			getReporter().info(messageTable[2]);
	}

	/**
	 * Sets the kind from the attribute named messageTable[1].
	 */
	private static void applyDefaults(DrawNode section) {
		section.setKind(ProjectProcessor.resolve(section.getAttribute(messageTable[1])));
	}

	protected boolean isEndKeyword(String string) {
		return messageTable[0].equals(string);
	}

	/**
	 * Creates a node named by the rest of the line, parses its body until END, INPUT, ONERROR or
	 * end of input, then checks it with handleRoot.
	 */
	protected boolean parseSection(final DrawNode fn, StreamTokenizer theStreamTokenizer) throws IOException {
		headerRead = true;
		DrawNode section = createElement(fn, readLineTokens(theStreamTokenizer, " "));
		skipToNextLine(theStreamTokenizer);
		parseTokens(section, theStreamTokenizer);
		return handleRoot(section);
	}

	/**
	 * Acts only on sections whose text equals messageTable[0]. The first such section becomes
	 * firstElement, gets its defaults and becomes current. Each later one triggers a warning,
	 * resets current to the root and returns true.
	 */
	private boolean handleRoot(DrawNode section) {
		if (isEndKeyword(section.getText())) {
			if (firstElement != null) {
				getReporter().warning(messageTable[6]);
				currentElement = getRoot();
				return true;
			}

			firstElement = section;
			applyDefaults(firstElement);

			currentElement = firstElement;
		}
		return false;
	}

	/**
	 * Reads one token and, if it is a word, only reports whether its component type is known. No
	 * node is created.
	 */
	protected void parseComponent(final DrawNode fn, final StreamTokenizer theStreamTokenizer) throws IOException {
		theStreamTokenizer.nextToken();
		if (theStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
			switch (componentTypeOf(theStreamTokenizer.sval)) {
			case NULL:
				getReporter().info(messageTable[10] + theStreamTokenizer.sval);
				break;
			default:
				getReporter().info(messageTable[9] + theStreamTokenizer.sval);
				break;
			}
	}

	/**
	 * Stops on TT_EOL or TT_EOF and leaves the tokenizer there. StreamTokenizer yields TT_EOL only
	 * when eolIsSignificant is enabled.
	 */
	public static void skipLine(final StreamTokenizer theStreamTokenizer) throws IOException {
		while (theStreamTokenizer.ttype != StreamTokenizer.TT_EOL && theStreamTokenizer.ttype != StreamTokenizer.TT_EOF) {
			theStreamTokenizer.nextToken();
		}
	}

	/**
	 * Also consumes consecutive EOL tokens, so blank lines are skipped.
	 */
	public static void skipToNextLine(final StreamTokenizer theStreamTokenizer) throws IOException {
		skipLine(theStreamTokenizer);
		while (theStreamTokenizer.ttype == StreamTokenizer.TT_EOL && theStreamTokenizer.ttype != StreamTokenizer.TT_EOF) {
			theStreamTokenizer.nextToken();
		}
	}

	/**
	 * Joins only word tokens, so numbers and ordinary characters are dropped. Tokens word a,
	 * number 3, word b give "a b". It returns an empty string if the tokenizer already sits on
	 * EOL.
	 */
	public static String readLineTokens(final StreamTokenizer theStreamTokenizer, final String theDelim) throws IOException {
		boolean hasTokens = false;
		final StringBuilder strb = new StringBuilder();
		while (theStreamTokenizer.ttype != StreamTokenizer.TT_EOL && theStreamTokenizer.ttype != StreamTokenizer.TT_EOF) {
			theStreamTokenizer.nextToken();
			if (theStreamTokenizer.ttype == StreamTokenizer.TT_WORD) {
				if (hasTokens)
					strb.append(theDelim);
				else
					hasTokens = true;
				strb.append(theStreamTokenizer.sval);
			}
		}
		return strb.toString();
	}

	public static final String KEY_TOKEN_A, KEY_TOKEN_B, KEY_TOKEN_C;

	/**
	 * In append mode a new root wraps the old one and gets the name. Otherwise the existing root
	 * is renamed.
	 */
	public void addElement(final String name) {
		DrawNode workingFn;
		if (ProjectProcessor.appendMode) {
			// wrap the current root into a new root node
			workingFn = new DrawNode();
			workingFn.addChild(getRoot());
			setRoot(workingFn);
		} else {
			workingFn = getRoot();
		}
		workingFn.setName(name);
	}

	@Override
	public TreeNode4 createContext() {
		return getRoot();
	}

	protected String currentName = null;

	protected DrawNode firstElement = null;

	/**
	 * Assigned once in the static initializer; the other methods read it by fixed index.
	 */
	private static final String[] messageTable;

	// decodes the message table from its encoded blobs
	static {
		final String[] blobs = { "", "" };
		final int[] firstChunkLengths = { '\u0012', '\u0013' };
		final int[] blobKeys = { 64, 115 };
		final int[] charKeys = { 11, 82, 105, 59, 109, 38, 104 };
		final String[] table = new String[17];
		int count = 0;
		// Each blob is cut into chunks. The first chunk's length comes from firstChunkLengths, and
		// each later chunk is preceded by one char holding its length. Every char is XORed with
		// blobKeys[b] ^ charKeys[j % 7], and each chunk becomes one interned table entry.
		for (int b = 0; b < blobs.length; b++) {
			final String blob = blobs[b];
			int chunkLength = firstChunkLengths[b];
			int pos = 0;
			while (true) {
				final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
				int j = 0;
				do {
					chars[j] = (char) (chars[j] ^ (blobKeys[b] ^ charKeys[j % 7]));
					j++;
				} while (j < chars.length);
				table[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= blob.length())
					break;
				// Reads the next chunk's length, then steps past that length char.
				chunkLength = blob.charAt(pos);
				pos++;
			}
		}
		messageTable = table;
		// KEY_TOKEN_A is the same string parseKeyword uses to split keys from values.
		KEY_TOKEN_A = messageTable[11];
		KEY_TOKEN_B = messageTable[7];
		KEY_TOKEN_C = messageTable[16];
	}
}
