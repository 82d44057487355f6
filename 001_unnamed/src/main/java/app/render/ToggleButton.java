package app.render;

import java.awt.Color;
import java.awt.Paint;

import unnamed.EventType;
import unnamed.KeyAction;
import unnamed.LocalizedString;

/**
 * An overlay button with two states: each activation switches the state, and while it is selected the button
 * shows its selected image.
 */
public class ToggleButton extends CachePolicy
{
	private final ImagePaint selectedPaint;
	private boolean selected;

	public ToggleButton(ImagePaint normal, ImagePaint hover, ImagePaint selected, Color pressed, LocalizedString label,
			EventType... events)
	{
		super(normal, hover, pressed, label, events);
		this.selectedPaint = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public boolean fire(EventType type, KeyAction event)
	{
		if (super.fire(type, event))
		{
			// The state flips only after the action has run, so during the action isSelected still
			// gives the old state.
			selected = !selected;
			return true;
		}
		return false;
	}

	@Override
	public Paint getDisabledPaint()
	{
		// Without a selected image, the button shows its usual paints even while selected. The
		// pressed colour is never replaced.
		return selected && selectedPaint != null ? selectedPaint : super.getDisabledPaint();
	}

	@Override
	public Paint getNormalPaint()
	{
		return selected && selectedPaint != null ? selectedPaint : super.getNormalPaint();
	}
}
