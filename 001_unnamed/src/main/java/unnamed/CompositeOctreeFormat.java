/*
 * Wraps an existing octree format so that each record is decoded field by field. The constructor
 * builds one RecordDecoder per header attribute from the given layout, and matches runs those
 * decoders in header order against a buffer. Record size, normal and flag presence are copied from
 * the wrapped base format, formatType is forwarded to it, and isComposite reports true.
 * Stream-based record matching throws, so records must be decoded from a ByteBuffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

final class CompositeOctreeFormat extends OctreeV1Format implements PointFormat {
    /**
     * One decoder per header attribute, in the order of header().getAttributes(); this order fixes
     * the order in which fields are decoded.
     */
    private final RecordDecoder[] decoders;
    private final int recordSize;
    private final boolean hasNormal;
    private final boolean hasFlag;
    private final OctreeV1Format base;

    public CompositeOctreeFormat(OctreeV1Format base, DataNode2 layout) {
        // The superclass receives the base's layout, not the layout argument; the argument is used
        // only to create the decoders.
        super(base.layout(), base.header());
        final var attributes = base.header().getAttributes();
        decoders = new RecordDecoder[attributes.size()];
        for (var i = 0; i < decoders.length; ++i) {
            decoders[i] = attributes.get(i).createReader(layout);
        }
        // Captured once at construction, so the base's record-size check and its log message run
        // here and not on each later call.
        recordSize = base.recordSize();
        hasNormal = base.hasNormal();
        hasFlag = base.hasFlag();
        this.base = base;
    }

    @Override
    public FormatType formatType() {
        return base.formatType();
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public int recordSize() {
        return recordSize;
    }

    @Override
    public boolean hasNormal() {
        return hasNormal;
    }

    @Override
    public boolean hasFlag() {
        return hasFlag;
    }

    /**
     * Returns true if every field of the record was decoded successfully.
     */
    @Override
    public boolean matches(ByteBuffer data, PrimitiveSink v) throws IOException {
        // Every decoder gets the same buffer and sink, in attribute order. The first decoder that
        // returns false ends the check with false, and the later decoders do not run. With no
        // attributes, every record matches.
        for (var decoder : decoders) {
            if (!decoder.decode(data, v)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean matchesRecord(DataInputStream input, PrimitiveSink v) throws IOException {
        // Only buffer decoding is offered; any stream-based read of a composite format throws
        // UnsupportedFeatureException.
        throw new UnsupportedFeatureException();
    }

    @Override
    public Iterator < PositionedColor > iterate(int pointCount, ByteBuffer data) {
        // Iterates with base.toComposite(), a newly built composite of the base, rather than with
        // this instance.
        return PointRecord.openPoints(pointCount, data, base.toComposite());
    }
}
