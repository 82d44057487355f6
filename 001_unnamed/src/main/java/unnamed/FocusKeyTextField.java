package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class FocusKeyTextField extends JTextField implements KeyFilter {

	static Color focusColor=null;
	static boolean consumeKeys=false;
	
	public FocusKeyTextField() {
		addFocusListener(new TextFieldFocusHandler(this, this));
	}

	@Override
	public boolean matchesKey(KeyEvent ke) {
		return consumeKeys;
	}

}
