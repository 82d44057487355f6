package unnamed;

import java.util.List;

/**
 * A property whose value is shown as a table: the property, and the keys of the table's columns.
 */
public interface ContextItem extends PropertySpec {

    /** The keys of the table's columns, in the order they are shown. */
    List<ColumnKey> getColumnKeys();
}
