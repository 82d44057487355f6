package app.bench;

public enum ClType {
    CL_INT,
    CL_FLOAT,
    CL_UCHAR,
    CL_CHAR,
    CL_STRUCT,
    CL_DOUBLE;
}
