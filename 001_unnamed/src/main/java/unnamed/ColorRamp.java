/*
 * Describes a colour ramp of up to six coloured segments laid along a total length. positions
 * holds cumulative fractions of that length, nodes holds one colour per segment, and count says
 * how many leading slots are in use. The array-based constructor builds positions from per-segment
 * lengths with toPositions and fills the colour slots with toColorNodes, then the canonical
 * constructor checks the slot layout. getSegmentLengths turns the fractions back into lengths by
 * differencing and scaling, while getColors and toColors expose the nodes. Arrays are stored as
 * given, and getPositions returns them without copying.
 */
package unnamed;

import annotations.NonNull;

import geometry.Color3f2;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jogamp.vecmath.Tuple3f;

import rv3D.NotNull;

public record ColorRamp(@NonNull @NotNull Float[] positions, @NonNull @NotNull Color3f2[] nodes, boolean blend,
                        int count, float length, float granularity) {
    private static final double EPSILON_DOUBLE = 1.0E-4;
    private static final float EPSILON_FLOAT = 1.0E-4F;
    private static final Color3f2 BLACK_NODE;
    /**
     * Every positions and nodes array has this many slots, with the used ones first and the rest
     * as padding.
     */
    public static final int MAX_NODES = 6;
    public static final Float[] DEFAULT_POSITIONS;
    public static final Tuple3f[] DEFAULT_TUPLES;
    private static final String[] STRINGS;

    /**
     * Subtracts each cumulative position from the next, starting from 0, and scales the result by
     * length, so positions 0.5, 0.75, 1.0 with length 4 give segments 2, 1, 1. Only the first
     * count slots are read, which skips the negative filler.
     */
    public float[] getSegmentLengths() {
        float[] segments = new float[this.count()];
        float prevPos = 0.0F;

        for (int i = 0; i < segments.length; ++i) {
            Float pos = this.positions[i];
            float len = pos - prevPos;
            segments[i] = len * this.length();
            prevPos = pos;
        }

        return segments;
    }

    public Float[] getPositions() {
        return this.positions;
    }

    /** The colour nodes as tuples. */
    public Tuple3f[] getTuples() {
        return Arrays.copyOf(this.nodes, this.nodes.length, Tuple3f[].class);
    }

    /** The colour nodes of the used segments, padded with the last used node to the full node count. */
    public Tuple3f[] getColors() {
        Tuple3f[] colors = new Tuple3f[this.nodes.length];
        for (int i = 0; i < colors.length; ++i) {
            // Math.max keeps the index at 0 when count is 0; with count 3, indices 3, 4 and 5 all
            // map to node 2.
            colors[i] = this.nodes[Math.min(i, Math.max(this.count - 1, 0))];
        }
        return colors;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Converts only the first count nodes, so the padding slots are left out of the result.
     */
    public Color[] toColors() {
        Color[] colors = new Color[this.count];

        for (int i = 0; i < colors.length; ++i) {
            colors[i] = this.nodes[i].toColor();
        }

        return colors;
    }

    /**
     * Requires both arrays to have six slots and the positions to form a valid layout for count
     * used segments. Each error message carries a list of all positions.
     */
    public ColorRamp(@NonNull Float[] positions, @NonNull Color3f2[] nodes, boolean blend, int count, float length, float granularity) {
        Objects.requireNonNull(positions);
        Objects.requireNonNull(nodes);

        if (nodes.length != 6) {
            throw new IllegalArgumentException(STRINGS[0]);
        }

        if (nodes.length != positions.length) {
            throw new IllegalArgumentException(STRINGS[12]);
        }

        String colorStops = CollectionUtil.format(STRINGS[4],
                new Object[]{Stream.of(positions)
                        .map(String::valueOf)
                        .collect(Collectors.joining(STRINGS[6])), STRINGS[10], STRINGS[8]});

        for(int i = 0; i < nodes.length; ++i) {
            Objects.requireNonNull(nodes[i]);
            Float positionsAtIndex = positions[i];
            CollectionUtil.format(colorStops, new Object[]{i, positionsAtIndex});

            // Every used slot before the last must lie strictly between 0 and 1; with count 3,
            // slots 0 and 1 need 0 < p < 1.
            if (i < count - 1 && positionsAtIndex <= 0.0F) {
                throw new IllegalArgumentException(STRINGS[3] + colorStops);
            }

            if (i < count - 1 && positionsAtIndex >= 1.0F) {
                throw new IllegalArgumentException(STRINGS[5] + colorStops);
            }

            // The last used slot must equal 1 within 1e-4, which is what toPositions yields after
            // dividing the running sum by the total.
            if (i == count - 1 && !CollectionUtil.approxEquals((double)positionsAtIndex, (double)1.0F, 1.0E-4)) {
                throw new IllegalArgumentException(STRINGS[11] + colorStops);
            }

            // positions past the used segments must stay negative
            if (i > count - 1 && positionsAtIndex >= 0.0F) {
                throw new IllegalArgumentException(STRINGS[1] + colorStops);
            }
        }

        this.positions = positions;
        this.nodes = nodes;
        this.blend = blend;
        this.count = count;
        this.length = length;
        this.granularity = granularity;
    }

    /**
     * Takes count from the colour array, so lengthsInMeters needs exactly as many entries as
     * colors. Fewer entries leave negative filler at slot count-1, and more entries leave a
     * positive position past it; validation rejects both.
     */
    public ColorRamp(@NonNull float[] lengthsInMeters, @NonNull Color[] colors, boolean blend, float granularity) {
        this(toPositions(lengthsInMeters), toColorNodes(colors), blend, colors.length, sumLengths(lengthsInMeters), granularity);
    }

    /**
     * Passes the existing positions and nodes arrays to the new record and runs the constructor
     * checks again.
     */
    public final ColorRamp withGranularity(float granularity) {
        return new ColorRamp(this.positions, this.nodes, this.blend, this.count, this.length, granularity);
    }

    /**
     * Accepts one to six colours and fills the remaining slots of a six-slot array with a node
     * made from input[0]; two colours give slots 2 to 5 equal to the first colour.
     */
    private static Color3f2[] toColorNodes(Color[] input) {
        if (input.length > 6) {
            throw new IllegalArgumentException(STRINGS[2]);
        }

        if (input.length == 0) {
            throw new IllegalArgumentException(STRINGS[7]);
        }

        Color3f2[] colors = new Color3f2[6];

        for(int i = 0; i < input.length; ++i) {
            Color c = input[i];
            colors[i] = new Color3f2(c);
        }

        Color3f2 last = new Color3f2(input[0]);

        for(int i = input.length; i < 6; ++i) {
            colors[i] = last;
        }

        return colors;
    }

    /**
     * Hashes only positions, nodes and blend. length and granularity are left out because equals
     * compares them within a tolerance, so equal ramps still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(this.positions),
                Arrays.hashCode(this.nodes), this.blend);
    }

    /**
     * Positions are compared exactly through Arrays.equals, while length and granularity may
     * differ by up to 1e-4.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ColorRamp) {
            ColorRamp other = (ColorRamp)obj;
            if (other.blend != this.blend) {
                return false;
            } else if (!Arrays.equals(other.positions, this.positions)) {
                return false;
            } else if (!CollectionUtil.approxEquals((double)other.length, (double)this.length, 1.0E-4)) {
                return false;
            } else if (!CollectionUtil.approxEquals((double)other.granularity, (double)this.granularity,
                    1.0E-4)) {
                return false;
            } else {
                return Arrays.equals(other.nodes, this.nodes);
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return STRINGS[9];
    }

    /**
     * Turns per-segment lengths into cumulative fractions of their total, counting non-positive
     * lengths as 1e-4 in the running sum. For lengths 2, 1, 1 the sum is 4, so slots 0 to 2 become
     * 0.5, 0.75 and 1.0, and slots 3 to 5 get the lowest float.
     */
    public static Float[] toPositions(float[] input) {
        if (input.length > 6) {
            throw new IllegalArgumentException(STRINGS[0]);
        }

        int usedSegments = input.length;
        Float[] segments = new Float[6];
        float sum = sumLengths(input);
        float lengthAccumulate = 0.0F;

        float pos;
        for (int i = 0; i < usedSegments; ++i) {
            pos = input[i];
            if (pos <= 0.0F) {
                pos = 1.0E-4F;
            }

            lengthAccumulate += pos;
            float length = lengthAccumulate;
            segments[i] = Float.valueOf(length / sum);
        }

        for (int i = usedSegments; i < 6; ++i) {
            segments[i] = -3.4028235E38F;  // lowest float value marks unused slots
        }

        return segments;
    }

    /**
     * Sums in double precision. When the total is zero or negative it falls back to 1e-4 per
     * entry, matching the substitute toPositions uses, so two zero lengths give a sum of 2e-4 and
     * positions 0.5, 1.0.
     */
    private static float sumLengths(float[] lengths) {
        int count = lengths.length;
        double sum = IntStream.range(0, count).mapToDouble(i -> lengths[i]).sum();
        if (sum <= 0.0) {
            sum = 1.0E-4F * count;
        }

        return (float) sum;
    }

    static {
        String[] decoded = new String[13];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 'x';
        int index = -1;
        int key = 37;
        boolean lastPart = false;

        // chunks are length-prefixed; each chunk is XOR-decoded
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask = switch (i % 7) {
                    case 0 -> 97;
                    case 1 -> 106;
                    case 2 -> 35;
                    case 3 -> 114;
                    case 4 -> 101;
                    case 5 -> 89;
                    default -> 108;
                };
                // Each char is XORed with the block key combined with one of seven masks, picked
                // by its index mod 7.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);

            decoded[decodedCount++] = new String(chars).intern();
            if ((index += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(index);
                continue;
            }

            if (lastPart) {
                break;
            }

            // the second block uses another key
            encoded = "";
            encodedLength = "".length();
            chunkLength = ';';
            index = -1;
            key = 75;
            lastPart = true;
        }

        STRINGS = decoded;
        // These constants are set after STRINGS. DEFAULT_TUPLES holds the same black node in all
        // six slots.
        BLACK_NODE = new Color3f2(Color.BLACK);
        DEFAULT_POSITIONS = IntStream.range(1, 6).mapToObj((i) -> -1.0F).toArray(Float[]::new);
        DEFAULT_TUPLES = IntStream.range(0, 6).mapToObj((i) -> BLACK_NODE).toArray(Tuple3f[]::new);
    }
}
