package unnamed;

/**
 * The products a licence can be issued for.
 */
public enum ProductType {
    MYSURVEYAPPLICATION("MySurveyApplication"),
    MYSURVEYADMIN("MySurveyAdmin"),
    MYSURVEYPROJECT("MySurveyProject");

    private final String name;

    ProductType(final String name) {
        this.name = name;
    }

    /** The product's name, also the base name of its licence files. */
    public String getName() {
        return this.name;
    }
}
