package unnamed;

/**
 * The horizontal layout of a panoramic raster: its width in pixels and the angle its first column starts at; each
 * column spans 2 pi / width.
 */
public final class ImageParams {

    private final int width;
    private final double startAngle;

    private ImageParams(int width, double startAngle) {
        // Checked here so that the angle step never divides by zero.
        if (width <= 0) {
            throw new IllegalArgumentException("width must be positive: " + width);
        }
        this.width = width;
        this.startAngle = startAngle;
    }

    public static ImageParams create(int width, double startAngle) {
        return new ImageParams(width, startAngle);
    }

    public int getWidth() {
        return width;
    }

    public double getStartAngle() {
        return startAngle;
    }

    /** angle covered by one column */
    public double getAngleStep() {
        return 2.0 * Math.PI / width;
    }

    /** angle at the centre of the column */
    public double angleOf(int column) {
        // The centre of the column; e.g. width 4, start 0: column 1 lies at 1.5 * pi/2 = 3pi/4.
        return startAngle + (column + 0.5) * getAngleStep();
    }

    /** column that holds the angle, wrapped into 0 .. width-1 */
    public int columnOf(double angle) {
        double turns = (angle - startAngle) / (2.0 * Math.PI);
        // A fraction in [0, 1) wraps angles before the start or past a full turn.
        double fraction = turns - Math.floor(turns);
        // For a tiny negative turn, the subtraction can round the fraction to exactly 1, which
        // would give width without the min.
        return Math.min(width - 1, (int) (fraction * width));
    }
}
