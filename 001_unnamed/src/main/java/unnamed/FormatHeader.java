package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The header of a point record format: the attributes each record holds, in order.
 */
public class FormatHeader {

    private final List<AttributeRecord> attributes = new ArrayList<>();

    public FormatHeader() {
    }

    public FormatHeader(List<AttributeRecord> attributes) {
        // The list is copied, so later changes to the argument do not reach the header.
        this.attributes.addAll(attributes);
    }

    public void add(AttributeRecord attribute) {
        attributes.add(attribute);
    }

    public List<AttributeRecord> getAttributes() {
        // This is a read-only view, but attributes added later through add still show up in it.
        return Collections.unmodifiableList(attributes);
    }

    /** values a record holds beyond its position and colour: one per attribute */
    public int extraValueCount() {
        return attributes.size();
    }

    /** bytes of one record: the sum of the byte counts of the attributes */
    public int getRecordSize() {
        // For example, attributes with counts 4, 2 and 1 give 7 bytes. An empty header gives 0.
        int size = 0;
        for (AttributeRecord attribute : attributes) {
            size += attribute.getCount();
        }
        return size;
    }
}
