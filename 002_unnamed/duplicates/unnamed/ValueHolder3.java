/*
 * Mutable holder pairing an arbitrary object, null unless given to the constructor, with a boolean
 * flag that starts false; each is read and set independently.
 */
package unnamed;

public class ValueHolder3 {
    private boolean flag = false;
    private Object value = null;

    public ValueHolder3() {
    }

    public ValueHolder3(Object value) {
        this.value = value;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
