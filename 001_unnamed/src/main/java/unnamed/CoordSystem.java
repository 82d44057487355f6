package unnamed;

public enum CoordSystem {
    CS_AXISX,
    CS_AXISY,
    CS_AXISZ,
    SIZE,
    CS_EULER_ANGLES,
    CS_CENTER,
    CS_MATRIX,
    CS_XML;
}
