package unnamed;

public enum VectorComponent {
    DIRECTION_UNIT,
    MAGNITUDE
}
