package unnamed;

/**
 * Options of adding or exporting a group of objects: whether the group itself, a preview and the
 * faces are written, whether hidden objects are included, whether the objects are merged, and
 * whether they keep their transparency.
 */
public class ExportOptions2 {

    private boolean exportGroup;
    private boolean exportPreview;
    private boolean exportFaces;
    /**
     * Hidden objects and transparency default to on; merging and the three added switches default
     * to off.
     */
    private boolean includeHidden = true;
    private boolean merged;
    private boolean transparent = true;

    public ExportOptions2() {
        // By default the group, the preview and the faces are all written.
        this(true, true, true);
    }

    public ExportOptions2(boolean exportGroup, boolean exportPreview, boolean exportFaces) {
        this.exportGroup = exportGroup;
        this.exportPreview = exportPreview;
        this.exportFaces = exportFaces;
    }

    /**
     * Every field is copied here; a new field must be added too, or copies silently reset it to
     * its default. A null source throws.
     */
    public ExportOptions2(ExportOptions2 other) {
        this(other.exportGroup, other.exportPreview, other.exportFaces);
        this.includeHidden = other.includeHidden;
        this.merged = other.merged;
        this.transparent = other.transparent;
        this.pollenEnabled = other.pollenEnabled;
        this.ignoreSilence = other.ignoreSilence;
        this.changedOnly = other.changedOnly;
    }

    private boolean pollenEnabled;
    private boolean ignoreSilence;
    private boolean changedOnly;

    public boolean isPollenEnabled() {
        return pollenEnabled;
    }

    /** Sets whether pollen (scattered points) are kept. */
    public void setPollenEnabled(boolean pollenEnabled) {
        this.pollenEnabled = pollenEnabled;
    }

    public boolean isIgnoreSilence() {
        return ignoreSilence;
    }

    /** Sets whether empty (silent) parts are skipped. */
    public void setIgnoreSilence(boolean ignoreSilence) {
        this.ignoreSilence = ignoreSilence;
    }

    public boolean isChangedOnly() {
        return changedOnly;
    }

    /** Sets whether only the changed objects are written. */
    public void setChangedOnly(boolean changedOnly) {
        this.changedOnly = changedOnly;
    }

    public boolean isExportGroup() {
        return exportGroup;
    }

    public boolean isExportPreview() {
        return exportPreview;
    }

    public boolean isExportFaces() {
        return exportFaces;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
