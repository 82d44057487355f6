package unnamed;

import java.nio.file.Path;

/**
 * Convenience class that represents options for path operations.
 */
public class PathOptions {

	public Path path;
	public boolean overwrite;
	public boolean skipExisting;

	/** Whether new parts attach along the tangent, the sampling grid's spacing and its tolerance. */
	public boolean attachTangent = Settings4.debugVisuals;
	public double gridSpacing = Settings4.samplingStep;
	public double gridTolerance = Settings4.axisOffset;
	private double lowerBound = Settings4.minExtent;
	private double upperBound = 2.0 * Settings4.maxRadius;

	public void set(boolean attachTangent, double gridSpacing, double gridTolerance) {
		this.attachTangent = attachTangent;
		this.gridSpacing = gridSpacing;
		this.gridTolerance = gridTolerance;
		// nothing narrower than one grid cell (less its tolerance) can be measured
		this.lowerBound = Math.max(Settings4.minExtent, gridSpacing - gridTolerance);
	}

	/** The smallest thickness a fit may have. */
	public double lowerBound() {
		return lowerBound;
	}

	/** The largest thickness a fit may have. */
	public double upperBound() {
		return upperBound;
	}
}
