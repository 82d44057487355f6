/*
 * Mouse listener bound to a StructureFrame. On a press it fetches the frame's static states and
 * builds a point from the cursor coordinates. All other mouse events are ignored.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import geometry.Point3;

class ResultsMouseHandler implements MouseListener {

	final StructureFrame frame;
	ResultsMouseHandler(StructureFrame frame) {
		this.frame = frame;
	}

	@Override
	public void mouseReleased(MouseEvent e) { }
	@Override
	public void mousePressed(MouseEvent e) {
		
		int[] states = StructureFrame.getStates();
		new Point3(e.getX(), e.getY());
	}
	@Override
	public void mouseExited(MouseEvent e) { }
	@Override
	public void mouseEntered(MouseEvent e) { }
	@Override
	public void mouseClicked(MouseEvent e) { }

}
