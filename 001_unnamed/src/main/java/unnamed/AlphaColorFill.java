/*
 * Fills the whole drawing area reported by the context with one colour at an adjustable alpha,
 * drawn with source-over blending. It is drawn only while enabled, which the constructor turns on
 * and setEnabled can change.
 */
package unnamed;

import unnamed.Point2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

public class AlphaColorFill implements Painter {
	private boolean enabled;
	private Color color = new Color(0, 0, 0);
	/**
	 * Stays as given and is clamped only when painting.
	 */
	private float alpha;
	public void setEnabled(boolean feat) {
		enabled = feat;
	}
	public void setColorAndAlpha(Color color, float alpha) {
		this.color = color;
		this.alpha = alpha;
	}
	
	public AlphaColorFill(Color color, float alpha) {
		enabled = true;
		this.alpha = alpha;
		this.color = color;
	}
	
	@Override
	public boolean paintTo(Graphics2D g, ViewType viewType, AppContext ctx) {
		Point2 anchor = new Point2(0.0, 0.0);
		int width = ctx.getWidth();
		int height = ctx.getHeight();
		DrawStyle2 style = DrawStyle2.FILLED;

		Paint c = null;
		Stroke s = null;
		Stroke sel = null;

		// Clamps to the 0..1 range that AlphaComposite.getInstance requires: 1.4 becomes 1 and
		// -0.2 becomes 0.
		AlphaComposite comp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
			Math.min(Math.max(alpha, 0), 1));
		DrawStyle dr = new DrawStyle(color, c, s, sel, comp, null, null);

		// Covers the full width by height from the origin, so any fill below it shows through only
		// as much as alpha allows.
		GeometryUtil.drawRegion(g, anchor, width, height, style, dr);
		return false;
	}

	@Override
	public boolean isVisibleFor(AppContext ctx) {
		// Depends only on the enabled flag; the context is not consulted.
		return enabled;
	}
}
