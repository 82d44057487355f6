/*
 * Record filter that accepts only the STANDARD, FOREIGN and PSEUDO samplers; null is rejected.
 */
package app.core;

import unnamed.RecordFilter;

class StandardForeignPseudoFilter implements RecordFilter {

	@Override
	public boolean test(Sampler v) {
		return v == Sampler.STANDARD || v == Sampler.FOREIGN || v == Sampler.PSEUDO;
	}

}
