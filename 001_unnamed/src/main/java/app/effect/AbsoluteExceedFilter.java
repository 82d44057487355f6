/*
 * Accepts a colored point when the absolute signed distance from a metric entity is above the
 * inner limit but not beyond the outer limit.
 */
package app.effect;

import java.util.function.Predicate;

import unnamed.Entity2;
import unnamed.PositionedColor;

class AbsoluteExceedFilter implements Predicate<PositionedColor> {

	private final Entity2 metric;
	private final double outerLimit;
	private final double innerLimit;



	AbsoluteExceedFilter( Entity2 metric, double outerLimit, double innerLimit ) {
		
		this.metric = metric;
		this.outerLimit = outerLimit;
		this.innerLimit = innerLimit;
	}

	@Override
	public boolean test( PositionedColor ey ) {
		
		// Example with outer 5 and inner 2: a distance of -3 or 5 passes, while 1, 2 and 6 fail,
		// since both comparisons are strict.
		double val = metric.signedDistanceTo( ey.getPosition() );
		if ( Math.abs(val) > outerLimit )
			return false;
		
		if ( Math.abs(val) > innerLimit )
			return true;
		
		return false;
	}
}
