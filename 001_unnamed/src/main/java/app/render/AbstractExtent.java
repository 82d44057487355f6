package app.render;

/**
 * A length along one axis: a size counted from an origin in steps of an increment. An extent may be derived
 * from another one, its source; an adjustable extent may be resized to fit.
 */
public abstract class AbstractExtent {

    /** The extent this one is derived from; null if none. */
    protected AbstractExtent source;

    /**
     * False until setAdjustable(true) is called; subclasses read it through isAdjustable.
     */
    private boolean adjustable;

    protected AbstractExtent() {
    }

    protected AbstractExtent(AbstractExtent source) {
        this.source = source;
    }

    public AbstractExtent getSource() {
        return source;
    }

    public void setSource(AbstractExtent source) {
        this.source = source;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    /** Whether the extent may be resized now. */
    protected boolean isAdjustable() {
        return adjustable;
    }

    /** The length of the extent. */
    public abstract int getSize();

    /** The step by which the extent grows or shrinks. */
    public abstract int getIncrement();

    /** Where the extent starts. */
    protected abstract int getOrigin();

    /** Where the extent ends: its origin plus its size. */
    public int getEnd() {
        // With origin 10 and size 30, the end is 40.
        return getOrigin() + getSize();
    }

    /** How many whole increments the size holds. */
    public int getStepCount() {
        int increment = getIncrement();
        // A zero or negative increment gives 0 steps instead of a division by zero. Size 25 with
        // increment 10 gives 2, and the remainder is dropped.
        return increment <= 0 ? 0 : getSize() / increment;
    }
}
