package unnamed;

import java.util.Objects;

/**
 * Identifies the geometry of one segment of a textured sphere, so that equal segments share it.
 */
final class SphereGeometryKey {

	/** Column of the segment around the sphere, from 0 to 2 * steps - 1. */
	final int longitudeIndex;
	/** Row of the segment from the top, from 0 to steps - 1. */
	final int latitudeIndex;
	/** Number of rows of segments. */
	final int steps;
	/** Number of triangle strips in one segment. */
	final int divisions;

	SphereGeometryKey(int longitudeIndex, int latitudeIndex, int steps, int divisions) {
		this.longitudeIndex = longitudeIndex;
		this.latitudeIndex = latitudeIndex;
		this.steps = steps;
		this.divisions = divisions;
	}

	@Override
	public boolean equals(Object o) {
		// All four fields take part in both equals and hashCode, so equal keys always hash alike;
		// a field added to one must be added to the other.
		return o instanceof SphereGeometryKey k && k.longitudeIndex == longitudeIndex
				&& k.latitudeIndex == latitudeIndex && k.steps == steps && k.divisions == divisions;
	}

	@Override
	public int hashCode() {
		return Objects.hash(longitudeIndex, latitudeIndex, steps, divisions);
	}
}
