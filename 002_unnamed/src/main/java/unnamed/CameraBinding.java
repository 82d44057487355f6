/*
 * Record tying a locator element to a camera position holder, a ConvertRequest, a field of view
 * and its owning PovPanel. A static block fills a string table for messages and logs. Equality
 * compares only locators, through matchesLocator. The position changes by updating the holder
 * object, never by replacing it.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Objects;

import rv3D.NotNull;

public record CameraBinding(
		@NonNull @NotNull Element2 locator, @NonNull geometry.@NotNull Point3dExt holder,
		@NonNull @NotNull ConvertRequest type, @NonNull @NotNull Double fov, @NonNull @NotNull PovPanel parent) {

	private static Counter2[] counters;
	private static final String[] strings;

	static {
		// The static counters are reset before the string table is built.
		setCounters(null);
		String[] table = new String[5];
		// The count returned by the first call tells the second call which of the five slots to
		// fill next.
		int count = decodeAll(table, 0, "", 3, 82);
		decodeAll(table, count, "", 6, 112);
		strings = table;
	}

	// splits the data into length-prefixed parts and decodes each one into the table
	private static int decodeAll(String[] table, int count, String data, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			table[count++] = decode(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			// Each char is XORed with the key combined with a mask that repeats every seven
			// positions.
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
			index++;
		} while (index < chars.length);
		// intern returns the pooled canonical copy of the decoded text.
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 73;
			case 1:
				return 20;
			case 2:
				return 70;
			case 3:
				return 8;
			case 4:
				return 115;
			case 5:
				return 92;
			default:
				return 101;
		}
	}
	
	/**
	 * Both setters work through the holder's set method because record components are final, so
	 * anyone holding getHolder's result works on the same object.
	 */
	public void setValue(geometry.Point3dExt value) {
		holder.set(value);
	}
	/** Puts the camera of the binding at the point. */
	public void setPosition(geometry.Point3dExt position) {
		holder.set(position);
	}
	public CameraBinding(@NonNull PovPanel parent, @NonNull Element2 locator, @NonNull Double fov, @NonNull ConvertRequest type) {
		// Only the locator is null-checked here, with a table string as its message. The holder
		// always starts as a new Point3dExt.
		this(Objects.requireNonNull(locator, strings[2]), new geometry.Point3dExt(), type, fov, parent);

		// Index 1 of a fresh stack trace is the caller of this constructor, and its method name is
		// logged with the binding.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		String methodName = stackTrace[1].getMethodName();
		Log.logger.debug(strings[1] + this + strings[3] + methodName);
	}

	@Override
	public String toString() {
		return strings[4] + parent.getDisplayName() + strings[0] + locator.getName();
	}

	@Nullable2
	public String getLocatorName() {
		// This guards a null locator, which the implicit canonical constructor does not reject.
		if (locator != null) {
			return locator.getName();
		} else {
			return null;
		}
	}

	@Override
	public int hashCode() {
		return locator.hashCode() ^
				type.hashCode() ^
				fov.hashCode() ^
				holder.hashCode();
	}
	@Override
	public boolean equals(Object other) {
		// Two bindings with matching locators count as equal whatever their holder, type, fov or
		// parent.
		if (other instanceof CameraBinding ig) {
			return matchesLocator(ig);
		}
		return false;
	}
	
	public boolean matchesLocator(CameraBinding ig) {
		if (ig == null)
			return false;
		// Two null locators match each other, and a null locator never matches a non-null one.
		if (locator == null) {
			if (ig.locator == null)
				return true;
			return false;
		}
		return locator.sameAs(ig.locator);
	}

	// getters
	@NonNull
	public Element2 getLocator() {
		return locator;
	}
	@NonNull
	public geometry.Point3dExt getHolder() {
		return holder;
	}
	@NonNull
	public ConvertRequest getType() {
		return type;
	}
	@NonNull
	public Double getFov() {
		return fov;
	}
	@NonNull
	public PovPanel getParent() {
		return parent;
	}

	/**
	 * counters is static, so every binding shares it.
	 */
	public static void setCounters(Counter2[] counters) {
		CameraBinding.counters = counters;
	}

	public static Counter2[] getCounters() {
		return counters;
	}
}
