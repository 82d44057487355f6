package app.graphics;

public enum SourceKind {
    APP_PACKAGE,
    GENERIC,
    PIXEL_SELECT
}
