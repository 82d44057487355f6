/*
 * Public class body left empty; it declares no members.
 */
package unnamed;

public class EmptyShape {
}
