package app.bench;

/**
 * The OpenCL element type of a buffer view.
 */
public enum BoundaryMode {
    CL_CHAR,
    CL_INT,
    CL_FLOAT,
    CL_DOUBLE,
    CL_STRUCT;
}
