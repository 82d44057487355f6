/*
 * A file-chooser filter that accepts only directories and reports a description decoded once, when
 * the class loads.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DirectoryFileFilter extends FileFilter {

	/** Description of the filter. */
	private static final String description = decodeDescription();

	public DirectoryFileFilter() {
	}

	/**
	 * Regular files are always rejected, so a chooser using this filter lists only folders.
	 */
	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}

	/**
	 * Returns the value decoded in the static initializer; it is not recomputed on each call.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	// XOR-decodes the packed description string.
	private static String decodeDescription() {
		String s0 = "";
		{
			char[] k0 = s0.toCharArray();
			int kl0 = k0.length;
			for (int ki = 0, kb = kl0 > 1 ? 1 : 0, ke = kl0; kb != 1
					|| ke > ki; ki++) {

				k0[ki] = (char) (k0[ki] ^ ((ki % 7) != 0 ? ((ki % 7) != 1 ? ((ki % 7) != 2 ? ((ki % 7) != 3 ? ((ki % 7) != 4 ? ((ki % 7) != 5 ? 114 : 97) : 71) : 92) : 32) : 102) : 123) ^ 127);
				kb = (ki != ke - 1 && ke > ki) ? 0 : 1;
			}
			s0 = new String(k0).intern();
		}
		return s0;
	}
}
