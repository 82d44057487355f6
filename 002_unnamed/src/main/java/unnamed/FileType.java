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

    /** The file-name extension of the type: its name in lower case. */
    public String getExtension() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Adds the extensions files are chosen by to the lists: this type's (or, with {@code allTypes}, every type's)
     * extension, and its other spelling (upper case) to the equivalents.
     */
    public void collect(boolean allTypes, java.util.List<String> extensions, java.util.List<String> equivalents) {
        for (FileType type : allTypes ? values() : new FileType[] {this}) {
            if (!extensions.contains(type.getExtension())) {
                extensions.add(type.getExtension());
                equivalents.add(type.name());
            }
        }
    }

    /** True when the format reads files of this type: its extensions hold this type's. */
    public boolean isFormatOf(FileEntry format) {
        return format != null && format.getExtensions().contains(new ExtensionKey(getExtension()));
    }
}
