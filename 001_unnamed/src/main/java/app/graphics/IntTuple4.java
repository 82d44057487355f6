/*
 * Holds four ints (x, y, z, w) on top of vecmath's Tuple4i and rejects a negative x or y. Every
 * constructor chains down to the four-int one, so that single check covers them all. The factory
 * method of builds an instance from loose arguments, choosing by count and type. toString formats
 * through a message table that the static block fills once.
 */
package app.graphics;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple4i;

/**
 * Four-int tuple with convenience constructors and accessors.
 */
public final class IntTuple4 extends Tuple4i {

	public IntTuple4(int _x, int _y, int _z, int _w) {
		super(_x, _y, _z, _w);
		// Only x and y are checked, so z and w may be negative. The exception is caught and
		// rethrown unchanged through passThrough, so callers receive the IllegalArgumentException
		// itself.
		if (_x < 0 || _y < 0) try {
			throw new IllegalArgumentException(messages[0]);
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	public IntTuple4(int _x, int _y) {
		this(_x, _y, 0, 0);
	}

	public IntTuple4(Tuple2i b) {
		this(b.x, b.y);
	}

	public IntTuple4(Tuple4i b) {
		this(b.x, b.y, b.z, b.w);
	}

	public IntTuple4(Tuple2i b, int z, int w) {
		this(b.x, b.y, z, w);
	}

	public IntTuple4(Tuple2i a, Tuple2i b) {
		this(a, b.x, b.y);
	}

	/**
	 * Picks a constructor by argument count. No arguments gives null. Two Tuple2i values become x,
	 * y, z, w; any other pair is cast to Integer. Three arguments must be a Tuple2i and two
	 * Integers. Four or more use only the first four, as Integers. An argument of the wrong type
	 * fails with ClassCastException.
	 */
	static IntTuple4 of(Object... components) {
		switch (components.length) {
			case 0:
				return null;
			case 1:
				break;
			case 2:
				if (components[0] instanceof Tuple2i && components[1] instanceof Tuple2i)
					return new IntTuple4((Tuple2i) components[0], (Tuple2i) components[1]);
				return new IntTuple4(((Integer) components[0]), ((Integer) components[1]));
			case 3:
				return new IntTuple4((Tuple2i) components[0], ((Integer) components[1]), ((Integer) components[2]));
			default:
				return new IntTuple4(((Integer) components[0]), ((Integer) components[1]), ((Integer) components[2]), ((Integer) components[3]));
		}

		// With a single argument, its type decides the mapping, and the branches are tried in this
		// order.
		if (components[0] instanceof Tuple4i) return new IntTuple4((Tuple4i) components[0]);

		if (components[0] instanceof Tuple2i) return new IntTuple4((Tuple2i) components[0]);

		if (components[0] instanceof Rectangle2D) {
			final Rectangle2D r = (Rectangle2D) components[0];
			// Min and max coordinates are truncated to int. For example, x 1.5, y 2, width 3 and
			// height 4 give (1, 2, 4, 6).
			return new IntTuple4((int) r.getMinX(), (int) r.getMinY(), (int) r.getMaxX(), (int) r.getMaxY());
		}

		if (components[0] instanceof Rectangle) {
			final Rectangle r = (Rectangle) components[0];
			return new IntTuple4(r.x, r.y, r.width, r.height);
		}

		// Any other single argument, including null, ends here because every instanceof test above
		// is false for it.
		throw new ExceptionInInitializerError(messages[2] + Arrays.toString(components));
	}

	/**
	 * @return z component of the vector.
	 */
	public int depth() {
		return getZ();
	}

	/**
	 * @return w component of the vector.
	 */
	public int wComponent() {
		return getW();
	}

	@Override public String toString() {
		// Fills the message-table pattern with x, y, z and w in that order.
		return String.format(messages[1], x, y, z, w);
	}

	private static final String[] messages;

	// Decodes the message table.
	static {
		// Three entries are produced and stored before any constructor or of can read them.
		final String[] temp = new String[3];

		int i = 0;

		String s = "";

		int dataLength = s.length();

		char character = '<';

		int position = -1;

		int key = 114;

		for (; ; ) {
			position++;

			char c1[] = s.substring(position, position + character).toCharArray();

			int c = 0;

			do {
				char d = c1[c];

				int f;
				switch (c % 7) {
					case 0:
						f = 23;
						break;
					case 1:
						f = 72;
						break;
					case 2:
						f = 119;
						break;
					case 3:
						f = 107;
						break;
					case 4:
						f = 47;
						break;
					case 5:
						f = 44;
						break;
					default:
						f = 81;
						break;
				}

				c1[c] = (char) (d ^ (key ^ f));

				c++;
			} while (c < c1.length);

			temp[i++] = new String(c1).intern();

			position += character;
			if (position >= dataLength) break;

			character = s.charAt(position);
		}

		messages = temp;
	}

	/**
	 * Returns its argument unchanged, and the constructor's catch block throws whatever it gets
	 * back.
	 */
	private static IllegalArgumentException passThrough(IllegalArgumentException exception) {
		return exception;
	}

}
