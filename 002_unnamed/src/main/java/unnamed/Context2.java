package unnamed;

public enum Context2 {
    NONE,
    ERROR,
    FILEOK,
    OK,
    INVALIDATED,
    OUTVALIDATED,
    INPENDING,
    OUTPENDING,
    INREFUSED,
    OUTREFUSED;
}
