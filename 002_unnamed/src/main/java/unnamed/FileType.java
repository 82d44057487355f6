package unnamed;

public enum FileType {
    ATT,
    DATAL,
    MSZ,
    OBJ,
    RVM;
}
