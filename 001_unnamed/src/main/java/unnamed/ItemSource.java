package unnamed;

import java.util.List;

public interface ItemSource extends Projector3
{
    public List<SupplierHolder> getSupplierHolders();
    public List<ItemSelection> getItemSelections();

	void reset();
}
