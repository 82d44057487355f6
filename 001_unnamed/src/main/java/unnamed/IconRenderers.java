package unnamed;

public enum IconRenderers {
    ICON;
}
