package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.function.Predicate;

/**
 * An image painted at the mouse position of a component, shown for the
 * components accepted by a predicate.
 */
public abstract class PredicateImageDrawable extends ImageDrawable {
    
    private final Predicate<Listenable> filter;
    private final RendererHandle cache;
    
    protected PredicateImageDrawable(final Predicate<Listenable> filter) {
        super(null);
        this.filter = filter;
        
        this.cache = RendererHandle.create();
    }

    public PredicateImageDrawable(Listenable source) {
        this(c -> c == source);
    }

    public PredicateImageDrawable(Attachment2 context) {
        this(c -> c.getAttachment() == context);
    }

    public PredicateImageDrawable() {
        this(c -> true);
    }

    // Moves the point so the image does not reach past the right and bottom edges
    private final Point clampToBounds(Point p, Dimension dim) {
        if (p == null) {
            return null;
        }

        Dimension size = getSize();

        Point result = new Point();
        result.x = Math.min(p.x, dim.width - size.width);
        result.y = Math.min(p.y, dim.height - size.height);
        return result;
    }

    protected Dimension getSize() {
    	
        return sizeOf(getImage());
    }

    @Override
    protected Point computePosition(Listenable source) {
        if (!source.isShown()) {
            return null;
        }

        Point result = clampToBounds(source.getMousePosition(), source.getSize());
        return result;
    }

    @Override
    protected Image getImage() {
        Image image = super.getImage();
        if (image == null) {
            image = createImage();
        }
        return image;
    }

    /**
     * Supplies the image used while no image has been set.
     *
     * @return the image to paint
     */
    protected abstract Image createImage();

	@Override
	public boolean isPickable(Listenable target) {
        return filter.test(target);
    }

	@Override
	public void setVisible(boolean visible) {
		final int modeCode = CursorImage.getModeCode();
		if (visible != this.visible) {
			super.setVisible(visible);
			
	        if (cache != null) {
		        if (visible) {
		            cache.register(this);
		            if(modeCode == 0) return;
		        }
		        cache.release();
	        }
		}
	}
}
