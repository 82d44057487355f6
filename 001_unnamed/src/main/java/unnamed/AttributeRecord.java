/*
 * Describes one attribute field of a binary record: its kind, data format, byte count, integer
 * range, optional flag, name and a map of coded labels. It reads and writes that description to
 * data streams in a fixed field order. From it, createReader builds a RecordDecoder lambda that
 * decodes one field of a sample from a ByteBuffer into a PrimitiveSink. Position fields are
 * delegated to createFloatReader, which places decoded coordinates relative to a DataNode2's
 * center and bounds size.
 */
package unnamed;

import app.graphics.FilterMode;
import app.graphics.FilterStrategy;
import geometry.Point3dExt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.ToLongFunction;

public class AttributeRecord extends SerialValue {
	
	/**
	 * Starts as UNDEFINED and matters to setFlag, which only keeps a flag when the kind is FLAG.
	 */
	protected AttributeKind kind = AttributeKind.UNDEFINED;
	/**
	 * A value of -1 means no flag; setFlag resets it to -1 for any non-FLAG kind or negative
	 * input.
	 */
	protected byte flag = -1;
	/**
	 * Labels keyed by integer code; each entry is serialized as a short key followed by the
	 * string.
	 */
	protected Map<Integer, String> values = new HashMap<>();
	
	private IntRange range = new IntRange();
	
	public AttributeKind getKind() {
		return kind;
	}

	public byte getFlag() {
		return flag;
	}
	
	public Map<Integer, String> getValues() {
		return values;
	}
	
	public String getValue(int i) {
		return values.get(i);
	}

	public IntRange getRange() {
		return range;
	}
	
    @Override
	public String toString() {
		// Fills the first table string with name, count, state, kind, flag and range, in that
		// order.
		return String.format(strings[0],
				getName(),
				getCount(),
				getState(),
				getKind(),
				getFlag(),
				getRange()
		);
	}
    
    private static final String[] strings;

    // Decodes the string table from two packed blocks, each chunk prefixed by its length
    static {
        String[] decoded = new String[4];
        int stored = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '=';
        int offset = -1;
        int key = 74;
        boolean lastBlock = false;
        while (true) {
            offset++;
            // The offset was already advanced past the length character, so the chunk starts one
            // position later.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 84;
                    break;
                default:
                    mask = 63;
                    break;
                }
                // Each character is XORed with key ^ mask, where mask repeats with a period of 7
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[stored++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The character just after a chunk gives the length of the next chunk in the same
                // block.
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block with a new key and a fixed first chunk length of 15.
            packed = "";
            packedLength = packed.length();
            chunkLength = 15;
            offset = -1;
            key = 120;
            lastBlock = true;
        }
        strings = decoded;
    }


	public AttributeRecord(DataInputStream in) throws IOException {
		read(in);
	}
	
	public AttributeRecord(AttributeKind ak, int c, DataFormat st, IntRange r, String s) {
		init(ak, c, st, (byte) -1, r, s, null);
	}
	
	public AttributeRecord(AttributeKind ak, int c, DataFormat st, IntRange r) {
		init(ak, c, st, (byte) -1, r, null, null);
	}
	
	public AttributeRecord(AttributeKind ak, int c, DataFormat st) {
		init(ak, c, st, (byte) -1, null, null, null);
	}
	
	/**
	 * The only constructor that sets kind to FLAG, so it is the only one whose flag can survive
	 * init.
	 */
	public AttributeRecord(byte flag, int c, DataFormat st, IntRange r, String s, Map<Integer, String> v) {
		init(AttributeKind.FLAG, c, st, flag, r, s, v);
	}

	/**
	 * kind is assigned before setFlag runs because setFlag checks getKind(); in the other order,
	 * every flag would fall back to -1.
	 */
	private void init(AttributeKind kind, int count, DataFormat state, byte flag, IntRange range, String name, Map<Integer, String> values) {
		this.kind = kind;
		this.count = count;
		this.state = state;
		setFlag(flag);
		this.name = name;
		this.values = values;
		this.range = range;
	}
	
	/**
	 * Returns whether the value was accepted; for example, kind NORMAL with c = 3 stores -1 and
	 * returns false.
	 */
	public boolean setFlag(byte c) {
		if ((getKind() != AttributeKind.FLAG) || (c < 0)) {
			flag = -1;
			return false;
		} else {
			flag = c;
			return true;
		}
	}

	public void setValues(Map<Integer, String> v) {
		values = v;
	}
	
    @Override
	public int write(DataOutputStream out) throws IOException {
		// Field order must match read exactly: short kind, short state, int count, int min, int
		// max, byte flag, name, values.
		out.writeShort(kind.getCode());
		out.writeShort(state.getCode());
		out.writeInt(count);
		out.writeInt(range.getMin());
		out.writeInt(range.getMax());
		out.write(flag);
		// The fixed part is 2*2 + 3*4 + 1 = 17 bytes, plus the byte counts returned by the string
		// and map writers.
		return 2 * Short.BYTES + 3 * Integer.BYTES + Byte.BYTES +
				writeString(out, name) +
				writeValues(out);
	}

    @Override
	public void read(DataInputStream in) throws IOException {
		kind = AttributeKind.fromCode(in.readShort());
		state = DataFormat.fromCode(in.readShort());
		count = in.readInt();
		// Java evaluates the arguments left to right, so min is read before max, as write stores
		// them.
		range = new IntRange(in.readInt(), in.readInt());
		// in.read() returns an int; the cast keeps its low byte, so 255 and end of stream (-1)
		// both become -1.
		flag = (byte) in.read();
		name = readString(in);
		readValues(in);
	}
	
	private void readValues(DataInputStream in) throws IOException {
		values = null;
		short s = in.readShort();
		// After reading, values is always a fresh map, and it stays empty when the stored count is
		// zero or negative.
		values = new HashMap<>();
		if (s > 0) {
			for (int i = 0; i < s; i++) {
				values.put((int) in.readShort(), readString(in));
			}
		}
	}
	
	private int writeValues(DataOutputStream out) throws IOException {
		// A null map is written as zero entries; the short cast keeps only the low 16 bits of a
		// larger size.
		short s = values == null ? 0 : (short) values.values().size();
		out.writeShort(s);
		int z = Short.BYTES;
		if (s > 0) {
			for (Map.Entry<Integer, String> e : values.entrySet()) {
				// Keys are written as shorts, so only the low 16 bits of each key are stored.
				out.writeShort(e.getKey());
				z += Short.BYTES + writeString(out, e.getValue());
			}
		}
		return z;
	}

    /**
     * Both readSample overloads throw; per-sample decoding goes through the decoder built by
     * createReader instead.
     */
    public boolean readSample(DataInputStream in, PrimitiveSink out) {
        throw new UnsupportedFeatureException();
    }

    public boolean readSample(ByteBuffer buf, PrimitiveSink s) {
        throw new UnsupportedFeatureException();
    }

    public RecordDecoder createReader(DataNode2 node) {
        int length = getCount();
        // Skips count bytes and returns false, so a field that is not decoded still leaves the
        // buffer aligned on the next field.
        final RecordDecoder omit = (buf, s) -> {
            buf.position(buf.position() + length);
            return false;
        };
        // Code-to-material table for this record's state; only the QUALITY_V1 decoder looks values
        // up in it.
        Map materials = FilterMode.codeMap(FilterStrategy.FORMAT_V1, getState());
        switch (getKind()) {
        case FLAG:
            // The reader is chosen once from count (1, 2, 4 or 8 bytes); any other count throws
            // here, at creation, not while decoding.
            ToLongFunction<ByteBuffer> readSigned = readerForSize(length);
            return (buf, s) -> {
                s.setOffset(readSigned.applyAsLong(buf), getFlag());
                return true;
            };
        case SOURCE_ID:
            // For 1 and 2 bytes the value is zero-extended, so a byte 0xFF yields level 255.
            ToLongFunction<ByteBuffer> readSource = unsignedReaderForSize(length);
            return (buf, s) -> {
                s.setLevel((int) readSource.applyAsLong(buf));
                return true;
            };
        case QUALITY_V1:
            return (buf, s) -> {
                // Reads a single byte and falls back to FilterMode.UNDEFINED when the table has no
                // entry for it.
                s.setMaterial((FilterMode) materials.getOrDefault(buf.get(), FilterMode.UNDEFINED));
                return true;
            };
        case FLAG_DIST:
            return (buf, s) -> {
                s.setWidth(buf.getFloat());
                return true;
            };
        case NORMAL:
            // Only the GENERIC format yields an int index; every other format is skipped by count
            // bytes.
            if (getState() == DataFormat.GENERIC) {
                return (buf, s) -> {
                    s.setIndex(buf.getInt());
                    return true;
                };
            } else {
                return omit;
            }
        case COORDS:
            return createFloatReader(node);
        case COLOR_I:
        case COLOR_R:
        case COLOR_G:
        case COLOR_B:
            // The channel is resolved once; each sample then replaces that one byte inside the
            // sink's current packed mode value.
            ColorChannel ch = colorOf(getKind());
            return (buf, s) -> {
                s.setMode(ColorConverter.setChannel(s.getMode(), ch, buf.get()));
                return true;
            };
        case COLOR_IRGB:
            return (buf, s) -> {
                s.setMode(buf.getInt());
                return true;
            };
        case COLOR_RGB:
            return (buf, s) -> {
                // Alpha is fixed at 0xFF and three color bytes follow, read in order.
                s.setColorBytes((byte) 0xFF, buf.get(), buf.get(), buf.get());
                return true;
            };
        case COLOR_INTENSITY:
            return (buf, s) -> {
                byte b = buf.get();
                // One byte is copied into all four components.
                s.setColorBytes(b, b, b, b);
                return true;
            };
        default:
            return omit;
        }
    }

    private RecordDecoder createFloatReader(DataNode2 node) {
        Point3dExt c = node.getCenter(false);
        float scale = (float) node.getBounds(false).getSize();
        // Half the bounds size, used by the flexible format to shift quantized values so they sit
        // around the center.
        float extent = scale * 0.5f;
        float px = c.getXf(), py = c.getYf(), pz = c.getZf();
        switch (getState()) {
        case XYZ_FLOAT_MOTOR:
        case FLOATING:
            return (buf, s) -> {
                s.setPosition(buf.getFloat(), buf.getFloat(), buf.getFloat());
                return true;
            };
        case XYZ_CENTERED_MOTOR: {
            final int size = getCount() / 3;
            ToLongFunction<ByteBuffer> read = readerForSize(size);
            // Scale per unit; for example, count 6 gives size 2 and k = scale / 65536, so a stored
            // 32768 maps to scale / 2 from the center.
            float k = scale / (1L << (8 * size));
            return (buf, s) -> {
                s.setPosition(read.applyAsLong(buf) * k + px,
                        read.applyAsLong(buf) * k + py,
                        read.applyAsLong(buf) * k + pz);
                return true;
            };
        }
        case XYZ_CENTERED_MOTOR_FLEX: {
            float[] parts = new float[] {0.0f, 0.0f, 0.0f};
            final int length = getCount();
            // Bits per axis; for example, count 4 gives 32 bits, shift 10, mask 0x3FF and part =
            // scale / 1024, and the 2 leftover high bits are discarded.
            final int shift = (8 * length) / 3;
            final float part = scale / (1L << shift);
            final long mask = (1L << shift) - 1L;
            // parts and ba are allocated once and reused by every call of the returned decoder, so
            // those calls share this state.
            final byte[] ba = new byte[length];
            return (buf, s) -> {
                buf.get(ba);
                long z = CollectionUtil.bytesToLong(ba, length);
                // The lowest bits hold z, then y, then x; adding 0.5 puts each value at its cell
                // center, so 0 gives 0.5 * part - extent.
                for (int i = 2; i >= 0; i--) {
                    parts[i] = ((z & mask) + 0.5f) * part - extent;
                    z >>= shift;
                }
                s.setPosition(px + parts[0], py + parts[1], pz + parts[2]);
                return true;
            };
        }
        case XYZ_MM_MOTOR: {
            final int size = getCount() / 3;
            ToLongFunction<ByteBuffer> read = readerForSize(size);
            return (buf, s) -> {
                // No center offset is applied here; each stored value is divided by 1000, so 2500
                // gives 2.5.
                s.setPosition(read.applyAsLong(buf) / 1000.0f,
                        read.applyAsLong(buf) / 1000.0f,
                        read.applyAsLong(buf) / 1000.0f);
                return true;
            };
        }
        case XYZ_MM_SIGNED: {
            final int size = getCount() / 3;
            ToLongFunction<ByteBuffer> read = readerForSize(size);
            return (buf, s) -> {
                // the second stored value is z, the third is y
                long x = read.applyAsLong(buf), z = read.applyAsLong(buf);
                // x is negated after scaling, so a stored 1500 becomes -1.5.
                s.setPosition(-x / 1000.0f,
                        read.applyAsLong(buf) / 1000.0f,
                        z / 1000.0f);
                return true;
            };
        }
        default:
            // Formats that are not listed throw when the reader is created.
            throw new IllegalArgumentException(strings[2]);
        }
    }

    /**
     * The ByteBuffer getters sign-extend into the long, so a single byte 0xFF reads as -1.
     */
    private static ToLongFunction<ByteBuffer> readerForSize(int size) {
        switch (size) {
        case 1:
            return ByteBuffer::get;
        case 2:
            return ByteBuffer::getShort;
        case 4:
            return ByteBuffer::getInt;
        case 8:
            return ByteBuffer::getLong;
        default:
            throw new IllegalArgumentException(strings[1] + size);
        }
    }

    private static ToLongFunction<ByteBuffer> unsignedReaderForSize(int length) {
        switch (length) {
        case 1:
            return b -> Byte.toUnsignedInt(b.get());
        case 2:
            return b -> Short.toUnsignedInt(b.getShort());
        case 4:
            return b -> b.getInt();
        default:
            throw new IllegalArgumentException(strings[3] + length);
        }
    }

    /**
     * COLOR_I maps to ALPHA; createReader only calls this for the four single-channel kinds, so
     * the default branch is not reached from there.
     */
    private static ColorChannel colorOf(AttributeKind kind) {
        switch (kind) {
        case COLOR_I:
            return ColorChannel.ALPHA;
        case COLOR_R:
            return ColorChannel.RED;
        case COLOR_G:
            return ColorChannel.GREEN;
        case COLOR_B:
            return ColorChannel.BLUE;
        default:
            throw new IllegalStateException();
        }
    }


}
