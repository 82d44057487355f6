package unnamed;

public enum Strength {
    MEDIUM,
    POWERFUL,
    SMALL
}
