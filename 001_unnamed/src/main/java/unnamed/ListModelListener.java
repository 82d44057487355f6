package unnamed;

import java.awt.event.KeyListener;

import javax.swing.event.TreeSelectionListener;

/**
 * Listener of a tree list view: it follows the selection of the rows and the keys typed on them.
 */
public interface ListModelListener extends TreeSelectionListener, KeyListener {
}
