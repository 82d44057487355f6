/*
 * Holds four ints x, y, z and w on top of IntRect and adds ways to build them from vecmath tuples,
 * AWT rectangles or loose arguments. Every constructor funnels into the four-int one, which
 * rejects a negative x or y. The of factory inspects the count and runtime types of its arguments
 * to choose a constructor. Message and format texts come from the strings table, which the static
 * initializer fills once at class load by running packed segments through decode.
 */
package app.core;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import geometry.IntRect;
import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple4i;

public final class IntTuple4 extends IntRect {

    /**
     * Three texts filled by the static initializer: index 0 is the toString format, 1 is the
     * constructor's error message and 2 is the prefix of the error thrown by of.
     */
    private static final String[] strings;

    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String data = "";
        // The first segment is 25 chars long. After each segment, the char at the next offset
        // holds the next segment's length as its numeric value, and the offset++ at the top of the
        // loop steps past that char. For example, 25 chars, then a char of value 4, then 4 chars
        // give two entries.
        int segmentLength = 25;
        int offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + segmentLength), 116);
            offset += segmentLength;
            if (offset >= data.length()) {
                break;
            }
            segmentLength = data.charAt(offset);
        }
        strings = decoded;
    }

    public IntTuple4(final int x, final int y, final int z, final int w) {
        super(x, y, z, w);
        // Only x and y are checked, so z and w may be negative. The check runs after super, so the
        // rejected values have already reached IntRect.
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException(strings[1]);
        }
    }

    public IntTuple4(final int x, final int y) {
        // z and w default to 0.
        this(x, y, 0, 0);
    }

    public IntTuple4(final Tuple2i tupleXy) {
        this(tupleXy.x, tupleXy.y);
    }

    public IntTuple4(final Tuple4i tuple4) {
        this(tuple4.x, tuple4.y, tuple4.z, tuple4.w);
    }

    public IntTuple4(final Tuple2i tupleXy, final int z, final int w) {
        this(tupleXy.x, tupleXy.y, z, w);
    }

    public IntTuple4(final Tuple2i tupleXy, final Tuple2i tupleZw) {
        this(tupleXy, tupleZw.x, tupleZw.y);
    }

    /**
     * Picks a constructor by argument count and runtime types. Each branch builds the tuple and
     * returns it only when Config.isVerbose() is true; otherwise control goes on to the next
     * check. Int arguments are unboxed by casts, so a non-Integer argument in an int position
     * throws ClassCastException.
     */
    static IntTuple4 of(final Object... args) {
        final boolean verbose = Config.isVerbose();
        switch (args.length) {
            case 0:
                return null;
            case 1:
                if (args[0] instanceof Tuple4i) {
                    final Tuple4i tuple4 = (Tuple4i) args[0];
                    final IntTuple4 tuple4Sj = new IntTuple4(tuple4);
                    if (verbose) {
                        return tuple4Sj;
                    }
                }
                if (args[0] instanceof Tuple2i) {
                    final Tuple2i tupleXy = (Tuple2i) args[0];
                    final IntTuple4 tuple4Sj = new IntTuple4(tupleXy);
                    if (verbose) {
                        return tuple4Sj;
                    }
                }
                // The casts truncate toward zero and z, w take the max corner, so min (1.7, 2.2)
                // and max (5.9, 8.0) give (1, 2, 5, 8). A min x of -0.5 becomes 0 and passes the
                // sign check.
                if (args[0] instanceof Rectangle2D) {
                    final Rectangle2D rectangle2D = (Rectangle2D) args[0];
                    final IntTuple4 tuple4SjFromRect2D =
                            new IntTuple4((int) rectangle2D.getMinX(),
                                    (int) rectangle2D.getMinY(), (int) rectangle2D.getMaxX(),
                                    (int) rectangle2D.getMaxY());
                    if (verbose) {
                        return tuple4SjFromRect2D;
                    }
                }
                if (args[0] instanceof Rectangle) {
                    final Rectangle rectangle = (Rectangle) args[0];
                    // Here z and w take the width and height, not the far corner as in the
                    // Rectangle2D branch.
                    final IntTuple4 tuple4SjFromRect =
                            new IntTuple4(rectangle.x, rectangle.y, rectangle.width,
                                    rectangle.height);
                    if (verbose) {
                        return tuple4SjFromRect;
                    }
                }
                // Reached when no one-argument branch returned; the message appends the arguments.
                throw new ExceptionInInitializerError(strings[2] + Arrays.toString(args));
            case 2:
                // With two tuples, the first gives x and y and the second gives z and w.
                if (args[0] instanceof Tuple2i && args[1] instanceof Tuple2i) {
                    final Tuple2i a = (Tuple2i) args[0];
                    final Tuple2i b = (Tuple2i) args[1];
                    final IntTuple4 tupleAb = new IntTuple4(a, b);
                    if (verbose) {
                        return tupleAb;
                    }
                }
                final int a = (int) args[0];
                final int b = (int) args[1];
                final IntTuple4 tupleAb = new IntTuple4(a, b);
                if (verbose) {
                    return tupleAb;
                }
            case 3:
                final Tuple2i tupleXy = (Tuple2i) args[0];
                final int z = (int) args[1];
                final int w = (int) args[2];
                final IntTuple4 tuple4Sj = new IntTuple4(tupleXy, z, w);
                if (verbose) {
                    return tuple4Sj;
                }
            // With four or more arguments, only the first four are read and any extra ones are
            // ignored.
            default:
                final int x = (int) args[0];
                final int y = (int) args[1];
                final int zo = (int) args[2];
                final int wo = (int) args[3];
                return new IntTuple4(x, y, zo, wo);
        }
    }

    public int depth() {
        return getZ();
    }

    public int extent() {
        return getW();
    }

    @Override
    public String toString() {
        // strings[0] is the format pattern, and the four fields fill it in x, y, z, w order.
        return String.format(strings[0], x, y, z, w);
    }

    /** Decodes one obfuscated string segment. */
    private static String decode(final String encoded, final int key) {
        // Each char is XORed with key ^ mask, and the mask cycles through seven values by index %
        // 7. XOR undoes itself, so running an output through again with the same key restores the
        // input.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // The result is interned, so equal texts share one String instance.
        return new String(chars).intern();
    }
}
