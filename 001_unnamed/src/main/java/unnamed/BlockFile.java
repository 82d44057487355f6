package unnamed;

import annotations.NonNull;
import annotations.Nullable;
import geometry.Matrix4dExt;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * Base of a block file: a magic header followed by typed, length-prefixed nodes.
 */
public abstract class BlockFile<T> {
	public static final long MAX_LENGTH = 0x80000000L;
	public static final int  MAGIC      = 1297305345;
	public static final float TOLERANCE = 0.002f;

	@NonNull
	public final Class<T> elementType;
	protected boolean writable = true;
	private Path path;
	@Nullable
	protected File file;
	public long blockOffset = 0;
	protected int blockLength   = 0;
	public long   lastOffset  = 0;
	public long   indexOffset = 0;
	protected List<Long>  offsets;
	protected int         lastIndex   = -1;
	protected FormatType  info;
	protected IndexLayout mode      = IndexLayout.UNDEFINED;
	/** Current page */
	public short       pageIndex;
	/** Total number of pages. */
	public int         pageCount;
	public DataInputStream input;
	public File                 pageFile;
	public int  nodeCount;
	public int  nodeSize;
	public int     checksumValue  = 0;
	public boolean hasChecksum   = false;
	protected long     startTime          = 0;
	protected long     creationTime       = 0;
	protected long     modificationTime   = 0;
	@NonNull
	protected final ContainerNode tree;
	public         long      heavyDataOffset;
	@Deprecated
	public    long position;
	public    long end;
	protected String description = STRINGS[34];
	protected long   elapsedCreated = 0;
	protected Consumer<Float> progressListener = (f) -> {
	};
	private float progress = 0.0f;
	@NonNull
	protected     Date  date = new Date(0L);

	private static final String[] STRINGS;

	static {
		// Decodes the table of message strings.
		String[] strings = new String[52];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000b';
		int offset = -1;
		int key = 73;
		boolean lastPart = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 69;
						break;
					case 1:
						mask = 126;
						break;
					case 2:
						mask = 108;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 112;
						break;
					case 5:
						mask = 72;
						break;
					default:
						mask = 10;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += chunkLength) < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			lastPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0010';
			offset = -1;
			key = 12;
		}
		STRINGS = strings;
	}

	protected BlockFile(Class<T> elementType, boolean writable, FormatType info) {
		this.elementType = elementType;
		this.writable = writable;
		this.info = info;
		this.tree = new ContainerNode(null, new RootNode());
		position = 0;
		heavyDataOffset = 0;
		pageIndex = 0;
		input = null;
	}

	public long getMaxLength() {
		return MAX_LENGTH;
	}

	public static int getMagic() {
		return MAGIC;
	}

	/** Reads a node kind written by {@link #writeChunkType}: its 16-bit code; an unknown code reads as UNDEFINED. */
	public static LocatorType readChunkType(DataInputStream input) throws IOException {
		int code = input.readShort();
		LocatorType[] types = LocatorType.values();
		return code >= 0 && code < types.length ? types[code] : LocatorType.UNDEFINED;
	}

	/** Writes the node kind as its 16-bit code (null as UNDEFINED). */
	public static void writeChunkType(DataOutputStream output, LocatorType type) throws IOException {
		output.writeShort((type == null ? LocatorType.UNDEFINED : type).ordinal());
	}

	public float getTolerance() {
		return TOLERANCE;
	}

	public byte getMagicByte() {
		return (byte) (getMagic() & 0xFF);
	}

	public String describe() {
		return String.format(STRINGS[4], getMagicByte(), getTolerance());
	}

	public String toReport() {
		return STRINGS[21] + describe();
	}

	public boolean isWritable() {
		return writable;
	}

	public boolean isReadOnly() {
		return !isWritable();
	}

	public Path getPath() {
		return path;
	}

	public void openPath(Path path, boolean clear) {
		if (CollectionUtil.isEmptyPath(path)) {
			Log.Logs.debug(STRINGS[29]);
			return;
		}
		final File file = path.toFile();
		if (FileExtension.NONE.equals(FileExtension.fromFile(file))) {
			this.path = path;
			if (clear) {
				if (info != null) {
					String defaultName = getNamePrefix();
					if (CollectionUtil.isEmpty(defaultName)) {
						return;
					}
					openFile(path.resolve(defaultName).toFile(), false);
				}
			}
			return;
		}
		openFile(file, true);
	}

	public List<Entity> collectEntries() {
		ArrayList<Entity> deque = new ArrayList<Entity>();
		getTreeRoot().getNode().forEachChild(node -> {
			if (node.getPayload() instanceof Locator) {
				deque.add(((Locator) node.getPayload()).getEntity());
			}
		});
		return deque;
	}

	public void applyEntries(List<Entity> selection) {
		applyEntries(selection, true);
	}

	public boolean applyEntries(List<Entity> selection, boolean clear) {
		if (clear) {
			clearLocators();
		}
		for (Entity ent : selection) {
			if (!addSource(ent.toSource())) {
				return false;
			}
		}
		return true;
	}

	public void clearLocators() {
		getTreeRoot().getNode().removeNodes(NodeType2.LOCATOR);
		getNodeView().getRegistry().getNodes().stream().filter(n -> n.getType() == NodeType2.LOCATOR).forEach(getNodeView().getRegistry()::unregister);
	}

	@Nullable
	public File getFile() {
		return file;
	}

	public void openFile(@NonNull File file, boolean readDirectory) {
		this.file = file;
		if (readDirectory) {
			openPath(file.toPath().getParent(), false);
		}
	}

	public long getLastOffset() {
		return lastOffset;
	}

	public long getIndexOffset() {
		return indexOffset;
	}

	public List<Long> getOffsets() {
		return offsets;
	}

	public void resetOffsets() {
		if (offsets == null) {
			offsets = new ArrayList<Long>();
		} else {
			offsets.clear();
		}
		offsets.add(0L);
		pageIndex = 0;
	}

	public abstract boolean isReady();

	public IntRange getPageRange() {
		final int i0 = getOffsets().get(2 * pageIndex).intValue();
		final int i1 = getOffsets().get(2 * pageIndex + 2).intValue();
		return new IntRange(i0, i1);
	}

	public long getPageOffset(int page) {
		return getOffsets().get(2 * page + 1);
	}

	public FormatType getInfo() {
		return info;
	}

	public void setInfo(FormatType info) {
		this.info = info;
	}

	public IndexLayout getMode() {
		return mode;
	}

	public void setMode(IndexLayout mode) {
		this.mode = mode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float percent) {
		this.progress = percent;
		progressListener.accept(percent);
	}

	@NonNull
	public TocNode getTreeRoot() {
		return RootNode.getOrCreateToc(getTree());
	}

	@NonNull
	public HeavyDataNode getNodeView() {
		return (HeavyDataNode) RootNode.getOrCreateHeavyData(getTree()).getPayload();
	}

	@NonNull
	public ContainerNode getTree() {
		return tree;
	}

	@Nullable
	public ContainerNode getTocTree() {
		return getTree().find(NodeType2.TOC, SearchMode.CHILD_DIRECT);
	}

	@NonNull
	public final RootNode getNodeTree() {
		return (RootNode) tree.getPayload();
	}

	/**
	 * Measure length of time
	 */
	public long measureElapsed() {
		elapsedCreated = System.currentTimeMillis() - startTime;
		return elapsedCreated;
	}

	public void setStartTime(long millis) {
		this.startTime = millis;
	}

	public void markStartTime() {
		this.startTime = System.currentTimeMillis();
	}

	public long updateCreationTime() {
		setCreationTime(DateUtils.elapsedSeconds(startTime));
		return creationTime;
	}

	public long updateModificationTime() {
		setModificationTime(DateUtils.elapsedSeconds(startTime));
		return modificationTime;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}

	protected void copyFrom(BlockFile<T> file) {
		if (file == null) {
			return;
		}

		this.lastOffset = file.lastOffset;
		indexOffset = file.indexOffset;
		setElapsedCreated(file.getElapsedCreated());
		getTree().copyChildren(file.getTree());
		creationTime = file.creationTime;
		mode = file.mode;
		setDate(file.getSurveyDate());
	}

	public abstract File getPageFile(int pageIndex) throws IOException;

	public void attach(DataInputStream input) {
		this.input = input;
		resetTree();
		end = 0;
		nodeCount = 0;
		nodeSize = 0;
		position = 0;
		heavyDataOffset = 0;
	}

	public boolean nextPage() throws IOException {
		closeInput();
		return seekPage(++pageIndex);
	}

	public boolean seekPage(short pageIndex) throws IOException {
		this.pageIndex = pageIndex;
		pageFile = getPageFile(pageIndex);

		if (this.pageIndex != 0 && this.pageIndex >= pageCount) {
			Log.Logs.error(String.format(STRINGS[25], pageFile, this.pageIndex + 1, pageCount));
			return false;
		}

		if (!writeFile(false, false)) {
			Log.Logs.error(STRINGS[28] + pageFile);
			return false;
		}
		heavyDataOffset = getHeavyDataSize();

		if (!verifyPage()) {
			return false;
		}

		readFile(pageFile);
		return true;
	}

	public void resetTree() {
		getTree().clearChildren();
	}

	protected boolean verifyPage() {
		return true;
	}

	public void closeInput() throws IOException {
		if (input != null) {
			input.close();
			input = null;
		}
	}

	public long getHeavyDataSize() {
		return getNodeSize(NodeType2.ALLNODE_HEAVY_DATA);
	}

	public long getNodeSize(NodeType2 ntype) {
		return getTree().getDataSize(ntype);
	}

	public LongRange getNodeInfo(NodeType2 ntype) {
		return getTree().getIndex(ntype);
	}

	public boolean verifyAll(boolean overwriteExisting) {
		boolean valid = true;
		for (int i = 0; i < pageCount; i++) {
			try {
				pageFile = getPageFile(i);
			} catch (IOException e) {
				Log.Logs.error(Log.stackTrace(e));
			}
			if (!writeFile(false, overwriteExisting)) {
				valid = false;
			}
		}

		return valid;
	}

	protected boolean verifyChecksum(boolean create, RandomAccessFile input) throws IOException {
		final long firstPos = getNodeSize(NodeType2.CHECKSUM_BEGIN);
		final long lastPos = getNodeSize(NodeType2.CHECKSUM_END);
		if (firstPos < 0 && lastPos < 0) {
			Log.Logs.warn(STRINGS[49]);
			return true;
		}
		if (firstPos < 0 || lastPos < 0) {
			return false;
		}

		final int checksum = computeChecksum(input, firstPos, lastPos - firstPos);
		if (create) {
			input.writeInt(checksum);
			return true;
		}

		final int expectedChecksum = input.readInt();
		if (expectedChecksum != checksum) {
			Log.Logs.error(
					STRINGS[42] + firstPos + "" + lastPos + STRINGS[40] + expectedChecksum + STRINGS[45] + checksum + STRINGS[15]);
			return false;
		}
		return true;
	}

	protected int computeChecksum(RandomAccessFile input, long index, long byteCount) throws IOException {
		final Checksum crc32 = new CRC32();
		long length = byteCount;

		int nodeSize = (int) length;
		int chunk = Math.min(1024 * 2, nodeSize);
		final byte[] data = new byte[chunk];

		input.seek(index);
		while (true) {
			if (nodeSize <= 0) {
				break;
			}
			input.read(data, 0, chunk);
			crc32.update(data, 0, chunk);
			nodeSize -= chunk;
			if (nodeSize < chunk) {
				chunk = nodeSize;
			}
		}
		return (int) crc32.getValue();
	}

	protected abstract long readNodeData(boolean create, RandomAccessFile input) throws IOException;

	protected int getHeaderSize() {
		return 0;
	}

	protected abstract int getNodeCount();

	public boolean writeFile(boolean writable, boolean attemptRepair) {
		boolean writeChanges = writable;
		try {
			readEntries(pageFile);
		} catch (IOException e) {
			Log.Logs.error(Log.stackTrace(e));
			return false;
		}
		if (!hasChecksum) {
			return true;
		}

		String mode;
		if (writeChanges) {
			mode = STRINGS[11];
		} else {
			mode = "";
		}
		try (RandomAccessFile input = new RandomAccessFile(pageFile, mode)) {

			if (writeChanges && attemptRepair) {
				if (readNodeData(writeChanges, input) >= 0) {
					return false;
				}
			}

			if (!verifyChecksum(writeChanges, input)) {
				return false;
			}

			if (!writeChanges && attemptRepair) {
				if (readNodeData(writeChanges, input) >= 0) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			Log.Logs.error(Log.stackTrace(e));
			return false;
		}
	}

	public boolean finishPage() {
		Log.Logs.info(String.format(STRINGS[19], pageIndex, blockLength, blockOffset));

		if (!CollectionUtil.isValidSize(blockLength)) {
			Log.Logs.error(STRINGS[2] + blockLength);
			return false;
		}
		if (blockOffset < 0) {
			Log.Logs.error(STRINGS[36] + blockOffset);
			return false;
		}
		offsets.add(blockOffset);
		offsets.add((long) blockLength);
		blockOffset = 0;
		pageIndex++;
		return true;
	}

	public long getMaxFileSize() {
		return defaultMaxFileSize();
	}

	public long getReserveSize() {
		return 5242880L;
	}

	public boolean wouldExceed(long additionalBytes) {
		return exceedsLimit(blockOffset, additionalBytes);
	}

	public boolean exceedsLimit(long blockOffset, long additionalBytes) {
		return blockOffset + additionalBytes > getMaxFileSize() - getReserveSize();
	}

	public String getFileName() {
		return ReportUtils.INSTANCE.getString(STRINGS[30]);
	}

	public boolean save() {
		final String fileName = getFileName();

		final File file = getPath().resolve(fileName).toFile();
		Log.Logs.info(STRINGS[14] + file);

		boolean written;
		try (PrintWriter out = new PrintWriter(file)) {
			Log.Logs.info(STRINGS[24]);
			written = writeReport(out, 0);
		} catch (Exception e) {
			Log.Logs.error(Log.stackTrace(e));
			written = false;
		}
		if (!written) {
			Log.Logs.error(STRINGS[43] + file);
			return false;
		}
		Log.Logs.info(STRINGS[38]);
		return true;
	}

	public boolean writeReport(PrintWriter output, int numImages) {
		final String creationDate = CollectionUtil.currentDate();

		output.println(STRINGS[0] + creationDate);
		final long creationTime = getCreationTime();
		final String creationTimeString = DateUtils.formatSecondsFloat(creationTime * 1000L);
		output.println(STRINGS[27] + creationTimeString);

		final long modificationTime = getModificationTime();
		final String modificationTimeString = DateUtils.formatSecondsFloat(modificationTime * 1000L);
		output.println(STRINGS[50] + modificationTimeString);

		int locatorCount = (int) getTree().count(NodeType2.LOCATOR, false);
		if (locatorCount > 0) {
			long validCount = getTree().countMatching(node -> {
				final Locator t = node.payloadAs(Locator.class);
				if (t == null) {
					return false;
				}
				return t.getEntity().isReady();
			}, false);

			output.println(STRINGS[37] + validCount + STRINGS[41] + (locatorCount - validCount) + STRINGS[9] + locatorCount);
		}

		output.println(STRINGS[44] + pageCount);
		output.println(STRINGS[1] + lastOffset);

		output.println(STRINGS[5] + indexOffset);

		return true;
	}

	public abstract T getData();

	public abstract void setData(T data);

	protected boolean isEmpty() {
		return getData() == null;
	}

	protected void writeHeader(DataOutputStream output, int magicVersion) throws IOException {
		output.writeInt(getMagic());
		output.writeInt(magicVersion);
		position += 8;
	}

	/**
	 * @return the value stored after the magic number
	 **/
	protected int readHeader(DataInputStream input) throws IOException {
		int magic = input.readInt();
		if (magic != getMagic()) {
			throw new IOException(STRINGS[48] + getMagic() + STRINGS[16] + magic);
		}
		int version = input.readInt();
		position += 8;
		return version;
	}

	public static void writeNodeType(DataOutputStream output, @NonNull NodeType2 nType) throws IOException {
		output.writeShort(nType.getValue());
	}

	public static NodeType2 readNodeType(DataInputStream input) throws IOException {
		return NodeType2.fromValue(input.readShort());
	}

	protected boolean readNode(DataInputStream input, boolean extendSize) throws IOException {
		final NodeType2 type = readNodeType(input);

		if (type == NodeType2.UNDEFINED) {
			Log.Logs.error(STRINGS[13]);
			Log.Logs.error(STRINGS[46] + getTree());
		}
		final int nodeBytes = input.readInt();
		position += 6;
		final long pEnd = position + nodeBytes;
		final TypedNode node = new TypedNode(type, position, pEnd);
		getTree().addPayload(node);
		if (extendSize) {
			skipBytes(input, nodeBytes);
			position = pEnd;
		}
		end = pEnd;
		return true;
	}

	protected NodeType2 findNode(CountingDataInput output, NodeType2 entryType) throws IOException {
		return findNodes(output, false, entryType);
	}

	protected NodeType2 findNode(CountingDataInput output, NodeType2... entryTypes) throws IOException {
		return findNodes(output, true, entryTypes);
	}

	protected NodeType2 findNodes(CountingDataInput output, boolean checkDuplicates, NodeType2... entryTypes) throws IOException {
		List<NodeType2> found = new ArrayList<>(entryTypes.length);
		NodeType2 lastFound = null;
		while (input != null && position < end) {
			lastFound = readNodeType(output);
			nodeSize = NodeType2.readLength(output);
			position += 6;
			boolean alreadyRead = false;
			for (NodeType2 type : entryTypes) {
				if (lastFound == type) {
					found.add(lastFound);
					alreadyRead = true;
					if (!checkDuplicates) {
						return lastFound;
					}
					if (!parseNode(output, type)) {
						throw new IOException(STRINGS[23] + type);
					}
					break;
				}
			}
			if (!alreadyRead) {
				skipBytes(output, nodeSize);
			}
			position += nodeSize;
		}
		if (found.isEmpty()) {
			throw new IOException(STRINGS[20] + Arrays.toString(entryTypes));
		}
		if (found.size() > entryTypes.length) {
			Log.Logs.error(String.format(STRINGS[31], found.toString(), Arrays.toString(entryTypes)));
		}
		return lastFound;
	}

	public static void skipBytes(DataInputStream input, int skipLength) throws IOException {
		int l = skipLength;
		for (; ; ) {
			if (l <= 0) {
				break;
			}
			final int skipped = (int) input.skip(l);
			if (skipped <= 0) {
				Log.Logs.error(STRINGS[18]);
				break;
			}
			l -= skipped;
		}
	}

	protected void writeNodes(DataOutputStream output, NodeType2... entryTypes) throws IOException {
		for (NodeType2 type : entryTypes) {
			writeNode(output, type);
		}
	}

	protected void writeNode(DataOutputStream output, NodeType2 entryType) throws IOException {
		writeNodeType(output, entryType);
		position += 6;
		final long index = position;
		final long nodeSize = writeNodeData(output, entryType);
		position = index + nodeSize;
		if (position != output.size()) {
			Log.Logs.error(entryType + STRINGS[7] + position + STRINGS[35] + output.size());
		}

		final TypedNode node = new TypedNode(entryType, index, position);
		getTree().addPayload(node);
		end = position;
	}

	protected long writeNodeData(DataOutputStream output, NodeType2 entryType) throws IOException {
		switch (entryType) {
			case CHECKSUM_BEGIN:
				NodeType2.writeLength(output, 0L);
				return 0;
			case CHECKSUM_END:
				return writeValue(output, checksumValue, 4);
			case NUM_POINTS_GLOBAL:
				return writeValue(output, getIndexOffset(), 8);
			case FILE_IND_COUNT:
				NodeType2.writeLength(output, 4L);
				output.writeShort(pageIndex);
				output.writeShort(pageCount);
				return 4;
			case NUM_NODES_GLOBAL:
				return writeValue(output, getLastOffset(), 4);
			case NAME:
				return writeStringNode(output, getDescription());
			case DATE_CREATED:
				return writeValue(output, getCreationDate().getTime(), 8);
			case ELAPSED_CREATED:
				return writeValue(output, getElapsedCreated(), 8);
			case DATE_SURVEY:
				return writeValue(output, getSurveyDate().getTime(), 8);
			case TRANSFORMATION:
				return writeVersion(output, getVersionInfo());
			case ALLNODE_HEAVY_DATA:
				return writeAll(output);
			case ALLNODE_INDEX:
				return writeContent(output, false);
			case ALLNODE_INDEX_CHECKSUM:
				return writeContent(output, true);
			default:
				return 0;
		}
	}

	protected abstract Matrix4dExt getVersionInfo();

	protected abstract void setVersionInfo(Matrix4dExt versionInfo);

	public long getElapsedCreated() {
		return elapsedCreated;
	}

	@NonNull
	public Date getCreationDate() {
		return date;
	}

	public abstract Date getSurveyDate();

	public abstract boolean setDate(Date date);

	protected void setCreationDate(Date date) {
		if (date != null) {
			this.date = date;
		}
	}

	protected void setElapsedCreated(long elapsedCreated) {
		this.elapsedCreated = elapsedCreated;
	}

	/**
	 * Reads the payload of a header node whose type and size have already been read.
	 */
	protected boolean parseNode(CountingDataInput input, NodeType2 type) throws IOException {
		nodeCount = 0;
		switch (type) {
			case UNDEFINED:
			case IGNORE:
				skipBytes(input, nodeSize);
				Log.Logs.warn(STRINGS[51]);
				return true;
			case CHECKSUM_BEGIN:
				return true;
			case CHECKSUM_END:
				checksumValue = (int) NodeType2.readValue(input, nodeSize);
				return true;
			case NUM_POINTS_GLOBAL:
				indexOffset = (int) NodeType2.readValue(input, nodeSize);
				return true;
			case FILE_IND_COUNT:
				readPageHeader(input);
				return true;
			case NUM_NODES_GLOBAL:
				lastOffset = (int) NodeType2.readValue(input, nodeSize);
				return true;
			case NAME:
				setDescription(NodeType2.readString(input));
				return true;
			case DATE_CREATED:
				setCreationDate(new Date(NodeType2.readValue(input, nodeSize)));
				return true;
			case ELAPSED_CREATED:
				setElapsedCreated(NodeType2.readValue(input, nodeSize));
				return true;
			case DATE_SURVEY:
				setDate(new Date(NodeType2.readValue(input, 8)));
				return true;
			case TRANSFORMATION:
				setVersionInfo(SerialValue.readMatrix(input));
				return true;
			case ALLNODE_HEAVY_DATA:
			case SMALLNODE_DATA:
				Log.Logs.error(type + STRINGS[26]);
				skipBytes(input, nodeSize);
				return true;
			case ALLNODE_INDEX:
			case SMALLNODE_INDEX:
			case ALLNODE_INDEX_CHECKSUM:
				return readIndexNode(input, type, nodeSize);
			default:
				return false;
		}
	}

	protected abstract boolean readIndexNode(CountingDataInput input, NodeType2 type, int size) throws IOException;

	protected static int writeValue(DataOutputStream output, long value, int valueLength) throws IOException {
		NodeType2.writeLength(output, valueLength);
		final int written = NodeType2.writeLongValue(output, value, valueLength);
		return written;
	}

	protected static int writeValue(DataOutputStream output, double value, int valueLength) throws IOException {
		NodeType2.writeLength(output, valueLength);
		final int written = NodeType2.writeDoubleValue(output, value, valueLength);
		return written;
	}

	@Deprecated
	protected static int writeString(DataOutputStream output, String value) throws IOException {
		int length = value.length() > 255 ? 255 : value.length();
		NodeType2.writeLength(output, length * 2 + 1L);
		return NodeType2.writeString(output, value);
	}

	protected static int writeStringNode(DataOutputStream output, String value) throws IOException {
		return NodeType2.writeText(output, value, true);
	}

	protected static int writeVersion(DataOutputStream output, Matrix4dExt value) throws IOException {
		NodeType2.writeLength(output, 128L);
		final int written = SerialValue.writeMatrix(output, value);
		return written;
	}

	protected void readPageHeader(DataInputStream input) throws IOException {
		final short i = input.readShort();
		final short pageCount = input.readShort();
		if (pageIndex != i) {
			Log.Logs.error(STRINGS[8] + pageIndex + STRINGS[17] + i);
		}
		if (this.pageCount <= 0) {
			Log.Logs.info(STRINGS[12] + pageCount + STRINGS[32]);
			this.pageCount = pageCount;
		}
		if (mode == IndexLayout.SIZE_LIMIT) {
			if (pageIndex >= this.pageCount) {
				String error = STRINGS[10] + pageIndex + "" + (this.pageCount - 1) + STRINGS[6];
				Log.Logs.error(error);
				throw new IOException(error);
			}
		}
	}

	protected abstract long writeContent(DataOutputStream output, boolean writeIndex) throws IOException;

	protected abstract long writeAll(DataOutputStream output) throws IOException;

	public abstract long writeTo(DataOutputStream output, Consumer<Float> progress) throws IOException;

	public long writeTo(RandomAccessFile output, Consumer<Float> progress) throws IOException {
		return writeTo(CollectionUtil.randomAccessOutput(output), progress);
	}

	public long writeTo(OutputStream output, Consumer<Float> progress) throws IOException {
		return writeTo(CollectionUtil.streamOutput(output), progress);
	}

	public long writeTo(ByteBuffer output, Consumer<Float> progress) throws IOException {
		return writeTo(CollectionUtil.bufferOutput(output), progress);
	}

	public long writeTo(byte[] output, Consumer<Float> progress) throws IOException {
		return writeTo(CollectionUtil.arrayOutput(output), progress);
	}

	public void readFrom(CountingDataInput input) throws IOException {
		this.input = input;
		position = 0;
		switch (mode) {
			case SIZE_LIMIT:
				readIndex(input);
				return;
			case FLAT:
				readContent(input);
				return;
			default:
				break;
		}
		Log.Logs.error(STRINGS[22]);
	}

	public void readFile(File file) throws IOException {
		readFrom(CollectionUtil.fileInput(file));
	}

	protected void readIndex(CountingDataInput output) throws IOException {
		int version = readHeader(output);
		if (version <= 0) {
			throw new IOException(STRINGS[47] + version);
		}
		if (isEmpty()) {
			findNode(output, NodeType2.EMPTY_INDEX);
			closeInput();
			return;
		}
		final NodeType2 checksum;
		if (getTree().contains(NodeType2.ALLNODE_INDEX_CHECKSUM, SearchMode.DFS)) {
			hasChecksum = true;
			checksum = NodeType2.ALLNODE_INDEX_CHECKSUM;
		} else {
			checksum = NodeType2.ALLNODE_INDEX;
		}
		final NodeType2 indexType = findNode(output, checksum);
		if (indexType == null) {
			throw new IOException(STRINGS[33] + checksum);
		}
	}

	protected abstract void readContent(CountingDataInput input) throws IOException;

	protected static long defaultMaxFileSize() {
		return MAX_LENGTH;
	}

	public abstract <C extends PointFormat> Class<C> getNodeClass();

	public String getNamePrefix() {
		return info.namePrefix();
	}

	public String getName(int pageIndex) {
		return info.name(pageIndex);
	}

	public FileExtension getPathType() {
		return info.pathType();
	}

	public abstract boolean parse(DataInputStream input) throws IOException;

	public boolean parse(byte[] input) throws IOException {
		final DataInputStream payload = CollectionUtil.arrayInput(input);
		return parse(payload);
	}

	public boolean parse(ByteBuffer buffer) throws IOException {
		return parse(CollectionUtil.bufferInput(buffer));
	}

	protected boolean readEntries(DataInputStream input) throws IOException {
		attach(input);
		final int entries = readHeader(input);
		for (int i = 0; i < entries; i++) {
			if (!readNode(input, i != entries - 1)) {
				return false;
			}
		}
		closeInput();
		return true;
	}

	protected boolean readEntries(ByteBuffer buffer) throws IOException {
		return readEntries(CollectionUtil.bufferInput(buffer));
	}

	protected boolean readEntries(byte[] buffer) throws IOException {
		return readEntries(CollectionUtil.arrayInput(buffer));
	}

	protected boolean readEntries(InputStream buffer) throws IOException {
		return readEntries(CollectionUtil.streamInput(buffer));
	}

	protected boolean readEntries(FileInputStream input) throws IOException {
		return readEntries(CollectionUtil.fileStreamInput(input));
	}

	public boolean readEntries(File file) throws IOException {
		return readEntries(CollectionUtil.fileInput(file));
	}

	protected boolean readFileFrom(long offset) throws IOException {
		try (FileInputStream input = new FileInputStream(pageFile)) {
			long l = input.skip(offset);
			if (l != offset) {
				Log.Logs.error(STRINGS[39] + getFile() + STRINGS[3] + offset);
				return false;
			}
			return readEntries(new BufferedInputStream(input));
		}
	}

	public void setProgressListener(@Nullable Consumer<Float> progressListener) {
		if (progressListener == null) {
			this.progressListener = (f) -> {
			};
			return;
		}
		this.progressListener = progressListener;
	}

	public boolean addSource(SourceItem item) {
		return false;
	}
}
