package unnamed;

public enum SpriteState {
    HIDDEN
}
