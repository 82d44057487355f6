package unnamed;

/**
 * Holds the licence tier the application currently runs under, as the licence manager applied it.
 */
public final class DomainTieManager {

    /**
     * The tier is never null, because applyLicense maps null to UNDEFINED.
     */
    private static LicenseTier tier = LicenseTier.UNDEFINED;

    private DomainTieManager() {
    }

    /** Makes the given tier the current one; no tier counts as UNDEFINED. */
    public static void applyLicense(LicenseTier licenseTier) {
        tier = licenseTier == null ? LicenseTier.UNDEFINED : licenseTier;
    }

    /** The current tier, UNDEFINED until a licence was applied. */
    public static LicenseTier getTier() {
        return tier;
    }
}
