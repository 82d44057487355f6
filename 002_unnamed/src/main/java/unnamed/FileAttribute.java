package unnamed;

public enum FileAttribute {
    SHOWNAME,
    LOCALIZE,
    REMOVE,
    PARENT,
    FOLLOW_LINK,
    PATH_TYPE,
    PATH_NAME;
}
