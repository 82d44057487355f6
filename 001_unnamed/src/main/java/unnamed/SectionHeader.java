package unnamed;

import java.nio.ByteBuffer;

/**
 * The volume record of a shortcut's location: the kind of drive the target lies on, the drive's serial number and
 * its label. Read from the buffer's position, which it leaves after the label.
 */
public class SectionHeader {

    /** The size of the record's fixed part when the label is also stored as UTF-16. */
    private static final int UNICODE_LABEL_OFFSET = 0x14;

    private final int size;
    private final int driveType;
    private final int serialNumber;
    private final String label;

    public SectionHeader(RecordReader reader, ByteBuffer source) {
        // Four ints in this order: size, drive type, serial number, then the label offset.
        this.size = source.getInt();
        this.driveType = source.getInt();
        this.serialNumber = source.getInt();
        int labelOffset = source.getInt();
        // With the UTF-16 offset, one more int sits before the label and is skipped, and the label
        // is read as UTF-16.
        if (labelOffset == UNICODE_LABEL_OFFSET) {
            source.getInt();
            this.label = RecordReader.readString(source, true);
        } else {
            this.label = RecordReader.readString(source, false);
        }
    }
}
