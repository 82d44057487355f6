package sizing;

/**
 * A size given as a value from an offset in steps. A size may be derived from another one, its reference;
 * a dynamic size is worked out again when it is asked for.
 */
public abstract class SizeSpec {

    /** The size this one is derived from; null if none. */
    protected SizeSpec reference;

    /**
     * Not dynamic unless setDynamic is called.
     */
    private boolean dynamic;

    protected SizeSpec() {
    }

    protected SizeSpec(SizeSpec reference) {
        this.reference = reference;
    }

    public SizeSpec getReference() {
        return reference;
    }

    public void setReference(SizeSpec reference) {
        this.reference = reference;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    /** Whether the value can be worked out now. */
    protected boolean isResolvable() {
        // Always true here; subclasses override it when their value cannot be worked out yet.
        return true;
    }

    /** The size. */
    public abstract int getValue();

    /** The step by which the size changes. */
    public abstract int getStep();

    /** Where the size is counted from. */
    protected abstract int getOffset();

    /** Where the size ends: its offset plus its value. */
    public int getEnd() {
        // An offset of 10 and a value of 25 end at 35.
        return getOffset() + getValue();
    }
}
