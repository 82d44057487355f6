package unnamed;

public enum KeyGroup {
    LENGTH,
    ANGLE,
    NONE,
    VOLUME,
    SURFACE;
}
