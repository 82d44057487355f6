package unnamed;

public enum FormatFilter {
    FORMAT_POINT_CLOUD_DEFAULT;

    /** The folder a data set of the format is kept in, below the search path: the format's name in lower case. */
    public String getSubdirectory() {
        // Uses the root locale, so the default locale cannot change the name. Example:
        // FORMAT_POINT_CLOUD_DEFAULT becomes format_point_cloud_default.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
