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
		// Avoids dividing by zero; every point of a zero-length segment is a, so t = 0 is exact.
		if (len2 == 0.0) {
			return 0.0;
		}
		// Projection onto the line, clamped into the segment: a = (0,0,0), b = (2,0,0) and point
		// (3,1,0) give t = 6/4 = 1.5, clamped to 1.
		double t = ((x - a[0]) * dx + (y - a[1]) * dy + (z - a[2]) * dz) / len2;
		return Math.max(0.0, Math.min(1.0, t));
	}

	/** Squared distance from (x, y, z) to the segment from (ax, ay, az) to (bx, by, bz). */
	public static double segmentDistanceSquared(double x, double y, double z, double ax, double ay, double az,
			double bx, double by, double bz) {
		// The ends are wrapped in arrays to reuse closestParameter, so two small arrays are made
		// per call.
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
	public static boolean rayCrossesSegment(double x, double y, org.jogamp.vecmath.Vector2d direction, geometry.Point22 a,
			geometry.Point22 b, org.jogamp.vecmath.Vector2d normal, double length, boolean includeEnd, double tolerance) {
		return rayCrossesSegment(x, y, new geometry.Vector2dExt(direction), a, b, new geometry.Vector2dExt(normal), length,
				includeEnd, tolerance);
	}

	/** Same test for the vectors of the 2D geometry. */
	public static boolean rayCrossesSegment(double x, double y, geometry.Vector2dExt direction, geometry.Point22 a,
			geometry.Point22 b, geometry.Vector2dExt normal, double length, boolean includeEnd, double tolerance) {
		// A zero length would divide by zero in s and slack below.
		if (length <= 0.0) {
			return false;
		}
		double rate = direction.x * normal.x + direction.y * normal.y;
		// A direction nearly parallel to the segment's line has no single crossing point, so it
		// counts as none.
		if (Math.abs(rate) < 1.0E-12) {
			return false;
		}
		// Signed distance from (x, y) to the segment's line, since the normal has unit length.
		double distance = (x - a.x) * normal.x + (y - a.y) * normal.y;
		double t = -distance / rate;
		double scale = Math.sqrt(direction.x * direction.x + direction.y * direction.y);
		// t times the direction's length is the distance travelled; crossings up to tolerance
		// behind the start still count.
		if (t * scale < -tolerance) {
			return false;
		}
		double qx = x + t * direction.x;
		double qy = y + t * direction.y;
		// Position along the segment as a fraction, 0 at a and 1 at b; a hit 1 from a on a segment
		// of length 4 gives 0.25.
		double s = ((qx - a.x) * (b.x - a.x) + (qy - a.y) * (b.y - a.y)) / (length * length);
		// Tolerance as a fraction of the length: 0.1 on length 4 gives 0.025.
		double slack = tolerance / length;
		return s >= -slack && (includeEnd ? s <= 1.0 + slack : s < 1.0 + slack);
	}

	/**
	 * Where the ray from origin along direction passes within radius of the segment from a to b: the point of the
	 * segment nearest to the ray, or null when the ray passes farther away, when that point lies behind the origin,
	 * or when it is farther from the origin than farthest.
	 */
	public static LineState intersectSegment(double[] a, double[] b, geometry.Point3dExt origin,
			geometry.Vector3dExt direction, double radius, double farthest) {
		double[] d1 = { direction.x, direction.y, direction.z };
		double[] d2 = { b[0] - a[0], b[1] - a[1], b[2] - a[2] };
		double[] r = { origin.x - a[0], origin.y - a[1], origin.z - a[2] };
		double aa = dot(d1, d1);
		double ee = dot(d2, d2);
		double ff = dot(d2, r);
		// A zero direction has no ray to test.
		if (aa == 0.0) {
			return null;
		}
		double cc = dot(d1, r);
		double t;
		double s;
		// Degenerate segment: take the ray point nearest to a, never behind the origin.
		if (ee == 0.0) {
			s = 0.0;
			t = Math.max(0.0, -cc / aa);
		} else {
			double bb = dot(d1, d2);
			double denom = aa * ee - bb * bb;
			// Parallel lines give a zero denominator; the origin is then taken as the ray point.
			t = denom != 0.0 ? Math.max(0.0, (bb * ff - cc * ee) / denom) : 0.0;
			s = (bb * t + ff) / ee;
			// A segment point outside [0, 1] is clamped to that end, and t is recomputed as the
			// ray point nearest the end: -cc/aa for a, (bb - cc)/aa for b.
			if (s < 0.0) {
				s = 0.0;
				t = Math.max(0.0, -cc / aa);
			} else if (s > 1.0) {
				s = 1.0;
				t = Math.max(0.0, (bb - cc) / aa);
			}
		}
		double px = a[0] + s * d2[0], py = a[1] + s * d2[1], pz = a[2] + s * d2[2];
		double qx = origin.x + t * d1[0], qy = origin.y + t * d1[1], qz = origin.z + t * d1[2];
		// Gap between the nearest points of the ray and the segment.
		double gap = Math.sqrt((px - qx) * (px - qx) + (py - qy) * (py - qy) + (pz - qz) * (pz - qz));
		if (gap > radius) {
			return null;
		}
		// Straight distance from the origin to the segment point, not the ray parameter.
		double reach = Math.sqrt((px - origin.x) * (px - origin.x) + (py - origin.y) * (py - origin.y)
				+ (pz - origin.z) * (pz - origin.z));
		if (reach > farthest) {
			return null;
		}
		return new ColoredVertex(new geometry.Point3dExt(px, py, pz), 0);
	}

	private static double dot(double[] u, double[] v) {
		return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
	}

	/** Distance from (x, y) to the segment from (ax, ay) to (bx, by) in the plane. */
	public static double segmentDistance(double x, double y, double ax, double ay, double bx, double by) {
		// Works in the plane z = 0 by setting every z to 0.
		return Math.sqrt(segmentDistanceSquared(x, y, 0.0, ax, ay, 0.0, bx, by, 0.0));
	}
}
