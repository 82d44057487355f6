/*
 * Holds an event's value, which can be replaced, and its fixed source, with a labels array shared
 * by all instances that the static initializer sets to an empty three-slot array.
 */
package unnamed;

/**
 * Event carrying a value and its source.
 *
 */

public class Event2 {

    private static String[] labels = null;

    private Object source = null;
    private Object value = null;

    static {
        if(getLabels() == null) setLabels(new String[3]);
    }

    public Event2(Object value, Object source) {
        String[] currentLabels = getLabels();
        this.value = value;
        this.source = source;
        // Labels are null only after setLabels(null), so by default construction leaves the
        // Counter2 count unchanged.
        if(currentLabels == null) {
            int counter = Counter2.getCount();
            counter++;
            Counter2.setCount(counter);
        }
    }

    public Object getSource() {
        return this.source;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public static void setLabels(String[] labels) {
        Event2.labels = labels;
    }

    public static String[] getLabels() {
        return Event2.labels;
    }

}
