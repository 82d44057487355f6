package unnamed;

import java.nio.file.Path;

/**
 * Convenience class that represents options for path operations.
 */
public class PathOptions {

	public Path path;
	public boolean overwrite;
	public boolean skipExisting;
}
