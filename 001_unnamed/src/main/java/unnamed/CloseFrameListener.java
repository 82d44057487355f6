package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * Close given frame.
 */
class CloseFrameListener implements ActionListener {
	
	/**
	 * Create closing listener.
	 * @param parent parent
	 * @param frame frame
	 */
	CloseFrameListener(TableMouseListener parent, JFrame frame) {
		this.parent = parent;
		this.frame = frame;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		frame.setVisible(false);
	}
	
	private final JFrame frame; 
	final TableMouseListener parent;

}
