package unnamed;

public enum CopyResult {
    SKIP,
    FAIL,
    SUCCESS;
}
