/*
 * Pairs a ZipEntry with a relative Path, both held as given.
 */
package unnamed;

import java.nio.file.Path;
import java.util.zip.ZipEntry;

public record ZipEntryRef(ZipEntry entry, Path relativePath) {
}
