package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The layout of a point record: its fields in order ({@link RecordItem}), each with its size in bytes. A conversion
 * that writes records of the layout keeps the index and the header of its cache in the files named here, the files
 * of the octree and point-cloud formats.
 */
public class RecordList implements SizeProvider.Format {

    private final int code;
    private final String name;
    private final List<RecordItem> items = new ArrayList<>();

    /**
     * @param code the code of the layout, -1 for none
     * @param name the name of the layout, null for none
     */
    public RecordList(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public RecordList(int code) {
        this(code, null);
    }

    /** A copy of the other layout: the same code, name and fields. */
    public RecordList(RecordList other) {
        this(other.code, other.name);
        // The list is new, but it holds the same RecordItem objects as the other layout.
        items.addAll(other.items);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Adds a field at the end of the record; null is ignored. */
    public void add(RecordItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    public List<RecordItem> getItems() {
        // Read-only view; fields are added only through add.
        return Collections.unmodifiableList(items);
    }

    /** The size in bytes of a record: the sum of its fields' sizes. */
    public int getTotal() {
        // Fields of 12, 4 and 1 bytes make a 17-byte record. An empty layout gives 0.
        int total = 0;
        for (RecordItem item : items) {
            total += item.getSize();
        }
        return total;
    }

    @Override
    public String getIndexFileName() {
        // Every layout names the same index and header files, whatever its code.
        return FormatType.OCTREE_V1.getFileName();
    }

    @Override
    public String getHeaderFileName() {
        return FormatType.FORMAT_POINT_CLOUD_DEFAULT.getFileName();
    }

    @Override
    public String toString() {
        return (name != null ? name : "records") + items;
    }
}
