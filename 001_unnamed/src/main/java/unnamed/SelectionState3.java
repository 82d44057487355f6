/*
 * Holds the items, group, activity and business picked in a pass, along with capacity, scale and
 * offset.
 */
package unnamed;

import java.util.ArrayList;

public class SelectionState3 implements Resettable {

    public ArrayList<Segment2> items = null;
    public TimelineTask group = null;
    public ChartOrderItem activity = null;
    public RootNode2 business = null;
    public int capacity = 503;
    public int scale = 1;
    public int offset = 0;

    /**
     * Reset clears everything except business, which keeps its value, and restores capacity 503,
     * scale 1 and offset 0.
     */
    @Override
    public void reset() {
        items = null;
        group = null;
        activity = null;
        capacity = 503;
        scale = 1;
        offset = 0;
    }
}
