/*
 * Tree table holding its owning TreeTableDialog; disabling it shows a wait cursor over it, and
 * enabling it restores the default cursor.
 */
package unnamed;

import java.awt.Cursor;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

class CursorTreeTable extends JXTreeTable { 
	final TreeTableDialog owner;	
	CursorTreeTable(final TreeTableDialog treeTableDialog, final TreeTableModel dm) { 
		super(dm);
		owner = treeTableDialog; 
	}	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		setCursor(new Cursor(enabled ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR)); 
	}
}
