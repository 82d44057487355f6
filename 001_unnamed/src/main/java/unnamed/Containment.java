package unnamed;

public enum Containment {
    UNKNOWN,
    EXCLUDED,
    PARTIALLY,
    INCLUDED;
}
