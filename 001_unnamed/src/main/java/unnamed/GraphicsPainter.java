/*
 * A painting callback: paint hands the graphics context and transform straight to accept.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.function.BiConsumer;

@FunctionalInterface
public interface GraphicsPainter extends BiConsumer<Graphics2D,AffineTransform> {

	default public void paint(Graphics2D g2,AffineTransform transform) {

		accept(g2,transform);
	}
}
