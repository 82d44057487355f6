package unnamed;

/**
 * The edition a licence grants. UNDEFINED when no licence was recognised.
 */
public enum LicenseTier {
    UNDEFINED("UNDEFINED"),
    EDFSTANDARD("EDFSTANDARD"),
    EDFAVANCEE("EDFAVANCEE");

    private final String label;

    LicenseTier(String label) {
        this.label = label;
    }

    /** The name written to the licence files. */
    public String getLabel() {
        return label;
    }

    /** True for a tier other than UNDEFINED. */
    public static boolean isKnown(LicenseTier tier) {
        return tier != null && tier != UNDEFINED;
    }

    /** The tier whose label the text holds (the longest one when several do), else UNDEFINED. */
    public static LicenseTier fromString(String text) {
        LicenseTier found = UNDEFINED;
        if (text != null) {
            // The labels are upper case, so matching ignores case; ROOT keeps locale-specific
            // casing out of it.
            String upper = text.toUpperCase(java.util.Locale.ROOT);
            for (LicenseTier tier : values()) {
                // UNDEFINED is skipped, so it is only ever the fallback. The longest label wins: a
                // text holding both gives EDFSTANDARD (11 letters) over EDFAVANCEE (10).
                if (tier != UNDEFINED && upper.contains(tier.label) && tier.label.length() > found.label.length()) {
                    found = tier;
                }
            }
        }
        return found;
    }
}
