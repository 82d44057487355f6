/*
 * Immutable value that pairs a source path and a target path with an overwrite flag.
 */
package unnamed;

import java.nio.file.Path;

public final record CopyTask2(Path source, Path target, boolean overwrite) {
}
