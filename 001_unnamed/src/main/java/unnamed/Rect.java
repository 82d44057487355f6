package unnamed;

/**
 * Axis-aligned integer rectangle placed by RectanglePacker, carrying the object it stands for.
 * The carried object is reachable as index (the packer's name) and payload (the exporter's name).
 */
public class Rect {

    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final Object index;
    public final Object payload;

    public Rect(int x, int y, int width, int height, Object index) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.index = index;
        // index and payload always hold the same object, so either name can be read.
        this.payload = index;
    }
}
