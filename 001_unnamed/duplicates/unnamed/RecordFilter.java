/*
 * A single-method check of whether something is accepted under a given FilterMode.
 */
package unnamed;

import app.graphics.FilterMode;

public interface RecordFilter {
	
	public boolean accepts(FilterMode f);
}
