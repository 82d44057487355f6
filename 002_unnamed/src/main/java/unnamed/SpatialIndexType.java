/*
 * Lists the kinds of spatial index, of which only one exists.
 */
package unnamed;

public enum SpatialIndexType {
    SPATIALINDEX
}
