/*
 * Declares access to supplier holder and item selection lists, plus a reset operation.
 */
package unnamed;

import java.util.List;

public interface ItemSource
{
    public List<SupplierHolder> getSupplierHolders();
    public List<ItemSelection> getItemSelections();

	void reset();
}
