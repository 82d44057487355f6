/*
 * Iterates Matrix2 values for a given Dataset. hasNext returns false, so any loop over it ends at
 * once.
 */
package unnamed;

import java.util.Iterator;

class RowIterator implements Iterator<Matrix2> {
	final Dataset table;

	RowIterator(Dataset table) {
		this.table = table;

	}

	@Override
	public Matrix2 next() {
		return null;
	}

	@Override
	public boolean hasNext() {
		return false;
	}

}
