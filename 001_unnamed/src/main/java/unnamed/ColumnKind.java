package unnamed;

import java.util.Date;

/**
 * Columns of the incoming documents table, in their order, with their heading and the class of their values.
 */
public enum ColumnKind {
    /**
     * The declaration order is the table order: selectionColumn is index 0 and subscriptionState
     * is index 14.
     */
    selectionColumn("", Boolean.class),
    stateColumn("State", Object.class),
    nameColumn("Name", String.class),
    fileNameColumn("File", String.class),
    dateColumn("Date", Date.class),
    originColumn("Origin", String.class),
    idColumn("Id", String.class),
    chargeColumn("Charge", Object.class),
    projectNameColumn("Project", String.class),
    projectIdColumn("Project id", String.class),
    originUserColumn("Sender", String.class),
    importedIdColumn("Imported id", String.class),
    filteredColumn("Filtered", Boolean.class),
    ignoredColumn("Ignored", Boolean.class),
    subscriptionState("Subscription", String.class);

    private final String title;

    private final Class<?> columnClass;

    ColumnKind(String title, Class<?> columnClass) {
        this.title = title;
        this.columnClass = columnClass;
    }

    /** The column's index in the table model. */
    public int getIndex() {
        return ordinal();
    }

    /**
     * Same as getIndex.
     */
    public int index() {
        return ordinal();
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getColumnClass() {
        return columnClass;
    }

    /** The column at {@code index}. */
    public static ColumnKind ofIndex(int index) {
        // An index outside 0 to 14 throws ArrayIndexOutOfBoundsException; values() builds a new
        // array on every call.
        return values()[index];
    }
}
