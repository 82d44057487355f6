package unnamed;

public enum TransparencyFlags {
    PROPAGATE,
    SHARE,
    TRANPARENCY
}
