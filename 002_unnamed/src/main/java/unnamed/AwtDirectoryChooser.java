package unnamed;

import java.awt.FileDialog;
import java.io.File;

/**
 * Select a directory via the AWT FileDialog (native).
 *
 */
class AwtDirectoryChooser extends FileChooser {
	/**
	 * Creates a new directory chooser.
	 * 
	 * @param dialog
	 *            file dialog (must not be null)
	 */
	AwtDirectoryChooser(final FileDialog dialog) {
		this.dialog = dialog;
	}

	File selectedFile = null;

	/** The file dialog. */
	private final FileDialog dialog;

	@Override
	public void show() {
		final Counter2[] c = FileUtils2.getCounters();

		/* system properties are adjusted while the dialog is shown */
		System.setProperty(strings[2], strings[0]);
		try {
			selectedFile = null;

			/* nota bene: this is a blocking call. */
			dialog.setVisible(true);
			dialog.toFront();

			/* check selected file, if any */
			final String name = dialog.getFile();
			final String directory = dialog.getDirectory();

			select: {
				if ((name != null) && (directory != null)) {
					final File f = new File(directory, name);
					if (f.isDirectory()) {
						selectedFile = f;
						if (c != null) {
							break select;
						}
					}
					if (!f.isFile()) {
						break select;
					}
					/* a plain file was picked, use its directory */
					selectedFile = f.getParentFile();
					if (c != null) {
						break select;
					}
				}

				/*
				 * If no file was returned, but a path was, use the directory
				 * as selected file.
				 */
				if (directory != null) {
					selectedFile = new File(directory);
				}
			}
		}
		catch (final Throwable t) {
			System.setProperty(strings[3], strings[4]);
			throw t;
		}
		System.setProperty(strings[3], strings[1]);
	}

	@Override
	public File getSelectedFile() {
		return selectedFile;
	}

	static private final String[] strings;
	static {
		final String[] decoded = new String[5];

		int i = 0;
		String s = "";
		int h = s.length();
		char g = 4;
		int k = -1;

		/*
		 * Go over string s and read chunks of g characters starting at
		 * position j. Each chunk is XOR'ed with a key; the character after a
		 * chunk gives the length of the next one. When s is used up, a
		 * second string is read the same way.
		 */
		for (int j = -1, b = 68;;) {
			final char[] chr = s.substring(++j, j + g).toCharArray();
			final int charlen = chr.length;

			int l = 0;
			do {
				chr[l] ^= b ^ ((l % 7) == 0 ? 85 : ((l % 7) == 1 ? 98 : ((l % 7) == 2 ? 105
						: ((l % 7) == 3 ? 97 : ((l % 7) == 4 ? 44 : ((l % 7) == 5 ? 20 : 121))))));
				l++;
			} while (l < charlen);

			final String str = new String(chr).intern();
			decoded[i++] = str;

			if ((j += g) < h) {
				g = s.charAt(j);
			}
			else if (k != 0) {
				s = "";
				h = s.length();
				g = 34;
				j = -1;
				k = 0;
			}
			else {
				break;
			}
		}
		strings = decoded;
	}
}
