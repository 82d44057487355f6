package unnamed;

import java.util.Locale;

/** Point cloud file formats: each reads and writes the files of its extension, as a cloud import format. */
public enum FileFormat2 implements FilterItem {
    XYZ,
    PTS,
    PTX,
    E57;

    /** Readable name: the constant's words, first letter upper case. */
    public String label() {
        // Underscores become spaces and only the first letter is raised: PTX gives "Ptx", E57
        // gives "E57".
        String s = name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String getLabel() {
        return label();
    }

    /** The extension of files of this format: the constant's name in lower case (xyz, pts). */
    public FileExtension getExtension() {
        // Each call makes a new FileExtension, so compare extensions by their text, as
        // acceptsEntry does, not by reference.
        return new FileExtension(name().toLowerCase(Locale.ROOT));
    }

    @Override
    public LocalizedString getPanel() {
        return DEFAULT_PANEL;
    }

    @Override
    public FileExtension[] getExtensionFilters() {
        return new FileExtension[]{getExtension()};
    }

    /** The label and the extension: "Xyz (*.xyz)". */
    @Override
    public String getTitle() {
        return label() + " (*." + getExtension().getExtension() + ")";
    }

    @Override
    public FilterKind getKind() {
        return FilterKind.CLOUD;
    }

    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /** Whether the extension is this format's (case ignored). */
    @Override
    public boolean acceptsEntry(FileExtension entry) {
        // A null entry, or one without text, is refused rather than throwing. "XYZ" and "xyz" both
        // match XYZ.
        return entry != null && entry.getExtension() != null
                && entry.getExtension().equalsIgnoreCase(getExtension().getExtension());
    }

    @Override
    public boolean matchesEntry(FileExtension entry) {
        // A format with a single extension uses the same test for matching as for accepting.
        return acceptsEntry(entry);
    }

    /** A node of the document's file tree for the cloud file, owned by the document. */
    @Override
    public FileNode toNode(FileDocument document) {
        // Without a document there is no node, rather than a node with a null owner.
        return document != null ? new FileNode(document) : null;
    }
}
