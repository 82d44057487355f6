/*
 * Extends the block-structured node file with a 2D bounding box, a property bag and an
 * index-encoding tag, and reads and writes them as nodes. Writing resets the position and node
 * tree, emits a header that counts the subclass's write sections plus one, writes those sections,
 * then the heavy-data node. Reading goes type, then size, then payload: writeNodeData and
 * parseNode each let the base class try a node first and handle only what it leaves. readIndex
 * reads the header, then either scans all read sections of an empty file or locates the all-node
 * index. Log and exception texts come from a nine-entry table filled once at class load.
 */
package unnamed;

import geometry.Point3;
import geometry.Point3fExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

public abstract class SectionHandler<T extends AbstractPropertyStore> extends BlockFile<T> {
//region Messages
    private static final String[] MESSAGES;

    static {
        // the messages are stored XOR-encoded in two packed blocks of length-prefixed chunks
        String[] strings = new String[9];
        // The returned count makes the second block fill the table right after the entries of the
        // first.
        int count = decodeChunks(strings, 0, "", 26, 126);
        decodeChunks(strings, count, "", 42, 84);
        MESSAGES = strings;
    }

    /**
     * Splits packed into consecutive chunks. The first chunk's length is firstLength, and each
     * later chunk is preceded by one char whose value is its length. pos starts at -1 so that
     * pos++ lands on 0 for the first chunk and steps past the length char for later ones. For
     * example, with firstLength 3, chunk one covers 0..2, the char at 3 gives the next length, and
     * the next chunk starts at 4. Returns the next free index in target.
     */
    private static int decodeChunks(String[] target, int index, String packed, int firstLength, int base) {
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[index++] = decode(packed.substring(pos, pos + length), base);
            pos += length;
            if (pos >= packed.length()) return index;
            length = packed.charAt(pos);
        }
    }

    /**
     * Each char is XORed with base combined with a key that repeats every seven positions, and the
     * result is interned.
     */
    private static String decode(String encoded, int base) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 61;
                    break;
                case 4:
                    key = 105;
                    break;
                case 5:
                    key = 105;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (base ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
//endregion

//region Static Methods
    public static void writeSourceId(FormatHeader header, int sourceId) {
        // Only a positive id is stored. Zero is logged as info and negative as an error, and
        // neither changes the header.
        if (sourceId == 0) {
            Log.logger.info(MESSAGES[3]);
            return;
        }
        if (sourceId < 0) {
            Log.logger.error(MESSAGES[2]);
            return;
        }

        header.add(new AttributeRecord(AttributeKind.SOURCE_ID, CollectionUtil.toInt((long) sourceId), DataFormat.UNSIGNED, IntRange.DEFAULT, MESSAGES[4]));
    }
//endregion

//region Properties
    public BoundingBox2 bounds = null;
    public PropertyBag meta = null;
    /**
     * Stays UNDEFINED until a SOURCE_TYPE node is parsed or setEncoding is called.
     */
    protected IndexType encoding = IndexType.UNDEFINED;
//endregion

//region Construction
    protected SectionHandler(Class<T> storeType, boolean isWrite, FormatType formatType) {
        super(storeType, isWrite, formatType);
    }

    /**
     * A null parent leaves this object untouched. The bounds and meta references are shared with
     * the parent, not duplicated, and a missing bounds only produces a debug message.
     */
    protected void copyFrom(SectionHandler<T> parent) {
        if (parent == null) return;
        super.copyFrom(parent);
        this.bounds = parent.bounds;
        this.meta = parent.meta;
        if (this.bounds == null) {
            Log.logger.debug(MESSAGES[1]);
        }
    }
//endregion

//region Writing
    @Override public long writeNodeData(DataOutputStream out, NodeType2 type) throws IOException {
        long nodeLength = super.writeNodeData(out, type);
        // A positive length means the base class already wrote this node type, so only zero-length
        // results fall through to the cases here.
        if (nodeLength > 0) return nodeLength;
        switch (type) {
            // 24 bytes are six 4-byte floats: min x, y, z, then max x, y, z, the same order
            // readBounds consumes.
            case BB_32F_XYZ:
                // bounds
                NodeType2.writeSize(out, 24L);
                // min
                Point3fExt b = new Point3fExt(this.bounds.getMin());
                out.writeFloat(b.x);
                out.writeFloat(b.y);
                out.writeFloat(b.z);
                // max
                b = new Point3fExt(this.bounds.getMax());
                out.writeFloat(b.x);
                out.writeFloat(b.y);
                out.writeFloat(b.z);
                return 24;

            case NUM_POINTS_GLOBAL:
                return writeValue(out, getLastOffset(), 8);

            case NUM_NODES_GLOBAL:
                return writeValue(out, getIndexOffset(), 4);

            case SOURCE_TYPE:
                return writeString(out, this.encoding.name());

            // Zero tells the caller that neither this class nor the base class writes this node
            // type.
            default:
                return 0;
        }
    }
//endregion

//region Interface Inspection
    protected void setEncoding(IndexType encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns false when a skipped payload comes up short. Otherwise it returns the result of
     * parseNode, which is false for a type no handler knows.
     */
    public boolean readNext(CountingDataInput in) throws IOException {
        var type = BlockFile.readNodeType((DataInputStream) in);
        int size = NodeType2.readSize(in);
        // An UNDEFINED node's payload is skipped by its declared size, so the stream stays aligned
        // on the next node.
        if (type == NodeType2.UNDEFINED) {
            if (in.skip(size) != size) {
                return false;
            }
            return true;
        }
        return parseNode(in, type);
    }

    @Override public boolean parseNode(CountingDataInput in, NodeType2 type) throws IOException {
        // The base class gets the first chance, so a type it handles never reaches the cases
        // below.
        if (super.parseNode(in, type)) return true;
        switch(type) {
            case BB_32F_XYZ: {
                readBounds(in);
                return true;
            }
            case SOURCE_TYPE: {
                setEncoding(IndexType.fromCode(NodeType2.readCode(in)));
                return true;
            }
            default:
                break;
        }
        return false;
    }

    @Override public void readIndex(CountingDataInput in) throws IOException {
        var nBytes = readHeader((DataInputStream) in);
        // A header byte count of zero or below is rejected, with the count appended to the
        // message.
        if (nBytes <= 0) throw new IOException(MESSAGES[8] + nBytes);
        // An empty file gets a scan of the subclass's read sections, and then the input is closed
        // with no index lookup.
        if (isEmpty()) {
            findNodes(in, false, getReadSections());
            closeInput();
            return;
        }
        NodeType2 entryType;
        // The checksum variant is preferred only when the tree lists it as a direct child, and
        // choosing it also sets hasChecksum.
        if (this.getTree().contains(NodeType2.ALLNODE_INDEX_CHECKSUM, SearchMode.CHILD_DIRECT)) {
            entryType = NodeType2.ALLNODE_INDEX_CHECKSUM;
            this.hasChecksum = true;
        }
        else {
            entryType = NodeType2.ALLNODE_INDEX;
        }
        var result = findNode(in, entryType);
        if (result == null) throw new IOException(MESSAGES[0] + entryType);
    }

    protected abstract NodeType2[] getReadSections();

    /**
     * Replaces any earlier box with a fresh one built by including the min point and then the max
     * point. The same Point3fExt is reset for the second point.
     */
    protected void readBounds(DataInputStream in) throws IOException {
        this.bounds = new BoundingBox2();
        Point3fExt v = new Point3fExt(in.readFloat(), in.readFloat(), in.readFloat());
        this.bounds.include(v);
        v.set(in.readFloat(), in.readFloat(), in.readFloat());
        this.bounds.include(v);
    }
//endregion

//region Inspection
    @Override public File getPageFile(int max) throws IOException {
        var path = getPath();
        return path.resolve(getName(max)).toFile();
    }
//endregion

//region Events
    @Override protected boolean verifyPage() {
        // A negative heavyDataOffset means it is still unknown, so it is taken from the
        // SMALLNODE_DATA node size. If that is still negative, the page fails and the FLAT layout
        // is not set.
        if (this.heavyDataOffset < 0) {
            this.heavyDataOffset = getNodeSize(NodeType2.SMALLNODE_DATA);
            if (this.heavyDataOffset < 0) {
                Log.logger.error(MESSAGES[7] + this.pageFile);
                return false;
            }
            this.mode = IndexLayout.FLAT;
        }
        else {
            this.mode = IndexLayout.SIZE_LIMIT;
        }

        // A zero pageCount would divide by zero, so a tiny non-zero progress is reported instead.
        // Otherwise page 3 of 12 reports 0.25.
        if (this.pageCount == 0) {
            setProgress(0.0001f);
            return true;
        }
        setProgress(this.pageIndex / (float) this.pageCount);
        return true;
    }
//endregion

//region Operations
    @Override public long writeTo(DataOutputStream out, Consumer<Float> progress) throws IOException {
        // Resetting position and tree first makes each call start from scratch, and the returned
        // position counts from this zero.
        this.position = 0;
        resetTree();

        setProgressListener(progress);

        var sections = getWriteSections();
        // The extra 1 is the heavy-data node written after the sections, so the header count and
        // the nodes written must stay in step.
        this.writeHeader(out, 1 + sections.length);

        this.writeNodes(out, sections);

        this.writeNode(out, NodeType2.ALLNODE_HEAVY_DATA);

        Log.logger.debug(MESSAGES[5] + this.getTree());

        return this.position;
    }

    protected abstract NodeType2[] getWriteSections();
//endregion

    public static void logOutput(BoundingBox2 bounds, OutputStream target, int pointCount, IndexLayout mode, ConversionOptions options, PropertyBag metadata) throws IOException {
        // Only the target's string form is logged here.
        Log.logger.info(MESSAGES[6] + target);
    }
}
