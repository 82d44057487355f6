package unnamed;

import java.util.Objects;

/**
 * Key of a cached halo geometry: the tile index, its divisor, the tile count and the number of
 * segments.
 */
public final class GeometryKey {

    public final int index;

    public final int divisor;

    public final int num;

    public final int segments;

    public GeometryKey(int index, int divisor, int num, int segments) {
        this.index = index;
        this.divisor = divisor;
        this.num = num;
        this.segments = segments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so this instanceof test keeps equals symmetric.
        if (!(o instanceof GeometryKey k)) {
            return false;
        }
        // Equality and the hash use the same four fields; keep them in step so equal keys hash
        // alike.
        return index == k.index && divisor == k.divisor && num == k.num && segments == k.segments;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, divisor, num, segments);
    }
}
