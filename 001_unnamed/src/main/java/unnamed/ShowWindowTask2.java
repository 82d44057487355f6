/*
 * Runnable that shows the main window's progress dialog in busy state with the title text. It does
 * nothing when the dialog is already visible, so repeated runs leave it untouched.
 */
package unnamed;

class ShowWindowTask2 implements Runnable
{
	final MainWindow frame;

	ShowWindowTask2(MainWindow frame)
	{
		this.frame = frame;
	}

	@Override
    public void run()
	{
		if (!this.frame.progressDialog.isVisible())
		{
			this.frame.progressDialog.setVisible(true);
			this.frame.progressDialog.setMessage(title);
			this.frame.progressDialog.setBusy(true);
		}
	}

	private static final String title;
	/**
	 * Builds the title once by XORing each char with key 35 and a mask picked by position mod 7.
	 */
	static
	{
		// decodes the obfuscated text
		char[] chars = "".toCharArray();

		int length = chars.length;
		int key = 35;
		int position = 0;

		do
		{
			chars[position] = ((char)(chars[position] ^ key ^ (
					position % 7 == 0 ? '{' :

							position % 7 == 1 ? '\025' :

							position % 7 == 2 ? '!' :

							position % 7 == 3 ? '\024' :

							position % 7 == 4 ? '\177' :

							position % 7 == 5 ? '\007' : ']')));
			position++;
		}
		while (position < length);

		title = new String(chars).intern();
	}
}
