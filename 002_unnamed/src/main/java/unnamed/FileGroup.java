package unnamed;

public enum FileGroup {
    GROUP,
    CLOUD;
}
