package unnamed;

/**
 * The state a button component is created for: in a list, or hovered. Each state has the width
 * its components are laid out at.
 */
public enum ButtonState {
    LIST,
    HOVER;

    /**
     * One width per constant, shared by the whole process and 0 until set.
     */
    private int width;

    public int width() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
