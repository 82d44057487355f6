/*
 * Describes the header-driven octree point format, in which the record size and the presence of
 * normals or flags come from the attributes listed in a FormatHeader. The layout is optional and
 * is kept only to be passed on, for instance when toComposite builds a CompositeOctreeFormat that
 * decodes each attribute separately. Iteration delegates to PointRecord.openPoints with this
 * format. spliterator wraps such an iterator in a RecordSpliterator over the same buffer, so that
 * streams can split the buffer by record count.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Spliterator;

public class OctreeV1Format implements PointFormat {
    /**
     * Message logged when the header reports a record size that is not positive.
     */
    private static final String RECORD_SIZE_ERROR;

    // Decodes the text constant of this class.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 106;
                    break;
                default:
                    mask = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (28 ^ mask));
            index++;
        } while (index < chars.length);
        RECORD_SIZE_ERROR = new String(chars).intern();
    }

    /**
     * Builds a format with no layout; toComposite on such an instance passes a null layout to the
     * attribute readers.
     */
    public OctreeV1Format(FormatHeader header) {
        this(null, header);
    }

    public OctreeV1Format(DataNode2 layout, FormatHeader header) {
        this.layout = layout;
        this.header = header;
    }

    private final DataNode2 layout;

    @Override
    public DataNode2 layout() {
        return layout;
    }

    private final FormatHeader header;

    @Override
    public FormatHeader header() {
        return header;
    }

    @Override
    public FormatType formatType() {
        return FormatType.OCTREE_V1;
    }

    @Override
    public boolean hasNormal() {
        // A null header or a null attribute list both count as having no normal, so this check
        // does not throw on a partly built header; hasFlag below follows the same rule.
        return header != null && header.getAttributes() != null && header.getAttributes().stream().anyMatch(a->a.getKind()==AttributeKind.NORMAL);
    }

    @Override
    public boolean hasFlag() {
        return header != null && header.getAttributes() != null && header.getAttributes().stream().anyMatch(a->a.getKind()==AttributeKind.FLAG);
    }

    @Override
    public PointFormat toComposite() {
        // Each call builds a new composite wrapper from this format's header attributes and
        // layout.
        return new CompositeOctreeFormat(this, layout());
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public int recordSize() {
        final int recordSize = header.getRecordSize();
        // A size that is not positive is only logged; it is still returned to the caller
        // unchanged.
        if (recordSize <= 0) Logs.LOGGER.error(RECORD_SIZE_ERROR);
        return recordSize;
    }

    @Override
    public Iterator < PositionedColor > iterate(int pointCount, ByteBuffer data) {
        return PointRecord.openPoints(pointCount, data, this);
    }

    @Override
    public Spliterator < PositionedColor > spliterator(ByteBuffer data) {
        // Passes a point count of 1 to openPoints; the RecordSpliterator computes its own size
        // from the bytes remaining in the buffer.
        final var it = iterate(1, data);
        return new RecordSpliterator(this, it, data);
    }
}
