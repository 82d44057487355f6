/*
 * Accepts files whose normalized, trimmed name exactly equals the target; the stored CellRef owner
 * plays no part in matching.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class NameFilter implements FilenameFilter
{

	final CellRef owner;
	private final String expectedName;
	NameFilter(CellRef parent, String target)
	{
		owner = parent;
		expectedName = target;
	}
	@Override
	public boolean accept(File directory, String filename) {

		return FileUtils2.normalizeName(filename).trim().equals(expectedName);
	}
}
