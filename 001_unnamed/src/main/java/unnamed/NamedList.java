/*
 * Pairs a list of format options with a name.
 */
package unnamed;

import java.util.List;

public record NamedList(List<FormatOption> items, String name) {
}
