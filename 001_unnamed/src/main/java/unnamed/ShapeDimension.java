package unnamed;

public enum ShapeDimension {
    HEIGHT,
    X_BOTTOM,
    X_OFFSET,
    X_TOP,
    Y_BOTTOM,
    Y_OFFSET,
    Y_TOP
}
