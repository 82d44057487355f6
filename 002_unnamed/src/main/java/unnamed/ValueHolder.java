/*
 * Pairs a fixed three-int array with a PropertyMap, created per instance, that lookup and put
 * delegate to.
 */
package unnamed;

public class ValueHolder implements BindingFactory {

    private int[] values = new int[3];
    private PropertyMap map;

    { map = new PropertyMap(); }

    /**
     * Replaces the map used by lookup and put; passing null makes both throw NullPointerException
     * until a map is set again.
     */
    public void setMap(PropertyMap map) {
        this.map = map;
    }

    public PropertyMap getMap() {
        return map;
    }

    public Object lookup(Object key) {
        return map.get(key);
    }

    public ValueHolder() {}

    public ValueHolder(int x, int y, int z) {
        setValues(x, y, z);
    }

    /**
     * i must be 0, 1 or 2.
     */
    public void setValue(int i, int val) {
        values[i] = val;
    }

    public void setValues(int x, int y, int z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public int getValue(int i) {
        return values[i];
    }

    public int[] getValues() {
        return values;
    }

    public void put(Object key, Object val) {
        map.put(key, val);
    }
}
