/*
 * A renderer that fills the target's whole area from its origin with one colour, blended SRC_OVER
 * at the set opacity. Visibility affects only isPickable, not painting.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import geometry.Point22;

public class FillDrawable implements Renderer {

	private boolean visible;
	private Color fillColor = new Color(0,0,0);
	private float opacity;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFill(Color color, float opacity) {
		fillColor = color;
		this.opacity = opacity;
	}

	public FillDrawable(Color color, float opacity){
		visible = true;
		this.opacity = opacity;
		fillColor = color;
	}
	
	@Override
	public boolean paint(Graphics2D g2D, Attachment2 eventContext, Listenable target) {
		final Point22 position = new Point22(0.0, 0.0);
		final int height = target.getHeight();
		final int width = target.getWidth();
		// Opacity is clamped to 0..1 before it becomes the alpha, so 1.5 paints at 1 and -0.2 at
		// 0; paint then returns false.
		Painter.paint(
			g2D,
			position,
			width,
			height,
			FillStyle.FILLED,
			new PaintStyle(
				fillColor,
				null,
				null,
				null,
				//TRANSLUCENCY
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER,Math.min(Math.max(opacity,0),1)),
				null,
				null
			)
		);
		
		return false;
	}

	@Override
	public boolean isPickable(Listenable target) {
		return this.visible;
	}

}
