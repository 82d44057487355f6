/*
 * Record filter that rejects only a null sampler.
 */
package app.core;

import unnamed.RecordFilter;

class NotNullFilter implements RecordFilter {

	@Override
	public boolean test(Sampler v) {
		return v != null;
	}

}
