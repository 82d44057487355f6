/*
 * Columns of the survey item table, each holding a fixed title string that getTitle returns
 * unchanged.
 */
package unnamed;

/**
 * Columns of the survey item table.
 */
public enum SurveyField {
    IS_LOADED("Loaded"),
    IS_ACTIVE("Active"),
    COLOR("Color"),
    DISPLAY_NAME("Name");

    private final String title;

    SurveyField(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
