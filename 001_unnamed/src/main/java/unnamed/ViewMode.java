package unnamed;

/**
 * How a component is shown: in a list, as a hover popup, automatically or by default. Each mode
 * keeps the width that its components are laid out to.
 */
public enum ViewMode {
    AUTOMATIC,
    DEFAULT,
    HOVER,
    LIST;

    /**
     * One value is shared by every user of the constant. Volatile so a set is seen across threads.
     * It is 0 until set.
     */
    private volatile int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
