package unnamed;

public enum ColorMode {
    DEPTH,
    GRAY,
    COLOR;
}
