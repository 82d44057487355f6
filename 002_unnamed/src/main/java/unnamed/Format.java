package unnamed;

public enum Format {
    UNKNOWN;
}
