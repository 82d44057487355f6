/*
 * Immutable pair of a zip entry and a target path.
 */
package unnamed;

import java.nio.file.Path;
import java.util.zip.ZipEntry;

public final record ZipExtraction(ZipEntry entry, Path target) {
}
