/*
 * Runnable that ends a progress run on the main window. It hides the progress dialog, shows a
 * message through the host, and logs the elapsed time to the status log and the shared logger. It
 * then opens a MessageDialog with the status log dump, saves it to a file and expands the object
 * tree when there is one.
 */
package unnamed;

class ShowDialogTask implements Runnable
{
	final MainWindow frame;

	ShowDialogTask(MainWindow frame)
	{
		this.frame = frame;
	}

	@Override
    public void run()
	{
		this.frame.progressDialog.setVisible(false);

		LocalizedString message = new LocalizedString(labels[7]);

		this.frame.host.showMessage(message, 3, null, null, null);
		// The frame's startTime goes through DateUtils.toSeconds and formatDuration, and the
		// result is appended to two labels.
		String str = DateUtils.formatDuration(DateUtils.toSeconds(this.frame.startTime));
		this.frame.statusLog.log(labels[6], labels[0] + str);
		Log.Logs.info(labels[3] + str);
		this.frame.statusLog.log(labels[5], labels[1]);
		// The dump is taken after both log entries, so the dialog includes them.
		String host = this.frame.statusLog.dump();

		MessageDialog dialog = new MessageDialog(LocalizedString.format(labels[2], new Object[0]), message.toString(), host, this.frame);
		dialog.saveToFile(labels[4]);
		dialog.setVisible(true);
		if (this.frame.objectTree != null)
			this.frame.objectTree.expandAll();
	}

	private static final String[] labels;
	/**
	 * Fills eight labels from two literals in chunks of 26 then 4 chars, with keys 125 then 29.
	 * Each char is XORed with a mask picked by position mod 7.
	 */
	static
	{
		// decodes the obfuscated label strings
		String[] decoded = new String[8];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\032';
		int offset = -1;
		int key = 125;
		boolean secondSource = false;

		while (true)
		{
			offset++;
			char[] chars = source.substring(offset, offset + chunkLength).toCharArray();

			int position = 0;
			do
			{
				chars[position] = ((char)(chars[position] ^ key ^ (
						position % 7 == 0 ? 'n' :

							position % 7 == 1 ? 'L' :

							position % 7 == 2 ? 'M' :

							position % 7 == 3 ? '\037' :

							position % 7 == 4 ? 'l' :

							position % 7 == 5 ? ';' : '\036')));
				position++;
			}
			while (position < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((offset += chunkLength) < sourceLength)
			{
				chunkLength = source.charAt(offset);
				continue;
			}

			if (secondSource)
				break;

			secondSource = true;
			source = "";
			sourceLength = source.length();
			chunkLength = '\004';
			offset = -1;
			key = 29;
		}
		labels = decoded;
	}
}
