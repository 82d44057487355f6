package app.layer;

public enum ClipMode {
    EXCLUDE,
    ISOLATE,
    NONE;
}
