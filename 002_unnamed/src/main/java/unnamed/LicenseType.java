package unnamed;

/**
 * Kinds of licence: the licence library it comes from, or the edition it grants.
 */
public enum LicenseType {
    UNDEFINED("Undefined"),
    LICENSE4J("License4J"),
    CRYPTLEX("Cryptlex"),
    EDFSTANDARD("Standard"),
    EDFAVANCEE("Advanced");

    private final String label;

    LicenseType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name();
    }

    /** @return the type of the same name as the licence tier, {@link #UNDEFINED} for none */
    public static LicenseType fromTier(LicenseTier tier) {
        // valueOf works because each LicenseTier constant has a LicenseType of the same name; a
        // tier without one would throw IllegalArgumentException.
        return tier == null ? UNDEFINED : valueOf(tier.name());
    }

    /** @return the licence tier of the edition, {@link LicenseTier#UNDEFINED} when the type is no edition */
    public LicenseTier toTier() {
        // The isValid guard keeps LICENSE4J and CRYPTLEX, which have no tier, away from
        // LicenseTier.valueOf.
        return isValid(this) ? LicenseTier.valueOf(name()) : LicenseTier.UNDEFINED;
    }

    /** @return whether the type names an edition */
    public static boolean isValid(LicenseType type) {
        return type == EDFSTANDARD || type == EDFAVANCEE;
    }

    /**
     * @param text       a label or constant name
     * @param ignoreCase whether letter case is ignored
     * @return the type with that label or name, {@link #UNDEFINED} when none has it
     */
    public static LicenseType fromLabel(String text, boolean ignoreCase) {
        if (text != null) {
            String t = text.trim();
            for (LicenseType type : values()) {
                // Label and constant name both match, and the first type in declaration order
                // wins: "Standard" and "EDFSTANDARD" both give EDFSTANDARD.
                if (ignoreCase ? type.label.equalsIgnoreCase(t) || type.name().equalsIgnoreCase(t)
                        : type.label.equals(t) || type.name().equals(t))
                    return type;
            }
        }
        return UNDEFINED;
    }

    /** @return the licence library of a licence text, see {@link LicenseBackend#detect(String)} */
    public static LicenseType detect(String license) {
        // Backends are mapped to types case by case, so a new LicenseBackend constant gives
        // UNDEFINED until it has a case here.
        switch (LicenseBackend.detect(license)) {
            case CRYPTLEX:
                return CRYPTLEX;
            case LICENSE4J:
                return LICENSE4J;
            default:
                return UNDEFINED;
        }
    }
}
