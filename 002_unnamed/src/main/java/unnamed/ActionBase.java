/*
 * Declares an abstract OwnerPanel subtype that adds no members.
 */
package unnamed;

public abstract class ActionBase extends OwnerPanel {
}
