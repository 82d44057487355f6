/*
 * An enum with a single constant, NULL, and no other members.
 */
package unnamed;

public enum ElementType {
    NULL;
}
