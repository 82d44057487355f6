package unnamed;

import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.util.function.Supplier;

/**
 * The values of a column packed with a bit width that is not a whole word: the words of the chunk are read in
 * order, lowest bits first, and each value takes the next {@code bitWidth} bits. The bits left over at the end of
 * a chunk ({@link #carryBits}) start the first value of the next chunk. Each value is given scaled and biased.
 */
class DerivedColumnSource extends ScaledNumberSupplier {

    /** Bits read from the chunk but not used by its values, taken over by the next chunk. */
    int carryBits;

    private final Unpacker unpacker;

    DerivedColumnSource(int bitWidth, Supplier<?> words, int count, int wordBits, DerivedColumnSource previous,
                        double bias, double scale) {
        this(new Unpacker(bitWidth, words, count, wordBits, previous, bias, scale), count);
    }

    private DerivedColumnSource(Unpacker unpacker, int count) {
        super(unpacker, count);
        this.unpacker = unpacker;
        // The unpacker records the leftover bits on its owner after every value, so this link must
        // be set before the first get.
        unpacker.owner = this;
    }

    /** The leftover bits themselves (the lowest {@link #carryBits} bits). */
    BigInteger getCarry() {
        return unpacker.buffer;
    }

    private static final class Unpacker implements Supplier<Number> {

        private final int bitWidth;
        private final Supplier<?> words;
        private final int count;
        private final int wordBits;
        private final BigInteger mask;
        private final double bias;
        private final double scale;
        private DerivedColumnSource previous;
        private DerivedColumnSource owner;
        private BigInteger buffer = BigInteger.ZERO;
        private int bufferedBits;
        private int read;

        Unpacker(int bitWidth, Supplier<?> words, int count, int wordBits, DerivedColumnSource previous,
                 double bias, double scale) {
            this.bitWidth = bitWidth;
            this.words = words;
            this.count = count;
            this.wordBits = wordBits;
            this.previous = previous;
            this.bias = bias;
            this.scale = scale;
            // bitWidth ones: a width of 12 gives 0xFFF.
            this.mask = BigInteger.ONE.shiftLeft(bitWidth).subtract(BigInteger.ONE);
        }

        @Override
        public synchronized Number get() {
            // The previous chunk's leftover bits are taken once, at the first value, and the link
            // is dropped.
            if (previous != null) {
                buffer = previous.getCarry();
                bufferedBits = previous.carryBits;
                previous = null;
            }
            // When the words run out, the value is made from the bits left, with the missing high
            // bits as 0.
            while (bufferedBits < bitWidth && fetchWord()) {
                // words are appended above the bits already buffered
            }
            BigInteger raw = buffer.and(mask);
            buffer = buffer.shiftRight(bitWidth);
            // Never below 0, since a short read can leave fewer bits than one value needs.
            bufferedBits = Math.max(0, bufferedBits - bitWidth);
            read++;
            // After the chunk's last value the remaining words are read too, so all their bits
            // carry over to the next chunk.
            if (read == count) {
                while (fetchWord()) {
                    // the rest of the chunk is carried over to the next one
                }
            }
            owner.carryBits = bufferedBits;
            // For example, raw 100 with scale 0.01 and bias -1 gives 0.0.
            return raw.doubleValue() * scale + bias;
        }

        private boolean fetchWord() {
            Object word;
            try {
                word = words.get();
            } catch (BufferUnderflowException e) {
                return false;
            }
            // Only the lowest wordBits bits of a word are kept, so a negative long adds no sign
            // bits above the word.
            BigInteger value = word instanceof BigInteger big ? big : BigInteger.valueOf(((Number) word).longValue());
            // The word goes above the bits already buffered: with 5 bits buffered, a 16-bit word
            // fills bits 5 to 20.
            buffer = buffer.or(value.and(BigInteger.ONE.shiftLeft(wordBits).subtract(BigInteger.ONE)).shiftLeft(bufferedBits));
            bufferedBits += wordBits;
            return true;
        }
    }
}
