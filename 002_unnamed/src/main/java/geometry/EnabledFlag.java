/*
 * Holds one class-wide boolean flag behind static accessors; the class cannot be instantiated, and
 * isDisabled reports the negation of isEnabled.
 */
package geometry;

public class EnabledFlag {
  private static boolean enabled;
  
  // Constructors
  private EnabledFlag() { }
  
  // Setters
  public static void setEnabled(boolean enabled) { EnabledFlag.enabled = enabled; }
  
  // Other methods
  public static boolean isEnabled() { return enabled; }
  public static boolean isDisabled() { if(!(isEnabled())) { return true; } return false; }
  
  static { if(!(isDisabled())) { setEnabled(true); } }
}
