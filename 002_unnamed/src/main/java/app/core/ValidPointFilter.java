/*
 * Record filter that accepts every sampler except FOREIGN, PSEUDO, NOPOINT, SKIM and CLEANED.
 */
package app.core;

import unnamed.RecordFilter;

class ValidPointFilter implements RecordFilter {

	@Override
	public boolean test(Sampler v) {
		// A null sampler differs from all five constants, so it passes.
		return v != Sampler.FOREIGN && v != Sampler.PSEUDO && v != Sampler.NOPOINT && v != Sampler.SKIM
				&& v != Sampler.CLEANED;
	}

}
