/*
 * Holds four untyped values: the first two are fixed when the object is built, while the third and
 * fourth can be set later.
 */
package unnamed;

public class Tuple {
    private Object first = null;
    private Object second = null;
    /**
     * The third and fourth slots stay null until setThird or setFourth is called.
     */
    private Object third = null;
    private Object fourth = null;

    public Tuple(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public Object getThird() {
        return third;
    }

    public Object getFourth() {
        return fourth;
    }

    public void setThird(Object third) {
        this.third = third;
    }

    public void setFourth(Object fourth) {
        this.fourth = fourth;
    }
}
