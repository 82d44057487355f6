/*
 * Immutable triple linking an Item key to a TileNode value with a weight.
 */
package unnamed;

record WeightedEntry(Item key, TileNode value, double weight) {
}
