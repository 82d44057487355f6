package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.util.function.Supplier;

import org.w3c.dom.Element;

class XmlProperty {
    String nodeName;
    private String kind;
    private int bitWidth;
    double scale;
    long offset;
    long stride;
    private double bias;
    private boolean hasPadding;
    private Number value;
    static final boolean assertionsDisabled;
    private static final String[] stringTable;

    static {
        String[] table = new String[24];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = '\u0007';
        int pos = -1;
        int seed = 1;
        boolean secondBlob = false;

        // every chunk of a blob is decoded by xoring its characters with the blob's seed and a seven-value key
        while (true) {
            ++pos;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 90;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 61;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 63;
                        break;
                    default:
                        key = 67;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ key));
                ++index;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }

            if (secondBlob) {
                break;
            }

            blob = "";
            blobLength = ""
                    .length();
            chunkLength = '\u001e';
            pos = -1;
            seed = 24;
            secondBlob = true;
        }

        stringTable = table;
        assertionsDisabled = !ByteOrderConfig.class.desiredAssertionStatus();
    }

    public XmlProperty(Element element) {
        int flag = ByteOrderConfig.getFlagValue();
        this.bitWidth = 0;
        this.scale = 1.0;
        this.offset = 0L;
        this.stride = 0L;
        this.bias = 0.0;
        this.hasPadding = false;
        this.nodeName = element.getNodeName();
        this.value = 0;
        if (!element.hasAttribute(stringTable[8])) {
            return;
        }

        this.kind = element.getAttribute(stringTable[1]);
        String text = element.getTextContent();
        if (element.hasAttribute(stringTable[3])) {
            this.bias = Double.valueOf(element.getAttribute(stringTable[14]));
        }

        scaledKind: {
            integerKind: {
                switch (this.kind.hashCode()) {
                    case -1296765084:
                        if (!this.kind.equals(stringTable[18])) {
                            break scaledKind;
                        }
                        break integerKind;
                    case -672261858:
                        if (!this.kind.equals(stringTable[11])) {
                            break scaledKind;
                        }
                        break;
                    case 67973692:
                        if (!this.kind.equals(stringTable[6])) {
                            break scaledKind;
                        }

                        widthSet: {
                            if (element.hasAttribute(stringTable[5])) {
                                String precision = element.getAttribute(stringTable[12]);
                                if (precision.equals(stringTable[2])) {
                                    this.bitWidth = 32;
                                    if (flag != 0) {
                                        break widthSet;
                                    }
                                }

                                if (precision.equals(stringTable[10])) {
                                    this.bitWidth = 64;
                                    if (flag != 0) {
                                        break widthSet;
                                    }
                                }

                                this.bitWidth = 64;
                                Log.Logs.warn((new StringBuilder(stringTable[22])).append(precision).toString());
                                if (flag == 0) {
                                    this.bitWidth = 64;
                                }
                            } else {
                                this.bitWidth = 64;
                            }
                        }

                        this.value = ByteOrderConfig.parseValue(text, String.valueOf(this.nodeName) + "" + stringTable[6], false);
                        this.hasPadding = true;
                        if (flag == 0) {
                            break;
                        }
                        return;
                    default:
                        break scaledKind;
                }

                if (element.hasAttribute(stringTable[15]) && element.hasAttribute(stringTable[9])) {
                    this.offset = Long.parseLong(element.getAttribute(stringTable[19]));
                    this.stride = Long.parseLong(element.getAttribute(stringTable[0]));
                    this.bitWidth = ByteOrderConfig.computeBits(this.offset, this.stride);
                    if (Long.parseLong(element.getAttribute(stringTable[19])) < 0L) {
                        this.hasPadding = true;
                    }
                }

                if (text == null || text.length() <= 0) {
                    return;
                }

                this.value = Long.parseLong(text);
                if (flag != 0) {
                    return;
                }
            }

            if (element.hasAttribute(stringTable[19]) && element.hasAttribute(stringTable[0]) && element.hasAttribute(stringTable[7])) {
                this.offset = Long.parseLong(element.getAttribute(stringTable[19]));
                this.stride = Long.parseLong(element.getAttribute(stringTable[0]));
                if (this.offset < 0L) {
                    this.hasPadding = true;
                }

                this.scale = Double.parseDouble(element.getAttribute(stringTable[21]));
                this.bitWidth = ByteOrderConfig.computeBits(this.offset, this.stride);
                if (text == null || text.length() <= 0) {
                    return;
                }

                this.value = this.bias * Long.parseLong(text) * this.scale;
                if (flag != 0) {
                    return;
                }
            }

            Log.Logs.warn((new StringBuilder(stringTable[17])).append(element.toString()).toString());
            if (flag != 0) {
                return;
            }
        }

        Log.Logs.warn((new StringBuilder(stringTable[20])).append(this.kind).toString());
    }

    public ScaledNumberSupplier read(ByteBuffer source, final ScaledNumberSupplier prev) throws IOException {
        int flag = ByteOrderConfig.getFlag();
        String kind = this.kind;

        kindCheck: {
            floatKind: {
                switch (kind.hashCode()) {
                    case -1296765084:
                        if (!kind.equals(stringTable[4])) {
                            return null;
                        }
                        break kindCheck;
                    case -672261858:
                        break floatKind;
                    case 67973692:
                        break;
                    default:
                        return null;
                }

                if (!kind.equals(stringTable[23])) {
                    return null;
                }

                if (this.bitWidth == 32) {
                    FloatBuffer floats = source.asFloatBuffer();
                    return new ScaledNumberSupplier(() -> applyOffsetScale(Float.valueOf(floats.get())), floats.capacity());
                }

                if (this.bitWidth == 64) {
                    DoubleBuffer doubles = source.asDoubleBuffer();
                    return new ScaledNumberSupplier(() -> applyOffsetScale(Double.valueOf(doubles.get())), doubles.capacity());
                }

                if (!assertionsDisabled) {
                    throw new AssertionError(stringTable[13]);
                }
                return null;
            }

            if (!kind.equals(stringTable[16])) {
                return null;
            }
        }

        Supplier supplier;
        int limit;
        packed: {
            width64: {
                width32: {
                    width16: {
                        switch (this.bitWidth) {
                            case 8:
                                supplier = () -> source.get() & 0xff;
                                limit = source.limit();
                                if (flag != 0) {
                                    break;
                                }
                                break packed;
                            case 16:
                                break;
                            case 32:
                                break width16;
                            case 64:
                                break width32;
                            default:
                                break width64;
                        }

                        ShortBuffer shorts = source.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                        supplier = () -> shorts.get();
                        limit = shorts.limit();
                        if (flag == 0) {
                            break packed;
                        }
                    }

                    IntBuffer ints = source.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
                    supplier = () -> Integer.toUnsignedLong(ints.get());
                    limit = ints.limit();
                    if (flag == 0) {
                        break packed;
                    }
                }

                LongBuffer longs = source.asLongBuffer();
                supplier = () -> longs.get();
                limit = longs.limit();
                if (flag == 0) {
                    break packed;
                }
            }

            // widths that are not a whole word are read from the smallest word that holds them
            Supplier packedSupplier;
            int wordBits;
            wordSelected: {
                byteWords: {
                    if (this.bitWidth >= 8) {
                        break byteWords;
                    }

                    packedSupplier = () -> source.get() & 0xff;
                    wordBits = 8;
                    if (flag == 0) {
                        break wordSelected;
                    }
                }

                shortWords: {
                    if (this.bitWidth >= 16) {
                        break shortWords;
                    }

                    ShortBuffer shortWords = source.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    packedSupplier = () -> shortWords.get() & 0xffff;
                    wordBits = 16;
                    if (flag == 0) {
                        break wordSelected;
                    }
                }

                intWords: {
                    if (this.bitWidth >= 32) {
                        break intWords;
                    }

                    IntBuffer intWords = source.asIntBuffer();
                    packedSupplier = () -> intWords.get() & ~0;
                    wordBits = 32;
                    if (flag == 0) {
                        break wordSelected;
                    }
                }

                LongBuffer longWords = source.asLongBuffer();
                packedSupplier = () -> new BigInteger(Long.toUnsignedString(longWords.get()));
                wordBits = 64;
            }

            DerivedColumnSource previous = null;
            int count;
            if (prev instanceof DerivedColumnSource) {
                previous = (DerivedColumnSource) prev;
                count = (8 * source.limit() + previous.carryBits) / this.bitWidth + (this.hasPadding ? 1 : 0);
            } else {
                count = 8 * source.limit() / this.bitWidth + (this.hasPadding ? 1 : 0);
            }

            return new DerivedColumnSource(this.bitWidth, packedSupplier, count, wordBits, previous, this.bias, this.scale);
        }

        ScaledNumberSupplier result;
        if (stringTable[18].equals(this.kind)) {
            final Supplier biasedSource = supplier;
            result = new ScaledNumberSupplier(() -> applyBias(applyOffsetScale((Number) biasedSource.get())), limit);
            if (flag == 0) {
                return result;
            }
        }

        final Supplier plainSource = supplier;
        result = new ScaledNumberSupplier(() -> applyOffsetScale((Number) plainSource.get()), limit);
        return result;
    }

    public Number applyOffsetScale(Number val) {
        return (this.offset + val.doubleValue()) * this.scale;
    }

    public Number applyBias(Number val) {
        return val.doubleValue() + this.bias;
    }

    public Number getValue() {
        return this.value;
    }

    /** The value as a whole number (a fraction is cut off). */
    public Integer getIntValue() {
        return this.value.intValue();
    }

    private static IOException passThrough(IOException e) {
        return e;
    }
}
