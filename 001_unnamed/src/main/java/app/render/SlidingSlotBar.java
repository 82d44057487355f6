/*
 * Wraps one content component and, each time super.setVisible reports a change, slides its shape
 * in from the right over 500 ms. It reports the content's activity as its own and listens for
 * mouse enter and leave events.
 */
package app.render;

import java.awt.Dimension;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import unnamed.AppContext;
import unnamed.BitFlag;
import unnamed.CollectionUtil;
import unnamed.EventType;

public class SlidingSlotBar extends Cached
{
	private static final int hoverEvents = EventType.EVT_TYPE_MOUSE_ENTER.mask(EventType.EVT_TYPE_MOUSE_LEAVE);
	private static final double animationDuration = 500f;
	private long startTime;
	private ClassNames content;

	public SlidingSlotBar(AppContext ci, ClassNames content)
	{
		super(ci);
		this.content = content;
		add(content);
		margin = 0;
	}

	private double animationProgress()
	{
		// While startTime is still 0 before any change, the progress clamps to 1 and no slide is
		// applied.
		double t = (System.currentTimeMillis() - (double) startTime) / animationDuration;
		return CollectionUtil.clamp(t, 0, 1);
	}

	@Override
	public boolean setVisible(boolean truth)
	{
		if (super.setVisible(truth))
		{
			startTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override
	protected Shape getShape(Dimension bounds)
	{
		double p = animationProgress();
		Shape r = super.getShape(bounds);
		if (p != 1)
		{
			// At 250 ms the progress is 0.5, so the shape is shifted right by half its width; it
			// reaches its place at 500 ms.
			return AffineTransform.getTranslateInstance((1 - p) * getWidth(), 0).createTransformedShape(r);
		}
		return r;
	}

	@Override
	protected boolean isActive()
	{
		return content.isActive();
	}

	@Override
	protected int getEventMask()
	{
		return hoverEvents;
	}
}
