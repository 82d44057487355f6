package unnamed;

/**
 * The products a licence can be issued for.
 */
public enum ProductType {
    MYSURVEYAPPLICATION("MySurveyApplication"),
    MYSURVEYADMIN("MySurveyAdmin"),
    MYSURVEYPROJECT("MySurveyProject");

    private final String name;

    /*
     * The product's licence4j identifiers. They belong to the deployment, not to the source: each is read from the
     * system property "license4j.<product name>.<field>" and is null when that property is not set.
     */
    public final String productId;
    public final String productVersion;
    public final String publisherKey;
    public final String licensee;
    /** The product's activation date, from the property's ISO date (yyyy-MM-dd); null when unset or unreadable. */
    public final java.util.Date activationDate;
    // the same identifiers for basic licence keys
    public final String basicProductVersion;
    public final String basicPublisherKey;
    public final String basicLicensee;

    ProductType(final String name) {
        this.name = name;
        // Enum constructors run when the class loads, so these properties must be set before
        // ProductType is first used; later changes are never seen.
        this.productId = setting("productId");
        this.productVersion = setting("productVersion");
        this.publisherKey = setting("publisherKey");
        this.licensee = setting("licensee");
        this.activationDate = dateSetting("activationDate");
        this.basicProductVersion = setting("basicProductVersion");
        this.basicPublisherKey = setting("basicPublisherKey");
        this.basicLicensee = setting("basicLicensee");
    }

    private String setting(final String field) {
        // For example, "license4j.MySurveyAdmin.productId".
        return System.getProperty("license4j." + this.name + "." + field);
    }

    private java.util.Date dateSetting(final String field) {
        final String value = setting(field);
        if (value == null) {
            return null;
        }
        try {
            // A yyyy-MM-dd value becomes midnight of that day in the JVM's default zone, so the
            // stored instant depends on the machine's zone.
            return java.util.Date.from(java.time.LocalDate.parse(value.trim()).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant());
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /** The product's name, also the base name of its licence files. */
    public String getName() {
        return this.name;
    }
}
