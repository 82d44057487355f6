package unnamed;

/**
 * Distances between points and line segments.
 */
public final class SegmentMath {

	private SegmentMath() {
	}

	/**
	 * Parameter t in [0, 1] of the point a + t (b - a) of the segment nearest to (x, y, z); 0 for a
	 * segment of zero length.
	 */
	public static double closestParameter(double x, double y, double z, double[] a, double[] b) {
		double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
		double len2 = dx * dx + dy * dy + dz * dz;
		if (len2 == 0.0) {
			return 0.0;
		}
		double t = ((x - a[0]) * dx + (y - a[1]) * dy + (z - a[2]) * dz) / len2;
		return Math.max(0.0, Math.min(1.0, t));
	}

	/** Squared distance from (x, y, z) to the segment from (ax, ay, az) to (bx, by, bz). */
	public static double segmentDistanceSquared(double x, double y, double z, double ax, double ay, double az,
			double bx, double by, double bz) {
		double t = closestParameter(x, y, z, new double[] { ax, ay, az }, new double[] { bx, by, bz });
		double px = ax + t * (bx - ax) - x;
		double py = ay + t * (by - ay) - y;
		double pz = az + t * (bz - az) - z;
		return px * px + py * py + pz * pz;
	}

	/**
	 * Whether the ray from (x, y) along direction crosses the segment from a to b, whose unit normal and length are
	 * given. The segment's start counts and its end does not (so a ray through a shared vertex of two segments crosses
	 * once), unless includeEnd is set; a ray along the segment does not cross it. Tolerance widens the segment at both
	 * ends and lets the ray start that far behind (x, y).
	 */
	public static boolean rayCrossesSegment(double x, double y, geometry.Vector2dExt direction, geometry.Point22 a,
			geometry.Point22 b, geometry.Vector2dExt normal, double length, boolean includeEnd, double tolerance) {
		if (length <= 0.0) {
			return false;
		}
		double rate = direction.x * normal.x + direction.y * normal.y;
		if (Math.abs(rate) < 1.0E-12) {
			return false;
		}
		double distance = (x - a.x) * normal.x + (y - a.y) * normal.y;
		double t = -distance / rate;
		double scale = Math.sqrt(direction.x * direction.x + direction.y * direction.y);
		if (t * scale < -tolerance) {
			return false;
		}
		double qx = x + t * direction.x;
		double qy = y + t * direction.y;
		double s = ((qx - a.x) * (b.x - a.x) + (qy - a.y) * (b.y - a.y)) / (length * length);
		double slack = tolerance / length;
		return s >= -slack && (includeEnd ? s <= 1.0 + slack : s < 1.0 + slack);
	}

	/** Distance from (x, y) to the segment from (ax, ay) to (bx, by) in the plane. */
	public static double segmentDistance(double x, double y, double ax, double ay, double bx, double by) {
		return Math.sqrt(segmentDistanceSquared(x, y, 0.0, ax, ay, 0.0, bx, by, 0.0));
	}
}
