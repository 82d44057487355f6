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
}
