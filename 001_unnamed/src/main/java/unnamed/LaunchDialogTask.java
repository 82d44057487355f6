/*
 * Runs once work has finished. It hides the owner's progress display and shows a message through
 * the app. It adds the elapsed time since owner.timestamp to the state holder and writes it to the
 * log. It then opens a MessageDialog holding the dumped state and saves that dialog to a file
 * before showing it.
 */
package unnamed;

class LaunchDialogTask implements Runnable {
	
	final MainFrame2 owner;
	
	LaunchDialogTask(MainFrame2 owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.progressModel.setVisible(false);
		// The same info text is later passed to the dialog, so the message and the dialog body
		// match.
		LocalizedString info = new LocalizedString(STRINGS[4]);
		owner.app.showMessage(info, 3, null, null, null);
		// Seconds since owner.timestamp are formatted once and reused for both the state entry and
		// the log line.
		String duration = DateUtils.formatDuration(DateUtils.toSeconds(owner.timestamp));
		owner.stateHolder.addEntry(STRINGS[2], STRINGS[0] + duration);
		Log.Logs.info(STRINGS[5] + duration);
		// The dump is taken after addEntry, so the dialog's state text includes the duration
		// entry.
		String state = owner.stateHolder.dump();
		MessageDialog mb = new MessageDialog(
    		LocalizedString.format(STRINGS[1]),
    		info.toString(), state, owner);
		mb.saveToFile(STRINGS[3]);
		mb.setVisible(true);
	}
	
	/**
	 * Filled at class load by the initializer below in two passes, each with its own key and first
	 * chunk length, and read here by index.
	 */
	private static final String[] STRINGS;
	static {
		String[] sa = new String[6];
		int si = 0;
		String ss = "";
		int sl = ss.length();
		char sc = 26;
		int key = 6;
		boolean lastPart = false;
		int i = -1;
		while (true) {
			i++;
			char[] ca = ss.substring(i, i + sc).toCharArray();
			int ci = 0;
			// each character is xored with the key and a position-dependent mask
			do {
				int mask;
				switch (ci % 7) {
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 74;
						break;
					case 5:
						mask = 55;
						break;
					default:
						mask = 122;
						break;
				}
				ca[ci] = (char) (ca[ci] ^ (key ^ mask));
				ci++;
			} while (ci < ca.length);
			sa[si++] = new String(ca).intern();
			if ((i += sc) < sl) {
				sc = ss.charAt(i);
				continue;
			}
			if (lastPart)
				break;
			ss = "";
			sl = ss.length();
			sc = '\'';
			key = 103;
			i = -1;
			lastPart = true;
		}
		STRINGS = sa;
	}
}
