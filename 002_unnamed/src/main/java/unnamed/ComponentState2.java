package unnamed;

public enum ComponentState2 {
    ENABLED,
    HIDDEN,
    DISABLED,
    READ_ONLY;
}
