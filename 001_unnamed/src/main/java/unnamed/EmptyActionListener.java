package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener doing nothing when an item is selected.
 */
class EmptyActionListener implements ActionListener {
	
	/**
	 * @param parent parent
	 */
	EmptyActionListener(TableMouseListener parent) {
		this.parent = parent;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		
	}
	
	final TableMouseListener parent;
}
