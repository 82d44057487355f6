package app.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppContext;
import unnamed.EventType;

/**
 * A group of overlay elements stacked from top to bottom, with a margin around them. Its size is that of its
 * visible elements; a group may hold other groups.
 */
public abstract class Cached extends ClassNames
{
	private final List<ClassNames> children = new ArrayList<>();

	/** Space around and between the elements. */
	protected int margin = 5;

	/** Display flags of the group, handed on to the groups made from it. */
	protected int elements;

	protected Cached(AppContext context)
	{
		super(context);
	}

	public void add(ClassNames child)
	{
		// An element belongs to one group at a time: it leaves its old group before joining this
		// one.
		if (child.parent != null)
		{
			child.parent.children.remove(child);
		}
		child.parent = this;
		// A context the child already has is kept; only a missing one is taken from the group.
		if (child.context == null)
		{
			child.context = context;
		}
		children.add(child);
	}

	public List<ClassNames> getChildren()
	{
		// This is a read-only view; changes go through add.
		return Collections.unmodifiableList(children);
	}

	/** Places the visible elements one below the other and returns the height they take. */
	private int layout()
	{
		int top = margin;
		for (ClassNames child : children)
		{
			if (child.isVisible())
			{
				child.x = margin;
				child.y = top;
				top += child.getHeight() + margin;
			}
		}
		// Counts the top margin plus one margin after each visible element. Margin 5 and two
		// children of height 20 give 5 + 25 + 25 = 55.
		return top;
	}

	@Override
	public int getWidth()
	{
		int widest = 0;
		for (ClassNames child : children)
		{
			if (child.isVisible())
			{
				widest = Math.max(widest, child.getWidth());
			}
		}
		// Adds the margin on both sides: widest 40 with margin 5 gives 50.
		return widest + 2 * margin;
	}

	@Override
	public int getHeight()
	{
		// Each height query lays the children out again and resets their x and y.
		return layout();
	}

	@Override
	protected int getEventMask()
	{
		return EventType.EVT_TYPE_MOUSE_PRESSED.mask(EventType.EVT_TYPE_MOUSE_RELEASED);
	}
}
