/*
 * Immutable named setting with a vector, start and end points, and a scale. The get-style
 * accessors cover every component except scale, which is read with scale().
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3fExt;

public record NamedSetting(
		String name, Vector3fExt kind, Point3dExt start, Point3dExt end, double scale) {

	public String getName() {
		return name;
	}

	public Vector3fExt getKind() {
		return kind;
	}

	public Point3dExt getStart() {
		return start;
	}

	public Point3dExt getEnd() {
		return end;
	}
}
