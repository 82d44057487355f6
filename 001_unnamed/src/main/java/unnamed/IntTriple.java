/*
 * Holds exactly three ints in a fixed array, beside a ConfigMap for named values. Positions are 0
 * to 2, and any other index throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

public class IntTriple
{
    private int[] values;
    private ConfigMap store;
    
    public void setStore(final ConfigMap store) {
        this.store = store;
    }
    
    public ConfigMap getStore() {
        return this.store;
    }
    
    public Object lookup(final Object name) {
        return this.store.get(name);
    }
    
    public IntTriple() {
        super();
        this.values = new int[3];
        this.store = new ConfigMap();
    }
    
    public IntTriple(final int n, final int n2, final int n3) {
        super();
        this.values = new int[3];
        this.store = new ConfigMap();
        this.setAll(n, n2, n3);
    }
    
    public void setValueAt(final int n, final int n2) {
        // n must be 0, 1 or 2.
        this.values[n] = n2;
    }
    
    public void setAll(final int n, final int n2, final int n3) {
        this.values[0] = n;
        this.values[1] = n2;
        this.values[2] = n3;
    }
    
    public int getValueAt(final int n) {
        return this.values[n];
    }
    
    public int[] getValues() {
        // Returns the internal array, so writes to it change this triple.
        return this.values;
    }
    
    public void store(final Object name, final Object value) {
        this.store.put(name, value);
    }
}
