/*
 * Holds a route's geometry (waypoints, points, value range, material settings) in public fields,
 * plus two from/to path pairs that are set together and read back combined as a Band.
 */
package unnamed;

import java.nio.file.Path;
import java.util.List;

import app.core.Band;
import geometry.Point3;
import geometry.Point3dExt;

public class RouteData {
	// Geometric Data
	public List<Point3dExt> waypoints = null;
	public double minValue = 0;
	public double maxValue = 0;
	public Material2 settings = null;
	public List<Point3> points = null;

	// Path Data
	private Path fromPathA = null;
	private Path toPathA = null;
	private Path fromPathB = null;
	private Path toPathB = null;

	public void setPathA(Path from, Path to) {
		this.fromPathA = from;
		this.toPathA = to;
	}

	public void setPathB(Path from, Path to) {
		this.fromPathB = from;
		this.toPathB = to;
	}

	/**
	 * A new Band is built on each call from the current pair; both ends stay null until setPathA
	 * is called.
	 */
	public Band getPathA() {
		return Band.of(fromPathA, toPathA);
	}

	public Band getPathB() {
		return Band.of(fromPathB, toPathB);
	}
}
