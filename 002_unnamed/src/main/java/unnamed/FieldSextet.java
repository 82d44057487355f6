/*
 * Immutable group of six ComponentState2 values, with equality generated for the record.
 */
package unnamed;

record FieldSextet(
		ComponentState2 first, ComponentState2 second, ComponentState2 third,
		ComponentState2 forth, ComponentState2 fifth, ComponentState2 sixth) {
}
