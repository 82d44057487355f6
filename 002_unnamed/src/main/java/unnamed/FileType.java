package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * The model file types documents are read from: each reads its files with its loader
 * ({@link DocumentSession#defaultFormats}).
 */
public enum FileType implements GroupEntry {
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
                // Case is ignored, so "OBJ" and "obj" both give OBJ, while "txt" or "csv" give
                // null.
                if (type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The file-name extension of the type: its name in lower case. */
    public String getExtension() {
        // With Locale.ROOT, the default locale does not change the result.
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Adds the extensions files are chosen by to the lists: this type's (or, with {@code allTypes}, every type's)
     * extension, and its other spelling (upper case) to the equivalents.
     */
    public void collect(boolean allTypes, java.util.List<String> extensions, java.util.List<String> equivalents) {
        // With allTypes every constant is visited, otherwise only this one.
        for (FileType type : allTypes ? values() : new FileType[] {this}) {
            // An extension already listed is skipped together with its upper-case spelling. A
            // second call therefore adds nothing, and with "obj" already listed, OBJ adds nothing.
            if (!extensions.contains(type.getExtension())) {
                extensions.add(type.getExtension());
                equivalents.add(type.name());
            }
        }
    }

    /** True when the format reads files of this type: its extensions hold this type's. */
    public boolean isFormatOf(FileEntry format) {
        // This relies on ExtensionKey equality; a null format is never a match.
        return format != null && format.getExtensions().contains(new ExtensionKey(getExtension()));
    }

    @Override
    public List<ExtensionKey> getExtensions() {
        return List.of(new ExtensionKey(getExtension()));
    }

    /**
     * Loads the session's file with this type's loader: attributes, data lists, the scene archive,
     * model files (the entry builder) and project models (the project importer).
     */
    @Override
    public Analysis2 loadDocument(DocumentSession session) throws Exception {
        switch (this) {
            case ATT:
                return AttributeLoader.load(session);
            case DATAL:
                return DataLoader.load(session);
            case MSZ:
                SceneLoader loader = new SceneLoader(session.getViewer(), session.getController(),
                        session.getDisplayName(), session.getReporter());
                // The stream is closed even when parsing fails. Errors go to the caller, since the
                // method throws Exception.
                try (CountingDataInputStream input =
                        new CountingDataInputStream(new FileInputStream(session.getFile()))) {
                    return loader.parseBinary(input);
                }
            case OBJ:
                return new EntryBuilder(session.getViewer(), session.getDocumentInfo()).build(session);
            case RVM:
                return ProjectImporter.importProject(session);
            // Every constant has a case above, so only a constant added later reaches this.
            default:
                return null;
        }
    }

    /** These types are only read in this part: no writer of their files stands here. */
    @Override
    public boolean export(DocumentSession session, File file) {
        // This always throws, whatever the session or file.
        throw new UnsupportedOperationException(name() + " files are read only");
    }
}
