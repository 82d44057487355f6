package unnamed;

public enum FileType {
    ATT,
    DATAL,
    MSZ,
    OBJ,
    RVM;

    /** The type whose name is the extension (any case); null for an extension of no fixed type. */
    public static FileType forExtension(FileExtension extension) {
        String text = extension == null ? null : extension.getExtension();
        if (text != null) {
            for (FileType type : values()) {
                if (type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
        }
        return null;
    }
}
