package unnamed;

/**
 * Creates the settings of document exports.
 */
public final class DocumentFactory {

    private DocumentFactory() {
    }

    /** New export settings with their defaults; the caller sets the source and target. */
    public static BackupJob createSettings() {
        // Each call returns a new settings object.
        return new BackupJob();
    }
}
