/*
 * Pairs a list of FileFormat values with a name.
 */
package unnamed;

import java.util.List;

public record NamedGroup(List<FileFormat> vertices, String name) {
}
