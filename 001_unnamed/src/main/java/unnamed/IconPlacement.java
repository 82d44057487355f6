/*
 * An icon placement with a single value, DEFAULT, and no behaviour.
 */
package unnamed;

public enum IconPlacement {
    DEFAULT;
}
