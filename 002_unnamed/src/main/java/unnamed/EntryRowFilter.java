/*
 * Row filter that keeps top-level rows, and child rows only when the owner's sortMode allows them.
 */
package unnamed;

import javax.swing.RowFilter;

class EntryRowFilter extends RowFilter<ItemTableModel2, Object> {
	
	final EntryTable2 owner;
	EntryRowFilter(EntryTable2 owner0) {
		owner = owner0;
	}
	
	@Override
	public boolean include(Entry<? extends ItemTableModel2, ? extends Object> entry) {
		ItemTableModel2 model = entry.getModel();
		// A non-Integer identifier, a missing row, or a child row with no sortMode set excludes
		// the row.
		if (entry.getIdentifier() instanceof Integer) {
			Context4 rowEntry = model.getRow((Integer) entry
					.getIdentifier());
			if (rowEntry != null) {
				if (rowEntry.getParent() == null) {
					return true;
				} else if ((owner.sortMode != null)
						&& owner.sortMode.isAllowed(rowEntry)) {
					return true;
				}
			}
		}
		return false;
	}
}
