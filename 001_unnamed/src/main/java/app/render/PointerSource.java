/*
 * Supplies the pointer position, which may be null, along with the pressed state and the canvas
 * size that GraphicsPainter reads.
 */
package app.render;

import annotations.Nullable2;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public interface PointerSource
{
	@Nullable2
	Point2D getPointer();

	boolean isPressed();
	
	Dimension getSize();
	
}
