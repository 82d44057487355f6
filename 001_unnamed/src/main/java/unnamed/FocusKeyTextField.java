package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;

public class FocusKeyTextField extends FocusTextField implements KeyFilter {

	static Color focusColor=null;
	static boolean consumeKeys=false;
	
	/** The focus handler is added by {@link FocusTextField}. */
	public FocusKeyTextField() {
		super();
	}

	@Override
	public boolean matchesKey(KeyEvent ke) {
		return consumeKeys;
	}

}
