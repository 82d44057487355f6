package unnamed;

import java.util.function.BiConsumer;

public class PercentTracker implements BiConsumer<Float, Float> {
	private float firstRatio = 0;
	private float secondRatio = 0;
	private String name = "";
	private String description = "";
	private final static String FORMAT;

	static {
		char[] chars = "".toCharArray();
		int i = 0;
		// each character is xor-ed with 35 and a key cycling through seven values
		do {
			chars[i] = (char) (chars[i] ^ 35 ^ (i % 7 == 0 ? 65 : i % 7 == 1 ? 27 : i % 7 == 2 ? 46
					: i % 7 == 3 ? 124 : i % 7 == 4 ? 90 : i % 7 == 5 ? 68 : 100));
		} while (++i < chars.length);
		FORMAT = new String(chars).intern();
	}

	/**
	 * Values of zero or less leave the stored ratio unchanged: accept(0.25f, 0f) updates only the
	 * first. A null argument throws NullPointerException on unboxing.
	 */
	public void accept(Float ratioA, Float ratioB){ 
		if(ratioA>0)
		this.firstRatio = ratioA; 
		if(ratioB>0)
			this.secondRatio = ratioB;
		}

	public float getFirstRatio() { return firstRatio; }

	public float getSecondRatio() {
		return secondRatio;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * A stored 0.25 reaches the format as 25.0.
	 */
	public String formatRatios() {
		return 
				String.format(FORMAT,100*firstRatio,100*secondRatio);
	}
	
	/**
	 * Becomes true once accept has stored any positive value.
	 */
	public boolean hasRatio() {
		return this.firstRatio>0 || this.secondRatio>0;
	}
	
	
	
}
