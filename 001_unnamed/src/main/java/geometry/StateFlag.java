/*
 * Holds one static flag that starts false. At class load the initializer finds it disabled and
 * sets it true, so isEnabled reports true until setEnabled(false) is called.
 */
package geometry;

public class StateFlag {

    private static boolean enabled;
    
    private StateFlag() { }
    
    public static void setEnabled(final boolean b) {
        enabled = b;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static boolean isDisabled() {
        if (!isEnabled()) { return true; }
        return false;
    }
    
    static {
        if (isDisabled()) { setEnabled(true); }
    }
    
}
