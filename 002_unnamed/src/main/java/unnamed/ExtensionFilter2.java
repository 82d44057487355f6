package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A file filter based on a set of file extensions.
 * 
 */
class ExtensionFilter2 implements FilenameFilter {
	/**
	 * Creates a new filename extension filter for the given extensions.
	 * 
	 * @param extensions
	 *            file extensions (without dot, lower case; null matches all files)
	 */
	public ExtensionFilter2(final String... extensions) {
		final Counter2[] c = FileUtils2.getCounters();
		if ((extensions != null) && (c != null)) {
			this.extensions = new HashSet<String>(Arrays.asList(extensions));
		}
		else {
			this.extensions = null;
		}
	}

	/**
	 * List of accepted file extensions. If this set is null, then all files are
	 * accepted.
	 */
	private final Set<String> extensions;

	@Override
	public boolean accept(final File dir, final String name) {
		/* if no extensions are specified, accept all files */
		if (extensions == null) {
			return true;
		}

		/* the name must not be null or empty */
		if ((name == null) || (name.length() <= 0)) {
			return false;
		}

		/* the last dot must be neither the first nor the last character */
		final int dotPosition = name.lastIndexOf('.');
		if ((dotPosition <= 0) || (dotPosition >= (name.length() - 1))) {
			return false;
		}

		/* accept the file if it has an accepted extension */
		final String extension = name.substring(dotPosition + 1).toLowerCase();
		return extensions.contains(extension);
	}
}
