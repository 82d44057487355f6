package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChangeEvent3 {

    private ActionRunner owner;
    private Object value = null;
    private Object extra = null;

    /** Named values that describe the change. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public ChangeEvent3(ActionRunner owner) {
        this.owner = owner;
    }

    /** An event without owner, described by its named values. */
    public ChangeEvent3() {
        this(null);
    }

    /** Sets the value named {@code key}; returns this event. */
    public ChangeEvent3 put(String key, Object value) {
        this.values.put(key, value);
        return this;
    }

    /** The value named {@code key}, or null. */
    public Object get(String key) {
        return this.values.get(key);
    }

    public ActionRunner getOwner() {
        return this.owner;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getExtra() {
        return this.extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
