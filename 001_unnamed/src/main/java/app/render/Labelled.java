package app.render;

/**
 * A thin bar between the elements of an overlay group, as wide as the group's buttons; it takes no events.
 */
public class Labelled extends ClassNames
{
	private static final int THICKNESS = 2;

	public Labelled()
	{
		this.height = THICKNESS;
	}

	@Override
	public int getWidth()
	{
		if (parent == null)
		{
			// Outside a group, the bar keeps its own width, which is 0 unless a subclass sets it.
			return width;
		}
		int widest = 0;
		for (ClassNames sibling : parent.getChildren())
		{
			// Only plain elements count. Skipping other bars and nested groups also keeps two bars
			// from asking each other for their width.
			if (sibling != this && sibling.isVisible() && !(sibling instanceof Cached) && !(sibling instanceof Labelled))
			{
				widest = Math.max(widest, sibling.getWidth());
			}
		}
		return widest;
	}

	@Override
	protected boolean isActive()
	{
		return false;
	}

	@Override
	protected int getEventMask()
	{
		return 0;
	}
}
