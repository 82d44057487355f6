/*
 * Declares an empty public class in this package; it has no members of any kind.
 */
package unnamed;

public class EntityPanelMenu {
}
