package unnamed;

/**
 * The product name and version as the application's jar states them (Implementation-Title and
 * Implementation-Version of its manifest); empty when run from classes without a manifest.
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getProductName() {
        // A missing manifest attribute gives null, which is returned as an empty string.
        String title = AppInfo.class.getPackage().getImplementationTitle();
        return title != null ? title : "";
    }

    public static String getVersion() {
        String version = AppInfo.class.getPackage().getImplementationVersion();
        return version != null ? version : "";
    }
}
