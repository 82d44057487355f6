package unnamed;

/**
 * How a view lays out its entries: the scale (pixels per time or length unit), the number of units
 * shown, and the width it has. LIST and DEFAULT are the shared layouts of list views and of the
 * others. The static part keeps how many labels are drawn on sky and on ground views.
 */
public class Layout2 {

    /**
     * Shared mutable instances: a change to scale or width of one is seen by every view that uses
     * it.
     */
    public static final Layout2 LIST = new Layout2();
    public static final Layout2 DEFAULT = new Layout2();
    /** The handle of the empty texture: what a texture slot without a texture of its own shows. */
    public static final Handle<TextureCache> DEFAULT_HANDLE =
            LoadingCache.createTyped(Marker2.class, TextureCache.class).putHandle(new Marker2(), TextureCache.EMPTY);

    /**
     * Static, so the limits hold for all views; they start at 10 on sky and 50 on ground.
     */
    private static int maxLabelsOnSky = 10;
    private static int maxLabelsOnGround = 50;

    /** How many labels are drawn at most, on a sky view or on a ground view. */
    public static int getMaxLabels(boolean onSky) {
        return onSky ? maxLabelsOnSky : maxLabelsOnGround;
    }

    public static void setMaxLabels(boolean onSky, int max) {
        // Any value is stored; there is no range check.
        if (onSky) {
            maxLabelsOnSky = max;
        } else {
            maxLabelsOnGround = max;
        }
    }

    public double scale = 1.0;
    /** The time period one unit of a calendar layout stands for. */
    public DateUtil unit = DateUtil.WEEKLY;
    public int unitCount = 1;
    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
