/*
 * Orders Shape4 objects by their value field, smallest first; the stored owner is not consulted.
 */
package unnamed;

import java.util.Comparator;

class ValueComparator implements Comparator<Shape4> {
	
	final ProjectProcessor owner;
	
	ValueComparator(ProjectProcessor owner) {
		this.owner = owner;
	}
	@Override
	public int compare(Shape4 a, Shape4 b) {
		// Equal values return 0, so a stable sort keeps such shapes in input order.
		return a.value > b.value ? 1 : a.value == b.value ? 0 : -1;
	}
}
