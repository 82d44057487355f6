package geometry;

/**
 * A 3D tuple that stands for a direction (a normal or an axis) rather than a position.
 */
public interface Direction extends Tuple {
}
