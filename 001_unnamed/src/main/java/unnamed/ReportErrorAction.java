/*
 * Action that writes one fixed error message to the shared Log.Logs logger whenever it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReportErrorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled once by the static initializer below and interned, so every firing logs the same
	 * string instance.
	 */
	private static final String message;
	static {
		{
			// XOR-decodes the embedded text
			final char[] chars = "".toCharArray();
	final int length = chars.length;
	for (int i = 0, j = 0, key = 52; i<length; i = ((i + 1) | 0), j = ((j + 1) | 0)) {
		// Position modulo 7 picks the value, so the pattern repeats: character 7 uses case 0
		// again, character 9 uses case 2.
		switch (j % 7) {
			case 0: 
			{ 
 chars[(i)] ^= ((key ^ (100))); break; 
}
			case 1: 
			{ 
 chars[(i)] ^= ((key ^ (73))); break; 
}
			case 2: 
			{ 
 chars[(i)] ^= ((key ^ (119))); break; 
}
			case 3: 
			{ 
 chars[(i)] ^= ((key ^ (44))); break; 
}
			case 4: 
			{ 
 chars[(i)] ^= ((key ^ (36))); break; 
}
			case 5: 
			{ 
 chars[(i)] ^= ((key ^ (109))); break; 
}
			default: 
			{ 
 chars[(i)] ^= ((key ^ (93))); break; 
}
		}
	}
	message = new String(chars).intern();
		}
	}

	ReportErrorAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		Log.Logs.error(message);
	}
}
