/*
 * A mutable bag of public state fields that start as null, false or a zeroed array, with
 * pendingValue kept private behind accessors. reset returns every field to its starting value
 * except bounds, whose array and contents stay as they are.
 */
package unnamed;

import geometry.Tuple3;

public class StateHolder {
    public ActiveTarget primaryTarget = null;
    public HitInfo secondaryTarget = null;
    
    private Tuple3 pendingValue = null;

    public Tuple3 getPendingValue()
    {
        return pendingValue;
    }
    /**
     * True exactly when the last value stored by setPendingValue was non-null and reset has not
     * run since.
     */
    public boolean hasPendingValue()
    {
        return pendingValue != null ? true : false;
    }

    /**
     * Accepts null, which makes hasPendingValue return false.
     */
    public void setPendingValue(Tuple3 point3)
    {
        this.pendingValue = point3;
    }
    
    public boolean active = false;
    public boolean enabled = false;
    public boolean dirty = false;
    public boolean locked = false;
    public boolean visible = false;
    public boolean closed = false;
    public boolean ready = false;
    public int[] bounds = new int[2];
    public Object payload = null;
    public boolean modified = false;
    public String label = null;
    public Tuple3 fallbackValue = null;

    public void reset() {
        primaryTarget = null;
        secondaryTarget = null;
        pendingValue = null;
        active = false;
        enabled = false;
        dirty = false;
        locked = false;
        visible = false;
        closed = false;
        ready = false;
        payload = null;
        modified = false;
        label = null;
        fallbackValue = null;
    }
}
