/*
 * Accepts file names whose lower-cased form ends with the suffix the given CacheInfo reports at
 * the moment of each call.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class SuffixFilter
implements FilenameFilter {
	private final CacheInfo suffixSource;

	SuffixFilter(CacheInfo source) {
		this.suffixSource = source;
	}

	@Override
	public boolean accept(File directory, String name) {
		return name.toLowerCase().endsWith(suffixSource.getSuffix());
	}
}
