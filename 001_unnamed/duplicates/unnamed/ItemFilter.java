/*
 * Accepts a scene node only when it is an Entity2 whose matches call returns true for the stored
 * filter key, rejecting every other node.
 */
package unnamed;

import java.util.function.Predicate;

class ItemFilter implements Predicate<SceneNode>
{
	final OctreeIndex source;
	private final AppContext filterKey;

	ItemFilter(OctreeIndex source, AppContext filterKey)
	{
		this.source = source;
		this.filterKey = filterKey;
	}
	
	@Override
	public boolean test(SceneNode node)
	{
		if (node instanceof Entity2)
		{
			if (((Entity2)node).matches(filterKey))
				return true;
		}
		return false;
	}
}
