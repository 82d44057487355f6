package unnamed;

/**
 * Up to three values kept together, such as a point, its direction and its owner, or a search
 * result with its index and distance. A holder can also carry a flag, null until set.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 * @param <C> type of the third value
 */
public class Holder<A, B, C> {

    /**
     * get(), getFirst() and first() all read this one field; the second and third values likewise
     * each have two readers.
     */
    private A first;

    private B second;

    private C third;

    /** A flag carried along with the values; null until set. */
    public Boolean value;

    /**
     * Every value and the flag start as null.
     */
    public Holder() {
    }

    public Holder(A first) {
        this.first = first;
    }

    public Holder(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** The first value. */
    public A get() {
        return first;
    }

    public A getFirst() {
        return first;
    }

    public void setFirst(A first) {
        this.first = first;
    }

    public B getSecond() {
        return second;
    }

    public void setSecond(B second) {
        this.second = second;
    }

    public C getThird() {
        return third;
    }

    public void setThird(C third) {
        this.third = third;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public C third() {
        return third;
    }

    @Override
    public String toString() {
        // Unset values print as null, so the one-argument constructor gives "(p, null, null)".
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
