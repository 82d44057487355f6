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

public abstract class BlockFile<T> {
    public static final long MAX_BYTES = 2048L << 20;

    public static final int MAGIC = 0x4D534F01;
    public static final float TOLERANCE = 0.002F;

    private static final String[] STRINGS;

    // Builds the string table from the encoded data, part by part.
    static {
        String[] table = new String[52];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0018';
        int position = -1;
        parts:
        while (true) {
            int key = 27;
            position++;
            String part = encoded.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 71;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 102;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 42;
                            break;
                        default:
                            mask = 24;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                table[count++] = new String(chars).intern();
                position += partLength;
                if (stage == 0) {
                    if (position >= encodedLength) {
                        break parts;
                    }
                    partLength = encoded.charAt(position);
                } else {
                    if (position < encodedLength) {
                        partLength = encoded.charAt(position);
                        continue parts;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    partLength = '\u0007';
                    position = -1;
                }
                key = 38;
                position++;
                part = encoded.substring(position, position + partLength);
                stage = 0;
            }
        }
        STRINGS = table;
    }

    protected boolean active = true;
    private Path path;

    @Nullable
    protected File file;

    public long pending = 0;
    protected int blockLength = 0;
    public long dataStart = 0;
    public long dataSize = 0;

    protected List<Long> offsets;
    protected int index = -1;

    protected PointCloudFormat format;
    protected SplitMode layout = SplitMode.UNDEFINED;

    @NonNull
    protected final MediaTree root;

    public DataInputStream input;
    public File currentFile;
    public @Deprecated long bytesRead;
    public int pos = 0;
    public int chunkSize = 0;
    public int blockCount;
    public int mode = 0;
    public long heavyDataOffset = 0;

    public long limit;

    public boolean checksumEnabled = false;
    public short blockIndex = 0;

    @NonNull
    public final Class<T> type;

    protected long startTime = 0;
    protected long elapsed = 0;
    protected long total = 0;

    protected String label = STRINGS[47];
    protected long duration = 0;

    protected Consumer<Float> progressListener = f -> {};
    private float progress = 0;
    @NonNull
    protected Date date = new Date(0);

    public long maxBytes() {
        return defaultMaxBytes();
    }

    public static int getMagic() {
        return MAGIC;
    }

    public float getTolerance() {
        return TOLERANCE;
    }

    public byte getMagicByte() {
        return (byte) (getMagic() & 0xff);
    }

    public String describe() {
        return String.format(STRINGS[50], getMagicByte(), getTolerance());
    }

    public String getDescription() {
        return STRINGS[44] + describe();
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isInactive() {
        return !isActive();
    }

    public Path getPath() {
        return path;
    }

    protected BlockFile(Class<T> type, boolean active, PointCloudFormat format) {
        this.type = type;
        this.active = active;
        this.format = format;
        this.root = new MediaTree(null, new FolderNode());
        this.bytesRead = 0;
        this.heavyDataOffset = 0;
        this.blockIndex = 0;
        this.input = null;
    }

    public void openPath(Path sourcePath, boolean findChecksum) {
        if (CollectionUtil.isMissing(sourcePath)) {
            Log.LOGGER.debug(STRINGS[46]);
            return;
        }

        File file = sourcePath.toFile();
        Document4 formatType = Document4.typeOf(file);
        if (Document4.FOLDER.equals(formatType)) {
            this.path = sourcePath;
            if (!findChecksum || format == null) {
                return;
            }
            String filename = getFormatFileName();
            if (CollectionUtil.isBlank(filename)) {
                return;
            }

            File dataFile = sourcePath.resolve(filename).toFile();
            setFile(dataFile, false);
            return;
        }

        setFile(file, true);
    }

    public List<Contact> collectLocators() {
        List<Contact> points = new ArrayList<>();
        this.getTree().children().forEach(f -> {
            if (f.getContent() instanceof MediaNode) {
                points.add(((MediaNode) f.getContent()).getContact());
            }
        });
        return points;
    }

    public void readAll(List<Contact> points) {
        readList(points, true);
    }

    public boolean readList(List<Contact> points, boolean skipIfRead) {
        if (skipIfRead) {
            this.resetLocators();
        }
        for (Contact point : points) {
            if (!this.accepts(point.getWriter())) {
                return false;
            }
        }
        return true;
    }

    public void resetLocators() {
        this.getTree().children().remove(SegmentType.LOCATOR);
        this.getDataNode().children().remove(SegmentType.LOCATOR);
    }

    @Nullable
    public File getFile() {
        return file;
    }

    public void setFile(@NonNull File file, boolean findChecksum) {
        this.file = file;
        if (findChecksum) {
            this.openPath(file.toPath().getParent(), false);
        }
    }

    public long getDataStart() {
        return dataStart;
    }

    public long getDataSize() {
        return dataSize;
    }

    public List<Long> getOffsets() {
        return offsets;
    }

    public void resetOffsets() {
        if (offsets == null) {
            offsets = new ArrayList<>();
        } else {
            offsets.clear();
        }
        offsets.add(0L);
        this.blockIndex = 0;
    }

    public abstract boolean readNext();

    public Options getBlockRange() {
        int start = getOffsets().get(blockIndex * 2).intValue();
        int length = getOffsets().get(blockIndex * 2 + 2).intValue();
        return new Options(start, length);
    }

    public long getOffset(int index) {
        return getOffsets().get(index * 2 + 1);
    }

    public PointCloudFormat getFormat() {
        return format;
    }

    public void setFormat(PointCloudFormat format) {
        this.format = format;
    }

    public SplitMode getLayout() {
        return layout;
    }

    public void setLayout(SplitMode layout) {
        this.layout = layout;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float value) {
        this.progress = value;
        this.progressListener.accept(value);
    }

    @NonNull
    public FolderView getTree() {
        return FolderNode.viewOf(getRoot());
    }

    @NonNull
    public FileNode getDataNode() {
        return (FileNode) FolderNode.dataOf(getRoot()).getContent();
    }

    @NonNull
    public MediaTree getRoot() {
        return this.root;
    }

    @Nullable
    public MediaTree getToc() {
        return getRoot().findChild(SegmentType.TOC, TraverseMode.CHILD_DIRECT);
    }

    @NonNull
    public final FolderNode getContext() {
        return (FolderNode) this.root.getContent();
    }

    public long measureDuration() {
        this.duration = System.currentTimeMillis() - startTime;
        return this.duration;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    public long updateElapsed() {
        setElapsed(DateFormat2.secondsSince(startTime));
        return this.total;
    }

    public long updateTotal() {
        setTotal(DateFormat2.secondsSince(startTime));
        return this.elapsed;
    }

    public long getElapsed() {
        return total;
    }

    public void setElapsed(long elapsed) {
        this.total = elapsed;
    }

    public long getTotal() {
        return elapsed;
    }

    public void setTotal(long total) {
        this.elapsed = total;
    }

    protected void copyFrom(BlockFile<T> other) {
        if (other == null) {
            return;
        }

        this.dataStart = other.dataStart;
        this.dataSize = other.dataSize;
        setDuration(other.getDuration());
        this.getRoot().copyFrom(other.getRoot());
        this.total = other.total;
        this.layout = other.layout;
        setModifiedDate(other.getModifiedDate());
    }

    public abstract File getBlockFile(int blockNumber) throws IOException;

    public void attach(DataInputStream input) {
        this.input = input;
        this.clearNodes();
        this.limit = 0;
        this.pos = 0;
        this.chunkSize = 0;
        this.bytesRead = 0;
        this.heavyDataOffset = 0;
    }
    
    public boolean nextBlock() throws IOException {
        closeInput();

        this.blockIndex++;
        return seekBlock(this.blockIndex);
    }

    public boolean seekBlock(short blockNumber) throws IOException {
        this.blockIndex = blockNumber;
        this.currentFile = getBlockFile(blockIndex);
        if (blockIndex != 0 && blockIndex >= blockCount) {
            Log.LOGGER.error(String.format(STRINGS[32], currentFile, blockIndex + 1, blockCount));
            return false;
        }
        if (!openFile(false, false)) {
            Log.LOGGER.error(STRINGS[4] + currentFile);
            return false;
        }
        heavyDataOffset = getHeavyDataOffset();
        if (!verify()) {
            return false;
        }
        read(currentFile);
        return true;
    }

    public void clearNodes() {
        this.getRoot().clear();
    }

    protected boolean verify() {
        return true;
    }

    public void closeInput() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
    }

    public long getHeavyDataOffset() {
        return getNodeOffset(SegmentType.ALLNODE_HEAVY_DATA);
    }

    public long getNodeOffset(SegmentType type) {
        return getRoot().offsetOf(type);
    }

    public ByteRange getNode(SegmentType type) {
        return getRoot().rangeOf(type);
    }

    public boolean verifyBlocks(boolean findChecksum) {
        boolean success = true;
        for (int i = 0; i < blockCount; i++) {
            try {
                this.currentFile = getBlockFile(i);
            } catch (IOException e) {
                Log.LOGGER.error(Log.describe(e));
            }
            if (!openFile(false, findChecksum)) {
                success = false;
            }
        }
        return success;
    }

    protected boolean verifyChecksum(boolean write, RandomAccessFile file) throws IOException {
        long start = getNodeOffset(SegmentType.CHECKSUM_BEGIN);
        long end = getNodeOffset(SegmentType.CHECKSUM_END);

        if (start < 0 && end < 0) {
            Log.LOGGER.warn(STRINGS[22]);
            return true;
        }

        if (start < 0 || end < 0) {
            return false;
        }

        int desiredChecksum = computeChecksum(file, start, end - start);
        if (write) {
            file.writeInt(desiredChecksum);
            return true;
        }

        int actualChecksum = file.readInt();

        if (actualChecksum != desiredChecksum) {
            Log.LOGGER.error(STRINGS[27] + start + "" + end + STRINGS[17] + actualChecksum + STRINGS[23] + desiredChecksum + STRINGS[49]);
            return false;
        }

        return true;
    }

    protected int computeChecksum(RandomAccessFile file, long start, long total) throws IOException {
        Checksum checksum = new CRC32();

        int bytes = (int) total;
        int amount = Math.min(2048, bytes);
        byte[] buffer = new byte[amount];

        file.seek(start);

        while (bytes > 0) {
            file.read(buffer, 0, amount);
            checksum.update(buffer, 0, amount);
            bytes = bytes - amount;
            if (bytes < amount) {
                amount = bytes;
            }
        }

        return (int) checksum.getValue();
    }

    protected abstract long findChecksum(boolean write, RandomAccessFile file) throws IOException;

    protected int getExtraSize() {
        return 0;
    }

    protected abstract int getVersion();

    public boolean openFile(boolean write, boolean remove) {
        try {
            readFrom2(this.currentFile);
        } catch (IOException e) {
            Log.LOGGER.error(Log.describe(e));
            return false;
        }

        if (!checksumEnabled) {
            return true;
        }

        String mode = write ? STRINGS[38] : "";
        try (RandomAccessFile file = new RandomAccessFile(this.currentFile, mode)) {
            if (write && remove) {
                long absent = findChecksum(write, file);
                if (absent >= 0) {
                    return false;
                }
            }

            if (!verifyChecksum(write, file)) {
                return false;
            }

            if (!write && remove) {
                long present = findChecksum(write, file);
                if (present >= 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.LOGGER.error(Log.describe(e));
            return false;
        }
    }

    public boolean recordBlock() {
        Log.LOGGER.info(String.format(STRINGS[34], blockIndex, blockLength, pending));

        if (!CollectionUtil.isValidSize(blockLength)) {
            Log.LOGGER.error(STRINGS[19] + blockLength);
            return false;
        }

        if (pending < 0) {
            Log.LOGGER.error(STRINGS[41] + pending);
            return false;
        }

        offsets.add(this.pending);
        offsets.add((long) this.blockLength);
        pending = 0;
        blockIndex++;
        return true;
    }

    public long getMaxBytes() {
        return defaultMaxBytes();
    }

    public long getReserveBytes() {
        return 5 << 20;
    }

    public boolean wouldOverflow(long nextBytes) {
        return exceedsLimit(pending, nextBytes);
    }

    public boolean exceedsLimit(long current, long next) {
        if ((current + next) > (getMaxBytes() - getReserveBytes())) {
            return true;
        } else {
            return false;
        }
    }

    public String getFileName() {
        return AppInfo.INSTANCE.format(STRINGS[6]);
    }

    public boolean writeReport() {
        String fileName = getFileName();
        File logFile = getPath().resolve(fileName).toFile();
        Log.LOGGER.info(STRINGS[18] + logFile);
        boolean success;
        try (PrintWriter writer = new PrintWriter(logFile)) {
            Log.LOGGER.info(STRINGS[29]);
            success = writeStats(writer, 0);
        } catch (Exception e) {
            Log.LOGGER.error(Log.describe(e));
            success = false;
        }
        if (!success) {
            Log.LOGGER.error(STRINGS[43] + logFile);
        } else {
            Log.LOGGER.info(STRINGS[33]);
        }
        return success;
    }

    public boolean writeStats(PrintWriter writer, int totalCount) {
        writer.println(STRINGS[40] + CollectionUtil.reportHeader());

        writer.println(STRINGS[26] + DateFormat2.formatMillis(getElapsed() * 1000L));
        writer.println(STRINGS[14] + DateFormat2.formatMillis(getTotal() * 1000L));

        int total = (int) getRoot().count(SegmentType.LOCATOR, false);
        if (total > 0) {
            long reduced = getRoot().countMatching(f -> {
                MediaNode locatorNode = f.contentAs(MediaNode.class);
                return locatorNode == null ? false : locatorNode.getContact().isReduced();
            }, false);
            writer.println(STRINGS[3] + reduced + STRINGS[21] + (total - reduced) + STRINGS[48] + total);
        }

        writer.println(STRINGS[31] + blockCount);
        writer.println(STRINGS[0] + dataStart);
        writer.println(STRINGS[25] + dataSize);
        return true;
    }

    public abstract T getPayload();

    public abstract void setPayload(T payload);

    protected boolean isEmpty() {
        return getPayload() == null;
    }

    protected void writeBlockHeader(DataOutputStream output, int chunkCount) throws IOException {
        output.writeInt(getMagic());
        output.writeInt(chunkCount);
        this.bytesRead += 8;
    }

    protected int readBlockHeader(DataInputStream input) throws IOException {
        int magic = input.readInt();
        if (magic != getMagic()) {
            throw new IOException(STRINGS[37] + getMagic() + STRINGS[45] + magic);
        }
        int chunkCount = input.readInt();
        this.bytesRead += 8;
        return chunkCount;
    }

    public static void writeChunkType(DataOutputStream output, @NonNull SegmentType type) throws IOException {
        output.writeShort(type.code());
    }

    public static SegmentType readChunkType(DataInputStream input) throws IOException {
        short header = input.readShort();
        return SegmentType.fromCode(header);
    }

    protected boolean readChunk(DataInputStream input, boolean addNode) throws IOException {
        SegmentType type = readChunkType(input);
        if (type == SegmentType.UNDEFINED) {
            Log.LOGGER.error(STRINGS[39]);
            Log.LOGGER.error(STRINGS[35] + getRoot());
        }
        int chunkSize = input.readInt();
        bytesRead += 6;

        long start = bytesRead;
        long end = start + chunkSize;

        TypedNode node = new TypedNode(type, start, end);

        getRoot().addNode(node);

        if (addNode) {
            skipBytes(input, chunkSize);
            this.bytesRead = end;
        }
        this.limit = end;
        return true;
    }

    protected SegmentType seekChunk(ProjectReader input, SegmentType desired) throws IOException {
        return seekChunks(input, false, desired);
    }

    protected SegmentType seekAnyChunk(ProjectReader input, SegmentType... chunks) throws IOException {
        return seekChunks(input, true, chunks);
    }

    protected SegmentType seekChunks(ProjectReader input, boolean multiple, SegmentType... chunks) throws IOException {
        List<SegmentType> found = new ArrayList<>(chunks.length);
        SegmentType value = null;
        while (this.input != null && bytesRead < limit) {
            value = readChunkType((DataInputStream) input);
            chunkSize = SegmentType.readLength(input);
            bytesRead += 6;

            boolean matched = false;
            for(SegmentType chunk : chunks) {
                if (value == chunk) {
                    found.add(value);
                    matched = true;
                    if (!multiple) {
                        return value;
                    }
                    if (!readField(input, chunk)) {
                        throw new IOException(STRINGS[28] + chunk);
                    }
                    break;
                }
            }
            if (!matched) {
                skipBytes(input, chunkSize);
            }
            bytesRead += chunkSize;
        }
        if (found.isEmpty()) {
            throw new IOException(STRINGS[24] + Arrays.toString(chunks));
        } else if (found.size() > chunks.length) {
            Log.LOGGER.error(String.format(STRINGS[30], found.toString(), Arrays.toString(chunks)));
        }
        return value;
    }

    public static void skipBytes(DataInputStream input, int chunkBytes) throws IOException {
        while (chunkBytes > 0) {
            int count = (int) input.skip(chunkBytes);
            if (count < 0) {
                Log.LOGGER.error(STRINGS[8]);
                break;
            }
            chunkBytes -= count;
        }
    }

    protected void writeChunks(DataOutputStream output, SegmentType... chunks) throws IOException {
        for(SegmentType chunk : chunks) {
            writeChunk(output, chunk);
        }
    }

    protected void writeChunk(DataOutputStream output, SegmentType type) throws IOException {
        writeChunkType(output, type);
        this.bytesRead += 6;

        long start = this.bytesRead;
        long bytes = writeChunkBody(output, type);
        this.bytesRead = start + bytes;

        if (this.bytesRead != output.size()) {
            Log.LOGGER.error(type + STRINGS[11] + bytesRead + STRINGS[10] + output.size());
        }

        TypedNode node = new TypedNode(type, start, this.bytesRead);
        getRoot().addNode(node);
        this.limit = this.bytesRead;
    }

    // Writes the body of a chunk and returns the number of body bytes.
    protected long writeChunkBody(DataOutputStream output, SegmentType type) throws IOException {
        switch (type) {
            case CHECKSUM_BEGIN:
                SegmentType.writeLength(output, 0L);
                return 0;
            case CHECKSUM_END:
                return writeLong(output, mode, 4);
            case NUM_POINTS_GLOBAL:
                return writeLong(output, getDataSize(), 8);
            case FILE_IND_COUNT:
                SegmentType.writeLength(output, 4L);
                output.writeShort(this.blockIndex);
                output.writeShort(this.blockCount);
                return 4;
            case NUM_NODES_GLOBAL:
                return writeLong(output, getDataStart(), 4);
            case NAME:
                return writeString(output, getLabel());
            case DATE_CREATED:
                return writeLong(output, getDate().getTime(), 8);
            case ELAPSED_CREATED:
                return writeLong(output, getDuration(), 8);
            case DATE_SURVEY:
                return writeLong(output, getModifiedDate().getTime(), 8);
            case TRANSFORMATION:
                return writeSpec(output, getSpec());
            case ALLNODE_HEAVY_DATA:
                return writeBody(output);
            case ALLNODE_INDEX:
                return writePayload(output, false);
            case ALLNODE_INDEX_CHECKSUM:
                return writePayload(output, true);
            default:
                return 0;
        }
    }

    protected abstract Matrix4dExt getSpec();

    protected abstract void setSpec(Matrix4dExt value);

    public long getDuration() {
        return this.duration;
    }

    @NonNull
    public Date getDate() {
        return date;
    }

    public abstract Date getModifiedDate();

    public abstract boolean setModifiedDate(Date value);

    protected void setDate(Date date) {
        if (date != null) {
            this.date = date;
        }
    }

    protected void setDuration(long duration) {
        this.duration = duration;
    }

    protected boolean readField(ProjectReader input, SegmentType type) throws IOException {
        this.pos = 0;
        switch (type) {
            case UNDEFINED:
            case IGNORE:
                skipBytes(input, chunkSize);
                Log.LOGGER.warn(STRINGS[16]);
                return true;
            case CHECKSUM_BEGIN:
                return true;
            case CHECKSUM_END:
                mode = (int) SegmentType.readNumber(input, chunkSize);
                return true;
            case NUM_POINTS_GLOBAL:
                dataSize = (int) SegmentType.readNumber(input, chunkSize);
                return true;
            case FILE_IND_COUNT:
                readHeader(input);
                return true;
            case NUM_NODES_GLOBAL:
                dataStart = (int) SegmentType.readNumber(input, chunkSize);
                return true;
            case NAME:
                setLabel(SegmentType.readString(input));
                return true;
            case DATE_CREATED:
                setDate(new Date(SegmentType.readNumber(input, chunkSize)));
                return true;
            case ELAPSED_CREATED:
                setDuration(SegmentType.readNumber(input, chunkSize));
                return true;
            case DATE_SURVEY:
                setModifiedDate(new Date(SegmentType.readNumber(input, 8)));
                return true;
            case TRANSFORMATION:
                setSpec(Item2.readMatrix(input));
                return true;
            case ALLNODE_HEAVY_DATA:
            case SMALLNODE_DATA:
                Log.LOGGER.error(type + STRINGS[5]);
                skipBytes(input, chunkSize);
                return true;
            case ALLNODE_INDEX:
            case SMALLNODE_INDEX:
            case ALLNODE_INDEX_CHECKSUM:
                return readValue(input, type, chunkSize);
            default:
                return false;
        }
    }

    protected abstract boolean readValue(ProjectReader input, SegmentType type, int chunkSize) throws IOException;

    protected static int writeLong(DataOutputStream out, long data, int type) throws IOException {
        SegmentType.writeLength(out, type);
        return SegmentType.writeNumber(out, data, type);
    }

    protected static int writeDouble(DataOutputStream out, double data, int type) throws IOException {
        SegmentType.writeLength(out, type);
        return SegmentType.writeDecimal(out, data, type);
    }

    @Deprecated
    protected static int writeStringLegacy(DataOutputStream out, String data) throws IOException {
        int limit = data.length() > 0xff ? 0xff : data.length();
        long length = 1L + limit * 2;
        SegmentType.writeLength(out, length);
        return SegmentType.writeChars(out, data);
    }

    protected static int writeString(DataOutputStream out, String data) throws IOException {
        return SegmentType.writeString(out, data, true);
    }

    protected static int writeSpec(DataOutputStream out, Matrix4dExt data) throws IOException {
        SegmentType.writeLength(out, 128L);
        return Item2.writeMatrix(out, data);
    }

    protected void readHeader(DataInputStream input) throws IOException {
        short blockNumber = input.readShort();
        short totalCount = input.readShort();

        if (blockIndex != blockNumber) {
            Log.LOGGER.error(STRINGS[12] + blockIndex + STRINGS[20] + blockNumber);
        }

        if (blockCount <= 0) {
            Log.LOGGER.info(STRINGS[9] + totalCount + STRINGS[2]);
            blockCount = totalCount;
        }

        if (layout == SplitMode.SIZE_LIMIT && blockIndex >= blockCount) {
            String error = STRINGS[13] + blockIndex + "" + (blockCount-1) + STRINGS[7];
            Log.LOGGER.error(error);
            throw new IOException(error);
        }
    }

    protected abstract long writePayload(DataOutputStream output, boolean heavy) throws IOException;

    protected abstract long writeBody(DataOutputStream output) throws IOException;

    public abstract long writeTo(DataOutputStream output, Consumer<Float> progress) throws IOException;

    public long writeTo(RandomAccessFile output, Consumer<Float> progress) throws IOException {
        return writeTo(CollectionUtil.wrapRandomAccess(output), progress);
    }

    public long writeTo(OutputStream output, Consumer<Float> progress) throws IOException {
        return writeTo(CollectionUtil.wrapOutput(output), progress);
    }

    public long writeTo(ByteBuffer output, Consumer<Float> progress) throws IOException {
        return writeTo(CollectionUtil.wrapBufferOutput(output), progress);
    }

    public long writeTo(byte[] output, Consumer<Float> progress) throws IOException {
        return writeTo(CollectionUtil.wrapArrayOutput(output), progress);
    }

    public void read(ProjectReader input) throws IOException {
        this.input = input;
        this.bytesRead = 0;
        switch (layout) {
            case SIZE_LIMIT:
                readIndex(input);
                break;
            case FLAT:
                readBody(input);
                break;
            default:
                Log.LOGGER.error(STRINGS[36]);
        }
    }

    public void read(File file) throws IOException {
        this.read(CollectionUtil.openReader(file));
    }

    protected void readIndex(ProjectReader input) throws IOException {
        int chunkCount = readBlockHeader((DataInputStream) input);
        if (chunkCount <= 0) {
            throw new IOException(STRINGS[1] + chunkCount);
        }
        if (isEmpty()) {
            seekChunk(input, SegmentType.PAYLOAD);
            closeInput();
            return;
        }
        SegmentType type;
        if (getRoot().contains(SegmentType.ALLNODE_INDEX_CHECKSUM, TraverseMode.DFS)) {
            this.checksumEnabled = true;
            type = SegmentType.ALLNODE_INDEX_CHECKSUM;
        } else {
            type = SegmentType.ALLNODE_INDEX;
        }
        if (seekChunk(input, type) == null) {
            throw new IOException(STRINGS[42] + type);
        }
    }

    protected abstract void readBody(ProjectReader input) throws IOException;

    protected static long defaultMaxBytes() {
        return MAX_BYTES;
    }

    public abstract <C extends Sampler> Class<C> getClassOf();
    
    public String getFormatFileName() {
        return format.fileName();
    }

    public String getFormatString(int index) {
        return format.partFileName(index);
    }

    public Document4 getFormatType() {
        return format.type();
    }

    
    public abstract boolean readFrom(DataInputStream input) throws IOException;

    public boolean readFrom(byte[] input) throws IOException {
        return readFrom(CollectionUtil.wrapArrayInput(input));
    }

    public boolean readFrom(ByteBuffer input) throws IOException {
        return readFrom(CollectionUtil.wrapBufferInput(input));
    }

    
    protected boolean readStream(DataInputStream input) throws IOException {
        attach(input);

        int chunkCount = readBlockHeader(input);
        for (int i = 0; i < chunkCount; i++) {
            // every chunk but the last is skipped after its node is recorded
            boolean skip = (i != chunkCount-1);
            if (!readChunk(input, skip)) {
                return false;
            }
        }
        closeInput();
        return true;
    }

    
    protected boolean readFrom2(ByteBuffer input) throws IOException {
        return readStream(CollectionUtil.wrapBufferInput(input));
    }

    protected boolean readFrom2(byte[] input) throws IOException {
        return readStream(CollectionUtil.wrapArrayInput(input));
    }

    protected boolean readFrom(InputStream input) throws IOException {
        return readStream(CollectionUtil.wrapInput(input));
    }

    protected boolean readFrom(FileInputStream input) throws IOException {
        return readStream(CollectionUtil.wrapFileInput(input));
    }

    public boolean readFrom2(File file) throws IOException {
        return readStream(CollectionUtil.openReader(file));
    }

    protected boolean readFromOffset(long offset) throws IOException {
        boolean success;
        try (FileInputStream input = new FileInputStream(this.currentFile)) {
            if (input.skip(offset) == offset) {
                success = readFrom(new BufferedInputStream(input));
            } else {
                success = false;
                Log.LOGGER.error(STRINGS[51] + getFile() + STRINGS[15] + offset);
            }
        }
        return success;
    }

    public void setProgressListener(@Nullable Consumer<Float> listener) {
        this.progressListener = listener == null ? f -> {} : listener;
    }

    public boolean accepts(ImageWriter writer) {
        return false;
    }
}
