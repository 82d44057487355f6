/*
 * Holds an index, a start value and a fraction t between two tuples; interpolate returns the point
 * at t.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point3dExt;
import geometry.Tuple3;

import rv3D.NotNull;

public record VertexLerp(int index, double startValue, double t, @NonNull @NotNull Tuple3 from, @NonNull @NotNull Tuple3 to) {
    /** Point between {@code from} and {@code to} at fraction {@code t}. */
    public Point3dExt interpolate() {
        // For example, from x 2, to x 6 and t 0.25 give 2 + 0.25 * 4 = 3; a t outside 0..1
        // extrapolates.
        double nx = from.getXd() + t * (to.getXd() - from.getXd());
        double ny = from.getYd() + t * (to.getYd() - from.getYd());
        double nz = from.getZd() + t * (to.getZd() - from.getZd());
        return new Point3dExt(nx, ny, nz);
    }
}
