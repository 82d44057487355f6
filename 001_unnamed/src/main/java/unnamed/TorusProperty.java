package unnamed;

public enum TorusProperty {
    HEIGHT
}
