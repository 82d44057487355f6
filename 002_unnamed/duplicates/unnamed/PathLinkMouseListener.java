/*
 * Makes a component act like a link to a file-system path. A click hands the path to
 * Cleanup.openPath. The cursor becomes a hand while the pointer is over the component and returns
 * to the default when it leaves.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

class PathLinkMouseListener extends MouseAdapter {
	private final Component component;
	private final Path path;

	PathLinkMouseListener(Path path, Component component) {
		this.path = path;
		this.component = component;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Cleanup.openPath(path);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

}
