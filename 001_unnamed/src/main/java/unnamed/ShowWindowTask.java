/*
 * Shows the owner's progress display with a fixed message in indeterminate mode. It does this only
 * when the display is hidden, so running it again does not reset one already shown.
 */
package unnamed;

class ShowWindowTask implements Runnable {
	
	final MainFrame2 owner;
	
	ShowWindowTask(MainFrame2 owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		// An already visible display keeps its current message and mode untouched.
		if(!owner.progressModel.isVisible()) {
			owner.progressModel.setVisible(true);
			owner.progressModel.setMessage(MESSAGE);
			owner.progressModel.setIndeterminate(true);
		}
	}
	
	/**
	 * Built once at class load by the initializer below, which always uses 72 as its key.
	 */
	private static final String MESSAGE;
	static {
		char[] ca = "".toCharArray();
		int ci = 0;
		// each character is xored with the key and a position-dependent mask
		do {
			int mask;
			switch (ci % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 39;
					break;
				case 5:
					mask = 83;
					break;
				default:
					mask = 49;
					break;
			}
			ca[ci] = (char) (ca[ci] ^ (72 ^ mask));
			ci++;
		} while (ci < ca.length);
		MESSAGE = new String(ca).intern();
	}
}
