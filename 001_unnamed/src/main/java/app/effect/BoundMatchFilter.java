/*
 * Accepts a colored point when the isolation node's bounds contain its position, with the node's
 * radius passed to contains.
 */
package app.effect;

import java.util.function.Predicate;

import unnamed.PositionedColor;

class BoundMatchFilter implements Predicate<PositionedColor> {

	final IsolationNode context;

	BoundMatchFilter( IsolationNode context ) {

		this.context = context;
	}

	@Override
	public boolean test( PositionedColor ey ) {

		// Bounds and radius are read on every call, so later changes to the node apply to later
		// tests.
		return context.getBounds().contains( ey.getPosition(), context.radius );
	}
}
