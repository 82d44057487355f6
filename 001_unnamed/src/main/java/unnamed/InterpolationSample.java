/*
 * Holds one interpolation step: an index, start value, fraction and two endpoint points.
 */
package unnamed;

import annotations.NonNull;

import geometry.Point2;
import geometry.Point3dExt;

import rv3D.NotNull;

public record InterpolationSample(int index, double startValue, double fraction, @NotNull @NonNull Point2 from, @NotNull @NonNull Point2 to) {
    /**
     * Linear per-axis interpolation: fraction 0 gives from, 1 gives to, and 0.25 between (0,0,0)
     * and (4,8,0) gives (1,2,0). Fractions outside 0 to 1 are not clamped.
     */
    public Point3dExt interpolate() {
        return new Point3dExt(
                from.getX() + fraction * (to.getX()-from.getX()),
                from.getY() + fraction * (to.getY()-from.getY()),
                from.getZ() + fraction * (to.getZ()-from.getZ())
        );
    }

    public int getIndex() {
        return index;
    }

    public double getStartValue() {
        return startValue;
    }

    public double getFraction() {
        return fraction;
    }

    @NonNull
    public Point2 getFrom() {
        return from;
    }

    @NonNull
    public Point2 getTo() {
        return to;
    }
}
