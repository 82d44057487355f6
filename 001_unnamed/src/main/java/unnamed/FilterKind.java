package unnamed;

public enum FilterKind {
    CLOUD,
    GROUP,
    NONE;
}
