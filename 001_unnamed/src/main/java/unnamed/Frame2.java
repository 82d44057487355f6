/*
 * Frame2 holds a float size range and a progress model and never leaves either field null. Every
 * constructor ends in the two-argument one, which passes its values through setSize and setPolicy.
 * Each setter stores a non-null argument and returns true, or stores a default and returns false:
 * the range 0 to 100, or a BoundedProgressModel built with 1. toString prints the range bounds and
 * the policy's own text through a format built once when the class loads.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

public class Frame2 {

	// ================================================================================================================
	// FIELD

	/** Frame size range */
	@NonNull protected FloatRange size;
	/** Frame policy */
	@NonNull protected ProgressModel policy;

	// ================================================================================================================
	// INIT

	public Frame2() { this(null, null); }


	public Frame2(@Nullable2 ProgressModel policy) { this(null, policy); }


	public Frame2(float min, float max) { this(min, max, null); }


	/**
	 * policyMax only feeds a new BoundedProgressModel, so this form can never get the default
	 * policy.
	 */
	public Frame2(float min, float max, int policyMax) { this(min, max, new BoundedProgressModel(policyMax)); }


	public Frame2(float min, float max, @Nullable2 ProgressModel policy) { this(new FloatRange(min, max), policy); }


	public Frame2(@Nullable2 FloatRange size) { this(size, null); }


	public Frame2(@Nullable2 FloatRange size, @Nullable2 ProgressModel policy) {

		// Both setters are final, so these constructor calls cannot reach a subclass override that
		// might run before the subclass's fields are set.
		setSize(size);
		setPolicy(policy);
	}

	// ================================================================================================================
	// GETTER

	public ProgressModel getPolicy() { return policy; }


	public FloatRange getSize() { return size; }

	// ================================================================================================================
	// SETTER

	public final boolean setSize(@Nullable2 FloatRange size) {

		if(size != null) {
			this.size = size;
			return true;
		}

		// For example, new Frame2() passes a null range, so this line sets it to 0..100 and
		// setSize returns false.
		this.size = new FloatRange(0, 100);
		return false;
	}


	public final boolean setPolicy(@Nullable2 ProgressModel policy) {

		if(policy != null) {
			this.policy = policy;
			return true;
		}

		// A null policy falls back to a BoundedProgressModel built with 1; the false result tells
		// the caller the argument was not used.
		this.policy = new BoundedProgressModel(1);
		return false;
	}

	// ================================================================================================================
	// STRING

	private static final String format;

	/**
	 * This reads size and policy without null checks, which holds because both setters always
	 * assign a value.
	 */
	@Override
	public String toString() { return String.format(format, size.getMin(), size.getMax(), policy.toString()); }

	static {
		char[] e = "".toCharArray();
		int i = 0;
		do {
			e[i] = (char) (e[i] ^ 0x7b ^ switch(i % 7) {
				case 0 -> 100;
				case 1 -> 15;
				case 2 -> 14;
				case 3 -> 102;
				case 4 -> 46;
				case 5 -> 99;
				default -> 89;
			});
			i++;
		} while(i < e.length);
		format = new String(e).intern();
	}
}
