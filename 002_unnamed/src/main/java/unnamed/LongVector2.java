/*
 * Immutable pair of longs; plus adds each component, and long overflow wraps around.
 */
package unnamed;

public record LongVector2(long x, long y) {
    LongVector2 plus(LongVector2 other) {
        return new LongVector2(this.x() + other.x(), this.y() + other.y());
    }
}
