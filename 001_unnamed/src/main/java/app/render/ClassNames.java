package app.render;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import unnamed.AppContext;

/**
 * One element of an overlay drawn over a view: a button, a gap or a group of elements. It has a size, a place
 * given by its group, a visibility, and three paints: the one shown while the pointer is elsewhere
 * (background), the one shown while the pointer is over it (foreground) and the one shown while it is pressed
 * (border).
 */
public abstract class ClassNames
{
	/** The view the overlay is drawn over. */
	protected AppContext context;

	/** The group holding this element; null for a top-level group. */
	protected Cached parent;

	protected Paint background;
	protected Paint foreground;
	protected Paint border;

	/** Place of the element inside its group, set by the group's layout. */
	protected int x;
	protected int y;

	protected int width;
	protected int height;

	/**
	 * Elements start visible and active.
	 */
	private boolean visible = true;
	private boolean active = true;

	/** The label shown beside the element while the pointer is over it; null for none. */
	private StyledItem styledItem;

	/**
	 * Leaves context null; Cached.add fills it in from the group.
	 */
	protected ClassNames()
	{
	}

	protected ClassNames(AppContext context)
	{
		this.context = context;
	}

	public AppContext getContext()
	{
		return context;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * @return whether the visibility changed
	 */
	public boolean setVisible(boolean truth)
	{
		// Setting the value it already has reports no change.
		if (visible == truth)
		{
			return false;
		}
		visible = truth;
		return true;
	}

	/** Whether the element takes pointer events itself. */
	protected boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/** The mask of the {@link unnamed.EventType} kinds the element reacts to. */
	protected abstract int getEventMask();

	/** The outline of the element, in the coordinates of its group, for a view of the given size. */
	protected Shape getShape(Dimension bounds)
	{
		// Uses the x and y set by the group's last layout, so the result is only current after the
		// group's height has been queried.
		return new Rectangle2D.Double(x, y, getWidth(), getHeight());
	}

	public Paint getDisabledPaint()
	{
		// Returns background, the paint for when the pointer is elsewhere; subclasses may
		// substitute another.
		return background;
	}

	public Paint getNormalPaint()
	{
		// Returns foreground, the paint for when the pointer is over the element.
		return foreground;
	}

	public Paint getPressedPaint()
	{
		// Returns border, the pressed paint; CachePolicy sets it to a Color.
		return border;
	}

	public StyledItem getStyledItem()
	{
		return styledItem;
	}

	public void setStyledItem(StyledItem styledItem)
	{
		this.styledItem = styledItem;
	}
}
