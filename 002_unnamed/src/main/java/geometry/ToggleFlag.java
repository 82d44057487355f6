package geometry;

/**
 * Unlike EnabledFlag, the static initializer switches this flag on, so it reads true from first
 * use.
 */
public class ToggleFlag {
  // Constants and other static fields
  private static boolean enabled;
  
  // Constructors
  private ToggleFlag() { }
  
  // Other methods
  public static boolean isEnabled() { return enabled; }
  public static boolean isDisabled() { if(!(isEnabled())) { return true; } return false; }
  
  // Setters
  public static void setEnabled(boolean enabled) { ToggleFlag.enabled = enabled; }
  
  // Static initializer
  static { if(!(isEnabled())) { setEnabled(true); } }
}
