package unnamed;

public enum Editable {
    COMPONENTS,
    AREA,
    NUM_POINTS,
    VERTEX_TABLE;
}
