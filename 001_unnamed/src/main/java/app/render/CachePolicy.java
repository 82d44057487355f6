package app.render;

import java.awt.Color;
import java.util.function.Consumer;

import unnamed.EventType;
import unnamed.KeyAction;
import unnamed.LocalizedString;

/**
 * A button of an overlay: an image shown while the pointer is elsewhere, one shown while it is over the button,
 * a colour while it is pressed, a label, and an action run when one of its event kinds reaches it.
 */
public class CachePolicy extends ClassNames
{
	private LocalizedString label;
	private Consumer<KeyAction> action;
	private int eventMask;

	/** A square button of the given side, without images. */
	public CachePolicy(int size)
	{
		this(size, null);
	}

	public CachePolicy(int size, LocalizedString label)
	{
		this.width = size;
		this.height = size;
		this.label = label;
		// Without event kinds, the button reacts to mouse release only.
		this.eventMask = EventType.EVT_TYPE_MOUSE_RELEASED.bit();
	}

	/**
	 * @param normal  image shown while the pointer is elsewhere
	 * @param hover   image shown while the pointer is over the button
	 * @param pressed colour shown while the button is pressed
	 * @param events  event kinds that run the action (mouse release if none)
	 */
	public CachePolicy(ImagePaint normal, ImagePaint hover, Color pressed, LocalizedString label, EventType... events)
	{
		this.background = normal;
		this.foreground = hover;
		this.border = pressed;
		this.label = label;
		// The button takes the larger of the two images on each axis. A missing image counts as 0,
		// so with no images the button is 0 by 0.
		this.width = Math.max(normal != null ? normal.getWidth() : 0, hover != null ? hover.getWidth() : 0);
		this.height = Math.max(normal != null ? normal.getHeight() : 0, hover != null ? hover.getHeight() : 0);
		int mask = 0;
		// An empty events array leaves the mask at 0; a null array throws here.
		for (EventType event : events)
		{
			mask |= event.bit();
		}
		this.eventMask = mask != 0 ? mask : EventType.EVT_TYPE_MOUSE_RELEASED.bit();
	}

	public LocalizedString getLabel()
	{
		return label;
	}

	public void setLabel(LocalizedString label)
	{
		this.label = label;
	}

	public void setAction(Consumer<KeyAction> action)
	{
		this.action = action;
	}

	public void onActivate(Consumer<KeyAction> action)
	{
		// Replaces any earlier action rather than adding to it.
		setAction(action);
	}

	/**
	 * Runs the action if the button is visible and reacts to this kind of event.
	 *
	 * @return whether the action ran
	 */
	public boolean fire(EventType type, KeyAction event)
	{
		// With no action, a hidden button, or an event kind outside the mask, nothing runs and the
		// result is false. isActive is not consulted.
		if (action == null || !isVisible() || !type.matches(eventMask))
		{
			return false;
		}
		action.accept(event);
		return true;
	}

	@Override
	protected int getEventMask()
	{
		return eventMask;
	}
}
