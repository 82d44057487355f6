/*
 * An empty class; its instances hold no state and define no behaviour.
 */
package unnamed;

public class FocusHandler3 {
}
