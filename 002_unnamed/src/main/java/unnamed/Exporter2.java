package unnamed;

public enum Exporter2 {
    RESERVED_KEYS;
}
