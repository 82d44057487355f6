/*
 * Immutable description of one copy: source path, target path and overwrite flag.
 */
package unnamed;

import java.nio.file.Path;

public record CopyPlan(Path source, Path target, boolean replaceExisting) {
}
