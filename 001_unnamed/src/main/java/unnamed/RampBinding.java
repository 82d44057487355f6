/*
 * Ties a node to a set of distances and the ColorRamp used for them, plus a flag saying whether
 * the binding is active. The three-argument constructor derives that flag from whether any
 * distance is positive, and the single-argument one builds a binding with no distances that is
 * disabled. Equality uses node identity, the distance values and the config, but not the enabled
 * flag.
 */
package unnamed;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

public record RampBinding(BaseNode2 node, float[] distances, ColorRamp config, boolean enabled) {
    private static final String prefix;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask = switch (i % 7) {
                case 0 -> 50;
                case 1 -> 74;
                case 2 -> 68;
                case 3 -> 60;
                case 4 -> 70;
                case 5 -> 93;
                default -> 82;
            };
            // prefix is computed once by XORing each char with 90 combined with a mask that cycles
            // through seven values.
            chars[i] = (char) (chars[i] ^ (90 ^ mask));
            i++;
        } while (i < chars.length);
        prefix = new String(chars).intern();
    }

    /**
     * A node is always required, but a config is required only when distances has entries, so a
     * binding with no distances may carry a null config.
     */
    public RampBinding {
        Objects.requireNonNull(node);
        if (!CollectionUtil.isEmpty(distances)) {
            Objects.requireNonNull(config);
        }

    }

    public RampBinding(DataNode2 rvPointCloudOctreeNode) {
        this(rvPointCloudOctreeNode, (float[])null, (ColorRamp) null, false);
    }

    public RampBinding(BaseNode2 node, float[] distances01, ColorRamp config) {
        // enabled is true only when at least one distance exceeds 0: {0, 0.3} enables the binding,
        // while {0, 0} and an empty array do not.
        this(node, distances01, config, hasPositiveDistance(distances01));
    }

    public boolean isEmpty() {
        return CollectionUtil.isEmpty(this.distances);
    }

    @Override
    public int hashCode() {
        // equals compares node by reference and this hashes it with its own hashCode, which stays
        // consistent because identical references hash alike. enabled is left out, as in equals.
        return Objects.hash(Arrays.hashCode(this.distances), this.node, this.config);
    }

    @Override
    public boolean equals(Object obj) {
        RampBinding other;
        if (obj instanceof RampBinding) {
            other = (RampBinding)obj;
            return other.node == this.node && Arrays.equals(other.distances, this.distances) && CollectionUtil.equal(other.config, this.config);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return prefix + this.node.toString();
    }

    public static boolean hasPositiveDistance(float[] distances) {
        return !CollectionUtil.isEmpty(distances) && IntStream.range(0, distances.length).anyMatch(x -> distances[x] > 0.0F);
    }

    /**
     * Returns 0 whenever isEmpty holds, otherwise the number of distances.
     */
    public int getCount() {
        return this.isEmpty() ? 0 : this.distances.length;
    }

    public BaseNode2 getNode() {
        return this.node;
    }

    public float[] getDistances() {
        return this.distances;
    }

    public ColorRamp getConfig() {
        return this.config;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
