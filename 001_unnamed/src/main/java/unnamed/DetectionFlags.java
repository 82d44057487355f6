package unnamed;

/**
 * Optional features, each switched on by the system property "feature." + its name.
 */
public enum DetectionFlags {
    RFTAG,
    VolumeObjectCreation,
    CloudSegmentation,
    ExportFormat_STEP;

    /** Whether the feature is switched on. */
    public boolean isEnabled() {
        return Boolean.getBoolean("feature." + name());
    }
}
