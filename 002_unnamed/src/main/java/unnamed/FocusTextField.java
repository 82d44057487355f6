/*
 * Text field that registers a TextFieldFocusHandler built with itself as both arguments.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class FocusTextField extends JTextField implements KeyFilter
{
	static Color focusColor = null;
	/**
	 * Static, so this one value is what accepts returns for every instance and every key.
	 */
	static boolean consumeKeys = false;
	
	public FocusTextField()
	{
		addFocusListener(new TextFieldFocusHandler(this, this));
	}

	@Override
	public boolean accepts(KeyEvent event)
	{
		return consumeKeys;
	}
	
}
