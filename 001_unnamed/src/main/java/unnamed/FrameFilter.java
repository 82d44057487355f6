package unnamed;

public enum FrameFilter {
    MATCH_NONE;
}
