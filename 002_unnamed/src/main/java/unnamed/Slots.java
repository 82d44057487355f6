package unnamed;

/**
 * The layout metrics of a schedule chart, in pixels, in the order the calendar keeps them: header height,
 * grid top, header width, event spacing, event height and event font size.
 */
public class Slots {

    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final int fifth;
    public final int sixth;

    /**
     * The arguments follow the field order. All six are ints, so swapping two still compiles.
     */
    public Slots(int first, int second, int third, int fourth, int fifth, int sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }
}
