package unnamed;

/**
 * What the settings dialog shows of the project open: its name (the primary text) and its folder or description
 * (the secondary text). Registered with the application by whoever opens the project.
 */
public class ProjectInfo {

    private final String primaryText;
    private final String secondaryText;

    /**
     * Both texts are fixed once made.
     */
    public ProjectInfo(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }
}
