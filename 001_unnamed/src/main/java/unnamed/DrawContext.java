package unnamed;

/**
 * The layout state of a calendar or timeline view: the period shown, the columns it is divided
 * into and the labels at its start and end. The view updates the fields as it zooms and scrolls.
 */
public class DrawContext {

    /** The view drawn with this state. */
    public final Object owner;

    /** The period the view shows. */
    public DateUtil period;

    /** The zoom step of a timeline: the period one step covers. */
    public DateUtil scale;

    /** The period of one column when the view centres on an item. */
    public DateUtil unit;

    /** Number of columns the period is divided into. */
    public int columnCount;

    /** Width of one column, in pixels. */
    public int columnWidth;

    /** Number of periods a timeline spans. */
    public int span;

    /** Number of columns a view is wide. */
    public int width;

    /** Index of the column that shows the end label. */
    public int labelColumn;

    /** Calendar value (second, minute, hour, day, week or month) of the first column. */
    public int startValue;

    public String startLabel;

    public String endLabel;

    /** Horizontal pixels per day in the year view. */
    public double pixelsPerDay;

    /**
     * period, scale and unit start as the same DateUtil object, so a change made to it in place
     * shows in all three until one field is given another object. The ints start at 0 and the
     * labels at null.
     */
    public DrawContext(Object owner, DateUtil period) {
        this.owner = owner;
        this.period = period;
        this.scale = period;
        this.unit = period;
    }
}
