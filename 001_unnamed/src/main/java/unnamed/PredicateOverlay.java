package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.function.Predicate;

/**
 * Image overlay that follows the mouse and is shown on the canvases accepted
 * by a Predicate.
 * 
 */
public abstract class PredicateOverlay extends ImageOverlay {

	private final Predicate<AppContext> filter;
	private final AppContext3 owner;

	protected PredicateOverlay(Predicate<AppContext> test) {
		super(null);
		this.filter = test;
		this.owner = AppContext3.getInstance();
	}

	public PredicateOverlay(AppContext ctx) {
		this(canvas -> canvas == ctx);
	}

	public PredicateOverlay(ViewType target) {
		this(canvas -> canvas.getViewType() == target);
	}

	/** Shown on every canvas */
	public PredicateOverlay() {
		this(canvas -> true);
	}

	/** Constrain positions to boundaries of the window */
	private final Point clampToBounds(Point pos, Dimension size) {
		if (pos == null)
			return null;
		var d = getOverlaySize();
		Point q = new Point();
		q.x = Math.min(pos.x, size.width - d.width);
		q.y = Math.min(pos.y, size.height - d.height);
		return q;
	}

	/**
	 * Returns the size of the overlay image.
	 * 
	 * @return A non-null dimension
	 */
	protected Dimension getOverlaySize() {
		return getImageSize(getImage());
	}

	/** Positions the image at the mouse, clamped to the canvas */
	@Override
	protected Point computePosition(AppContext ctx) {
		return ctx.isMouseOver() ? clampToBounds(ctx.getMousePosition(), ctx.getSize())
				: null;
	}

	@Override
	protected Image getImage() {
		var img = super.getImage();
		if (img == null) {
			img = createImage();
		}
		return img;
	}

	/**
	 * Creates the image to paint when none is set
	 * 
	 * @return The image
	 */
	protected abstract Image createImage();

	/**
	 * Returns true if the object should be painted
	 */
	@Override
	public boolean isVisibleFor(AppContext ctx) {
		return this.filter.test(ctx);
	}

	@Override
	public void setVisible(boolean value) {
		var back = CursorHolder.getLastCursorName();
		if (value == this.visible)
			return;
		super.setVisible(value);
		if (owner != null) {
			if (value) {
				owner.addOverlay(this);
				if (back == null)
					return;
			}

			owner.updateOverlays();
		}
	}
}
