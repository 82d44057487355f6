/*
 * Accepts a data source only when it is an Item5 whose isVisibleTo check passes for the Listenable
 * given at construction; it rejects every other source.
 */
package unnamed;

import java.util.function.Predicate;

class BoundsPredicate implements Predicate<DataSource> {

	final SceneBuilder owner;
	private final Listenable bounds;

	BoundsPredicate(SceneBuilder owner, Listenable bounds) {
		this.owner = owner;
		this.bounds = bounds;
	}

	@Override
	public boolean test(DataSource q ) {
		if (q instanceof Item5 && ((Item5) q).isVisibleTo(bounds))
			return true;
		return false;
	}
}
