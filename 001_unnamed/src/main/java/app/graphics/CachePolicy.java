package app.graphics;

public enum CachePolicy {
    AS_IS,
    NONE,
    ANY;
}
