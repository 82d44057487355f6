package render;

/**
 * A thin divider between the elements of a toolbar group, as wide as the group's buttons; it takes no events.
 */
public class ExportType extends Item {

    private static final int THICKNESS = 2;

    public ExportType() {
        this.height = THICKNESS;
    }

    @Override
    public int getWidth() {
        if (parent == null) {
            // Outside a group the plain width field is used, which stays 0 unless set.
            return width;
        }
        int widest = 0;
        for (Item sibling : parent.getItems()) {
            // Only sibling buttons count; with none visible the divider is 0 wide.
            if (sibling != this && sibling.isVisible() && !(sibling instanceof Bound)
                    && !(sibling instanceof ExportType)) {
                widest = Math.max(widest, sibling.getWidth());
            }
        }
        return widest;
    }

    @Override
    protected boolean isFixed() {
        return true;
    }

    @Override
    protected int eventMask() {
        return 0;
    }
}
