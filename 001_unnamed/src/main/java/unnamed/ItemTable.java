package unnamed;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The table of an item list window: shows the window's table model and knows the window it sits in. */
public class ItemTable extends JTable {

    /**
     * Typed Object; the table only keeps it for getOwner and does nothing else with it.
     */
    private final Object owner;

    public ItemTable(Object owner, TableModel model) {
        super(model);
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }
}
