package unnamed;

public enum EventStatus {
    UNKNOWN;
}
