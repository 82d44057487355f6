package unnamed;

public enum IndexType {
    SPATIALINDEX,
    UNDEFINED,
    LOCATORS,
    E57,
    PTS;
}
