package app.core;

import unnamed.RecordFilter;

/**
 * How a point of a scan was sampled: a standard measurement, one from another scan (FOREIGN), an
 * interpolated one (PSEUDO), none at all (NOPOINT), a skimmed edge point (SKIM) or one removed by
 * cleaning (CLEANED).
 */
public enum Sampler {
	STANDARD,
	FOREIGN,
	PSEUDO,
	NOPOINT,
	SKIM,
	CLEANED;

	/** Points kept when an octree is built: only valid measurements. */
	public static RecordFilter octreeFilterPointQuality = new ValidPointFilter();

	/** Points that can be picked: standard and foreign measurements. */
	public static RecordFilter pickableFilterPointQuality = new StandardOrForeignFilter();

	/** The code of the sampler that encoded pixels of the format keep in their alpha byte: its position here for FORMAT_V1, -1 for another format. */
	public int toCode(ColorScale format) {
		// Codes follow declaration order, so reordering or inserting constants changes what stored
		// pixels decode to.
		return format == ColorScale.FORMAT_V1 ? ordinal() : -1;
	}

	/** The sampler whose code (see {@link #toCode}) stands in the alpha byte of the encoded pixel; null when none has it. */
	public static Sampler fromCode(int argb, ColorScale format) {
		// Only the alpha byte is read: 0x03xxxxxx with FORMAT_V1 gives NOPOINT.
		int code = (argb >>> 24) & 0xFF;
		for (Sampler sampler : values()) {
			if (sampler.toCode(format) == code) {
				return sampler;
			}
		}
		// For any other format this is always reached, since every code there is -1 and the byte
		// is 0..255.
		return null;
	}
}
