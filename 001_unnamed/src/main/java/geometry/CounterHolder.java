/*
 * Holds one static int that is 0 at class load. At that point stateCode returns 3, so the
 * initializer sets the state to 118; after that stateCode returns 0 unless setState(0) is called.
 */
package geometry;

public class CounterHolder {
    
    private CounterHolder() { }
    
    public static void setState(final int tempInt) {
        state = tempInt;
    }
    
    public static int getState() {
        return state;
    }
    
    public static int stateCode() {
        if (getState() != 0) { return 0; } else {return 3;}
    }
    
    static {
        if (stateCode() != 0) { setState(118); }
    }
    
    private static int state;
    
}
