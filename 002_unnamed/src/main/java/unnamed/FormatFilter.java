package unnamed;

public enum FormatFilter {
    FORMAT_POINT_CLOUD_DEFAULT;
}
