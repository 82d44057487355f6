/*
 * Paints a filled box, framed in light gray or black and optionally carrying a white inner
 * highlight, either in place of the label's icon and text or underneath them. The setters only
 * store flags and do not repaint. Each paint call reads those flags and the mode from
 * DraggableTreeTable to decide which rectangles to fill and whether the normal label painting
 * follows.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A label that can paint a framed box, optionally highlighted, over itself.
 */
class BevelLabel extends JLabel {

	private Color fillColor = Color.GRAY;
	private int width = 14, height = 14;
	private int offsetX = 0, offsetY = 0;
	private boolean bordered = false;
	private boolean shadowed = false;
	private boolean highlighted = false;
	final IconItemNode owner;

	public BevelLabel(IconItemNode owner, ImageIcon image) {
		super(image);
		this.owner = owner;
	}

	@Override
	public void paint(Graphics g) {
		// check if UI requires special handling

		int uiMode = DraggableTreeTable.getMode();
		// When not bordered, no box is drawn and only the normal label painting runs.
		if (bordered) {
			// overwrite background with black edge
			if (shadowed) {
				g.setColor(Color.BLACK);
				g.fillRect(offsetX, offsetY, width + offsetX + 1, height+1);
				g.setColor(fillColor);
				g.fillRect(offsetX + 2, offsetY + 2, width + offsetX - 3, height - 3);
			}
			// In mode 0 the light-gray frame is drawn even when shadowed, covering most of the
			// black edge.
			if (!shadowed || uiMode == 0) {
				// overwrite background with simple-line frame
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(offsetX + 1, offsetY, width + offsetX - 1, height);
				g.setColor(fillColor);
				g.fillRect(offsetX + 2, offsetY + 1, width + offsetX - 3, height - 2);
			}

			// overwrite background with simple filling frame
			if (highlighted) {
				// The inset is a quarter of each side plus one. With the default 14x14 size and
				// zero offsets, dx and dy are 4, giving a 6x6 light-gray box with a 5x5 white
				// interior.
				int dx = width / 4 + 1, dy = height / 4 + 1;

				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(offsetX + dx, offsetY + dy, width + offsetX - 2 * dx, height - 2
						* dy);
				g.setColor(Color.WHITE);
				g.fillRect(offsetX + dx + 1, offsetY + dy + 1, width + offsetX - (2
						* dx + 1), height - (2 * dy + 1));
				// Outside mode 0, the highlighted box replaces the label's icon and text entirely.
				if (uiMode != 0) {
					return;
				}
			} else {
				// A bordered label that is not highlighted never paints its icon or text.
				return;
			}
		}

		// paint the label itself
		super.paint(g);
	}

	public void setShadowed(boolean shadowed) {
		this.shadowed = shadowed;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setFillColor(Color c) {
		this.fillColor = c;
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

}
