/*
 * Pairs an ArrayList of integer indices with a ConfigMap of named values. Both start empty, and
 * each accessor works on the held object itself rather than a copy.
 */
package unnamed;

import java.util.ArrayList;

public class IndexMap
{
    private ArrayList<Integer> indices;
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
    
    public IndexMap() {
        super();
        this.indices = new ArrayList<Integer>();
        this.store = new ConfigMap();
    }
    
    public IndexMap(final ArrayList<Integer> indices) {
        super();
        this.indices = new ArrayList<Integer>();
        this.store = new ConfigMap();
        // Replaces the list created just above with the caller's list, so changes made through
        // either reference are shared.
        this.setIndices(indices);
    }
    
    public void setIndex(final int n, final int n2) {
        // Only overwrites an existing position; n must be below the list's size, or ArrayList
        // throws IndexOutOfBoundsException.
        this.indices.set(n, n2);
    }
    
    public void setIndices(final ArrayList<Integer> indices) {
        // Keeps the given list itself, so null makes later index calls fail.
        this.indices = indices;
    }
    
    public int getIndex(final int n) {
        return this.indices.get(n);
    }
    
    public ArrayList<Integer> getIndices() {
        return this.indices;
    }
    
    public void store(final Object name, final Object value) {
        this.store.put(name, value);
    }
}
