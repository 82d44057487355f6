package unnamed;

/**
 * Offers the property items of one kind of object (see ItemProvider), and says whether those
 * properties are shown.
 */
public class ObjectItemProvider extends ItemProvider {

    /**
     * Properties are shown until setVisible(false) is called.
     */
    private boolean visible = true;

    protected boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
