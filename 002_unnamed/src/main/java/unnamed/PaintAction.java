package unnamed;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.function.BiConsumer;

@FunctionalInterface
public interface PaintAction extends BiConsumer<Graphics2D, AffineTransform> {

    default void paint(Graphics2D g, AffineTransform transform) {
        accept(g, transform);
    }

}
