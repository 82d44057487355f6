package unnamed;

public enum ExtraPropertyKey {
    ;
}
