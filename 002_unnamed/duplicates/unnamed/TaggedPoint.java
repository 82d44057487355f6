/*
 * Point that can carry one attached object; the tag stays null unless the three-argument
 * constructor sets it, and it has no setter.
 */
package unnamed;

import java.awt.Point;

public class TaggedPoint extends Point {
    private Object tag = null;

    public Object getTag() {
        return tag;
    }

    public TaggedPoint() {

    }

    public TaggedPoint(int x, int y) {
        super(x, y);
    }

    public TaggedPoint(int x, int y, Object tag) {
        super(x, y);
        this.tag = tag;
    }
}
