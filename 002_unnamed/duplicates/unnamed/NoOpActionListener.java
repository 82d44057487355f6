package unnamed;

import java.awt.event.ActionListener;

/**
 * Inactive ActionListener used as a placeholder.
 */
class NoOpActionListener implements ActionListener {

	/** The owner listener (unused in this stub). */
	final RouteTableListener owner;

    /**
     * Constructs the listener.
     *
     * @param owner the enclosing RouteTableListener
     */
	NoOpActionListener(RouteTableListener owner) {
		this.owner = owner;
	}

    /**
     * Does nothing.
     * @param e {@inheritDoc}
     */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
	}
}
