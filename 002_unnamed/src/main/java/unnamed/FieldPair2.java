/*
 * Immutable pair of ComponentState2 values, with equality generated for the record.
 */
package unnamed;

record FieldPair2(ComponentState2 first, ComponentState2 second) {
}
