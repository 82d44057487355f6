package unnamed;

import javax.swing.RowFilter;

/**
 * Table-row filter that shows rows without a pending action and rows accepted by the owner's filter.
 */
class VisibleRowFilter extends RowFilter<SubscriptionTableModel, Object>
{
	/**
	 * The owner reference.
	 */
	final Catalog owner;

	/**
	 * Create a new visible row filter.
	 *
	 * @param owner a reference to the owning object.
	 */
	VisibleRowFilter(Catalog owner)
	{
		super();

		this.owner = owner;
	}

	@Override
	public boolean include(RowFilter.Entry<? extends SubscriptionTableModel, ? extends Object> entry)
	{
		SubscriptionTableModel model = entry.getModel();

		if (entry.getIdentifier() instanceof Integer) 
		{
			Integer rowIndex = (Integer) entry.getIdentifier();
			FileRecord row = model.getRow(rowIndex.intValue());

			if (row != null && row.getPendingAction() == null) 
			{
				return true;
			}

			if (row != null && owner.filter != null && owner.filter.accepts(row)) 
			{
				return true;
			}

			return false;
		}
		return false;
	}
}
