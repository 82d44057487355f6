package unnamed;

public enum InputFileKey {
    INFILENAME,
    VERSIONDATE,
    DATECREATION,
    LOC_TYPE,
    LOC_SOURCE,
    PRODUCERNAME;
}
