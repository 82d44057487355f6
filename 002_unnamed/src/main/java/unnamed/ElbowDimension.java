package unnamed;

public enum ElbowDimension {
    DIAMETER,
    LENGTH;
}
