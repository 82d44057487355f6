/*
 * An empty interface that declares no methods or constants at all.
 */
package unnamed;

public interface Event3 {
}
