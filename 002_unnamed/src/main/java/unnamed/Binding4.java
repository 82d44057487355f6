/*
 * Pairs an EventDispatcher key with a state object; both are set only by the constructor and
 * exposed through getters.
 */
package unnamed;

public class Binding4 {
    private Object value;
    private EventDispatcher key;

    public Object getValue() {
        return value;
    }

    public EventDispatcher getKey() {
        return key;
    }

    public Binding4(EventDispatcher key, Object state) {
        this.key = key;
        value = state;
    }
}
