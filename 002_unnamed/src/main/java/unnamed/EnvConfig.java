package unnamed;

/**
 * The settings of an environment of the application: the extension (without its dot) of the subscription files
 * kept in its home folder; empty until it is set.
 */
public class EnvConfig {

    private String extension = "";

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        // Null is stored as the empty string, so getExtension never returns null.
        this.extension = extension == null ? "" : extension;
    }
}
