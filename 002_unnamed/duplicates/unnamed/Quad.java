/*
 * Holds four untyped values: the first two are fixed at construction, while the third and fourth
 * start null and are set later through their setters.
 */
package unnamed;

/**
 * Simple container of four objects.
 */
public class Quad {
    
    private Object first = null;
    private Object second = null;
    private Object third = null;
    private Object fourth = null;
    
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

    public Quad(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public void setThird(Object third) {
        this.third = third;
    }
    
    public void setFourth(Object fourth) {
        this.fourth = fourth;
    }

}
