package unnamed;

/** The columns of the file table, in their order: the title shown and the class of the values. */
public enum Column {
    /**
     * The declaration order is the column order in the table (see getIndex); each type is the
     * class of that column's values.
     */
    FILETYPE("Type", Describable.class),
    FILEPATH("Path", String.class),
    FILENAME("File name", String.class),
    FILEEXT("Extension", String.class),
    ID("ID", Integer.class),
    OUTPUTNAME("Output name", String.class),
    POSITION("Position", String.class),
    STATUS("Status", Integer.class),
    STATE("State", Integer.class),
    COMMENT("Comment", String.class);

    private final String title;
    private final Class<?> type;

    Column(String title, Class<?> type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getType() {
        return type;
    }

    /** The column's position in the table. */
    public int getIndex() {
        // Tied to declaration order, so reordering the constants moves the columns.
        return ordinal();
    }
}
