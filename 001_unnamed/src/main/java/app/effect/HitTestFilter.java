/*
 * Reports whether a colored point lies inside any entity held in an octree index. For each point
 * it asks the index for the cells at that position and collects the Entity2 elements stored in
 * them. It then tests each of them for containment until one holds the point.
 */
package app.effect;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import unnamed.BaseNode2;
import unnamed.Entity2;
import unnamed.OctreeIndex;
import unnamed.PositionedColor;

class HitTestFilter implements Predicate<PositionedColor> {

	private final OctreeIndex source;

	HitTestFilter( OctreeIndex entity ) {
				
		this.source = entity;
	}

	@Override
	public boolean test( final PositionedColor ey ) {

		double x = ey.getX();
		double y = ey.getY();
		double z = ey.getZ();

		// gather the entities of all cells at the point, then test each one
		List<BaseNode2> cells = source.cellsAt( x, y, z );
		// A set, so an entity held by several of these cells is tested once; elements that are not
		// Entity2 are ignored.
		Set<Entity2> children = new HashSet<>();
		for( BaseNode2 cell : cells ) {
			cell.forEachElement( q -> {
				if ( q instanceof Entity2 )
					children.add((Entity2)q);
			});
		}

		// Returns true on the first hit; no cells or no entities yields false.
		Iterator<Entity2> vals = children.iterator();
		while( vals.hasNext() )
			if ( vals.next().containsPoint( x, y, z, null ) )
				return true;
		return false;
	}
}
