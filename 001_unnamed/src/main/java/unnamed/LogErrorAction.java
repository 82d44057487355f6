/*
 * Action that writes one fixed error message to the shared Log.Logs logger each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LogErrorAction extends AbstractAction {
	
	final ObjectSettingsBuilder owner;
	/**
	 * Built once by the static initializer below and interned, so every instance logs the
	 * identical string.
	 */
	private static final String message;
	static {
		{
			// XOR-decodes the embedded text
			final char[] chars = "".toCharArray();
	final int length = chars.length;
	for (int i = 0, j = 0, key = 118; i<length; i = ((i + 1) | 0), j = ((j + 1) | 0)) {
		// The value used repeats every seven characters by position, so character 7 is treated
		// like character 0 and character 8 like character 1.
		switch (j % 7) {
			case 0: 
			{ 
 chars[(i)] ^= ((key ^ (124))); break; 
}
			case 1: 
			{ 
 chars[(i)] ^= ((key ^ (118))); break; 
}
			case 2: 
			{ 
 chars[(i)] ^= ((key ^ (13))); break; 
}
			case 3: 
			{ 
 chars[(i)] ^= ((key ^ (127))); break; 
}
			case 4: 
			{ 
 chars[(i)] ^= ((key ^ (91))); break; 
}
			case 5: 
			{ 
 chars[(i)] ^= ((key ^ (30))); break; 
}
			default: 
			{ 
 chars[(i)] ^= ((key ^ (70))); break; 
}
		}
	}
	message = new String(chars).intern();
		}
	}

	LogErrorAction(ObjectSettingsBuilder owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		Log.Logs.error(message);
	}

}
