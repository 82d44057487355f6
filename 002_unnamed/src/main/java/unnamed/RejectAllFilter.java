package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File filter that rejects all files.
 *
 */
class RejectAllFilter implements FilenameFilter {

	@Override
	public boolean accept(final File dir, final String name) {
		/* reject all files */
		return false;
	}
}
