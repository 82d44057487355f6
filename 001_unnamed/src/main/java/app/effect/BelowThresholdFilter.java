/*
 * Accepts a colored point whose distance from a metric entity, as given by distanceTo, is strictly
 * below a fixed threshold.
 */
package app.effect;

import java.util.function.Predicate;

import unnamed.Entity2;
import unnamed.PositionedColor;

class BelowThresholdFilter implements Predicate<PositionedColor> {

	private final Entity2 metric;
	private final double threshold;

	BelowThresholdFilter( Entity2 metric, double threshold ) {
		
		this.metric = metric;
		this.threshold = threshold;
	}

	@Override
	public boolean test( PositionedColor ey ) {
		
		double val = metric.distanceTo( ey.getPosition() );
		
		// A distance exactly equal to the threshold is rejected.
		if( val < threshold )
			return true;
		
		return false;
	}
}
