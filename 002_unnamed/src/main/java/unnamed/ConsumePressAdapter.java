/*
 * Consumes each mouse press it receives, marking it as handled for any later listener that checks
 * isConsumed.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ConsumePressAdapter extends MouseAdapter {
	final ListMenuHost menuHost;

	ConsumePressAdapter(ListMenuHost menuHost) {
		this.menuHost = menuHost;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		e.consume();
	}
}
