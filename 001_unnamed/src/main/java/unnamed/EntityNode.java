/*
 * Declares an empty public class here, with no fields, constructors or methods at all.
 */
package unnamed;

public class EntityNode {
}
