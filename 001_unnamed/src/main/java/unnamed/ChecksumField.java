package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A checksum node of a block file: the checksum of the data the file holds before it, stored as an 8-byte number.
 */
public class ChecksumField extends TypedNode {

    @Nullable2
    private final Bindable metadata;

    private long checksum;

    public ChecksumField(@Nullable2 NodeType2 type, @Nullable2 Bindable metadata, long startIndex, long endIndex) {
        super(type, startIndex, endIndex);
        this.metadata = metadata;
    }

    /**
     * Copies the checksum value; the metadata reference is shared with the other node.
     */
    public ChecksumField(@NonNull ChecksumField other) {
        super(other);
        this.metadata = other.metadata;
        this.checksum = other.checksum;
    }

    @Override
    public ChecksumField copy() {
        return new ChecksumField(this);
    }

    public long getChecksum() {
        return checksum;
    }

    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }

    /** The metadata the node was made for; null when it was made without. */
    @Override
    @Nullable2
    public Bindable getMetadata() {
        return metadata;
    }

    @Override
    public boolean writeBody(CountingDataInput s) throws IOException {
        if (super.writeBody(s)) {
            this.checksum = s.readLong();
            return true;
        }
        return false;
    }

    @Override
    public boolean writeData(DataOutputStream s) throws IOException {
        // Writes the checksum after the base data, in the order writeBody reads it;
        // DataOutputStream writes the long as eight big-endian bytes.
        if (super.writeData(s)) {
            s.writeLong(this.checksum);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Hex without leading zeros: 255 shows as ff, a negative checksum as sixteen digits.
        return super.toString() + " " + Long.toHexString(checksum);
    }
}
