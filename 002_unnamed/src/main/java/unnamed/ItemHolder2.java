/*
 * Bundles a source and a target fixed at construction with three optional slots, first, second and
 * extra, that start null and can be changed through setters; ItemListener2 handlers take it as
 * their only argument.
 */
package unnamed;

public class ItemHolder2 {
    private Identifiable source = null;
    private Object target = null;
    private Object first = null;
    private Object second = null;
    private Object extra = null;

    /**
     * Neither argument is checked, so null is stored as given.
     */
    public ItemHolder2(Identifiable source, Object target) {
        this.source = source;
        this.target = target;
    }

    public Identifiable getSource() {
        return source;
    }

    public Object getTarget() {
        return target;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public void setFirst(Object first) {
        this.first = first;
    }

    public void setSecond(Object second) {
        this.second = second;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
