package unnamed;

import java.util.Locale;

/**
 * The state of a job that has no progress to show; a job's progress of zero or below is minus the ordinal of its
 * state (READY is 0).
 */
public enum DownloadStatus {
    /**
     * Order matters, since progress -n stands for the constant with ordinal n; add new ones at the
     * end.
     */
    READY,
    QUEUED,
    FAILED,
    CANCELLED;

    /** Readable name: the constant's name, first letter upper case. */
    public String getLabel() {
        String s = name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
