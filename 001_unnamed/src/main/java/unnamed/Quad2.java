/*
 * Carries up to four untyped values, serving as the argument of TreeListener events. The first two
 * are fixed by the constructor, and the third and fourth start as null until their setters are
 * called.
 */
package unnamed;

public class Quad2 {

    private Object first = null;
    private Object second = null;
    private Object third = null;
    private Object fourth = null;

    public Quad2(Object newFirst, Object newSecond) {
	first = newFirst;
	second = newSecond;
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

    public void setThird(Object newThird) {
	third = newThird;
    }

    public void setFourth(Object newFourth) {
	fourth = newFourth;
    }
}
