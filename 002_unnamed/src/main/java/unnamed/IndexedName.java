/*
 * Pairs a name with an integer index; both are fixed at construction.
 */
package unnamed;

class IndexedName {

	final String name;
	final int index;

	public IndexedName(final int id, final String name) {
		index = id;
		this.name = name;
	}
}
