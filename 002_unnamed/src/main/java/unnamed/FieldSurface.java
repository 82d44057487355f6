/*
 * An empty class that declares no fields or methods, holding no state.
 */
package unnamed;

public class FieldSurface {
}
