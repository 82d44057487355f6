package unnamed;

public enum ItemProperty {
    COMMENT,
    NAME,
    ID,
    LOCKED,
    CREATOR,
    DATE_CREATED,
    EXPORT,
    VERSION_SOFT,
    FOV;
}
