/*
 * Orders faces by their value field ascending, returning -1, 0 or 1 from direct comparison.
 */
package unnamed;

import java.util.Comparator;

class ValueComparator implements Comparator<Face> {

  final ValueSource source;

	ValueComparator(ValueSource source) {
    this.source = source;
  }

	@Override
	public int compare(Face f1, Face f2) {
	  return f1.value > f2.value ? 1 : f1.value == f2.value ? 0 : -1;
  }
}
