package app.core;

public enum FileKind {
    GENERIC,
    APP_PACKAGE;
}
