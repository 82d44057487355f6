package unnamed;

public enum FileAccess {
    DEFAULT;
}
