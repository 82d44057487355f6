/*
 * Holds two lists of placed rectangles together as public, mutable fields set at construction.
 */
package unnamed;

import java.util.List;

public class ListPair {
	public List<PlacedRect> first;

	public List<PlacedRect> second;

	public ListPair(List<PlacedRect> first, List<PlacedRect> second) {
		super();
		this.first = first;
		this.second = second;
	}
}
