package unnamed;

import geometry.Matrix4dExt;
import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Model file formats the program imports and exports, with their extension and up axis. The formats
 * that a document can be read in ({@link FileDocument#formats}) turn it into a file-tree node with
 * their importer.
 */
public enum FileFormat implements FileFilter, GroupFilter {
    /**
     * The second argument is the Y-up flag. MSZ is Z up, and getMatrix uses it as the Z-up
     * reference for every format.
     */
    MSZ("msz", false),
    VSZ("vsz", true),
    DATAL("datal", false),
    TABLE("txt", false),
    CSV("csv", false),
    OBJ("obj", true),
    RVM("rvm", false),
    ATT("att", false);

    private final String extension;
    private final boolean yUp;

    FileFormat(String extension, boolean yUp) {
        this.extension = extension;
        this.yUp = yUp;
    }

    public String getExtension() {
        return extension;
    }

    /** Whether the format's files have the Y axis up (otherwise Z is up). */
    public boolean isYUp() {
        return yUp;
    }

    @Override
    public boolean accepts(File file) {
        return file != null && isSupported(file.toPath());
    }

    /** Whether the extension is this format's (case ignored). */
    public boolean matches(FileExtension fileExtension) {
        return fileExtension != null && extension.equalsIgnoreCase(fileExtension.getExtension());
    }

    /** Whether the file name has this format's extension. */
    public boolean isSupported(Path path) {
        Path name = path == null ? null : path.getFileName();
        // Lower-casing with Locale.ROOT keeps the match independent of the default locale, so
        // "MODEL.OBJ" matches OBJ. The dot is required, so a file named just "obj" does not match.
        return name != null && name.toString().toLowerCase(Locale.ROOT).endsWith("." + extension);
    }

    /**
     * The matrix that turns coordinates of the first format into coordinates of the second: the
     * identity when both have the same up axis, else a quarter turn about the X axis.
     */
    public static Matrix4dExt between(FileFormat from, FileFormat to) {
        Matrix4dExt m = new Matrix4dExt();
        m.setIdentity();
        // A null format on either side, or two formats with the same up axis, leaves the identity.
        if (from != null && to != null && from.yUp != to.yUp) {
            // A Y-up source turns by +90° and a Z-up source by −90°, so between(a, b) and
            // between(b, a) undo each other.
            m.rotX(from.yUp ? Math.PI / 2 : -Math.PI / 2);
        }
        return m;
    }

    /** The matrix that turns coordinates of this format into Z-up coordinates. */
    public Matrix4dExt getMatrix() {
        return between(this, MSZ);
    }

    /** Readable name: the constant's name. */
    @Override
    public String getLabel() {
        return name();
    }

    @Override
    public LocalizedString getPanel() {
        return DEFAULT_PANEL;
    }

    @Override
    public FileExtension[] getExtensionFilters() {
        return new FileExtension[]{new FileExtension(extension)};
    }

    /** The label and the extension: "OBJ (*.obj)". */
    @Override
    public String getTitle() {
        return getLabel() + " (*." + extension + ")";
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean acceptsEntry(FileExtension entry) {
        return matches(entry);
    }

    @Override
    public boolean matchesEntry(FileExtension entry) {
        return matches(entry);
    }

    /**
     * Reads the document's file with this format's importer: the archive loader for mesh archives,
     * the data-list, node-tree and model updaters and the OBJ file importer. Table and CSV files are
     * not read into the file tree (null).
     */
    @Override
    public FileNode toNode(FileDocument document) {
        switch (this) {
            case MSZ:
            case VSZ:
                ArchiveLoader loader = new ArchiveLoader(document.getAppContext(), document.getGeometry(),
                        document.getName(), document.getProviderSettings());
                LoadOptions options = loader.getLoadOptions();
                options.context = document.getContext();
                options.layout = document.getLayout();
                options.archiveFile = document.getSourceFile();
                // The input is closed even when buildNode throws.
                try (CountingDataInput input = CollectionUtil.fileInput(document.getSourceFile())) {
                    return loader.buildNode(input);
                } catch (Exception e) {
                    // Any failure, checked or not, comes out as an IllegalStateException, since
                    // toNode declares no checked exceptions.
                    throw new IllegalStateException(e);
                }
            case DATAL:
                return DataListImporter.execute(document);
            case OBJ:
                return new FileImporter(document.getAppContext(), document.getProviderInfo()).importFile(document);
            case RVM:
                return ModUpdater.launch(document);
            case ATT:
                return NodeTreeImporter.execute(document);
            // TABLE and CSV reach here and give null.
            default:
                return null;
        }
    }
}
