/*
 * Holds no state; its private constructor blocks instances from outside.
 */
package unnamed;

public class UtilHolder {

  private UtilHolder() {
  }

}
