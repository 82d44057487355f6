package unnamed;

/**
 * Optional features, each switched on by the system property "feature." + its name.
 */
public enum DetectionFlags {
    RFTAG,
    VolumeObjectCreation,
    CloudSegmentation,
    ExportFormat_STEP;

    /** The constant's name as words: VolumeObjectCreation gives "Volume object creation". */
    public String getLabel() {
        // Underscores become spaces, and a space goes between a lower-case letter and the capital
        // after it. ExportFormat_STEP becomes "ExportFormat STEP", then "Export Format STEP", then
        // "export format step".
        String words = name().replace('_', ' ').replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** What the feature is and how to switch it on. */
    public String getDescription() {
        return getLabel() + " (system property feature." + name() + ")";
    }

    /** Whether the feature is switched on. */
    public boolean isEnabled() {
        // Boolean.getBoolean is true only when the property's text is "true" in any case. An
        // absent property or any other text leaves the feature off.
        return Boolean.getBoolean("feature." + name());
    }
}
