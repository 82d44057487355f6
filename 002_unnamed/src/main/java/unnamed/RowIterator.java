package unnamed;

import java.util.Iterator;

class RowIterator implements Iterator<Matrix2> {
	final DataTable2 table;

	RowIterator(DataTable2 table) {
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
