/*
 * Record filter that accepts only the STANDARD and FOREIGN samplers; null is rejected.
 */
package app.core;

import unnamed.RecordFilter;

class StandardOrForeignFilter implements RecordFilter {

	@Override
	public boolean test(Sampler v) {
		return v == Sampler.STANDARD || v == Sampler.FOREIGN;
	}

}
