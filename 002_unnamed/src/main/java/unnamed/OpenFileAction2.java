/*
 * Menu action that shows a multi-select file chooser restricted to the image filter, then reads
 * each chosen file through the window's controller into window.loaded. Dialog texts and messages
 * come from a static string table built once when the class loads. A failure on one file is logged
 * and the loop moves on to the next file.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Menu item event handler that lets the user choose files and loads each of them.
 */
class OpenFileAction2 extends AbstractAction {
	OpenFileAction2(MainFrame4 window, String lbl, MainFrame4 parent) {
		super(lbl);
		this.window = window;
		this.parent = parent;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		FileChooserDialog2 fd = new FileChooserDialog2();
		fd.setDialogTitle(LocalizedMessage.format(strings[0], new Object[0]));
		fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Removing the accept-all filter means the chooser offers the image filter set below
		// instead of a show-everything option.
		fd.setAcceptAllFileFilterUsed(false);
		fd.setMultiSelectionEnabled(true);
		fd.addChoosableFileFilter(MainFrame4.imageFilter);
		fd.setFileFilter(MainFrame4.imageFilter);
		// Any result other than APPROVE_OPTION skips loading and leaves the window's visibility
		// unchanged.
		int rc = fd.showDialog(parent, LocalizedMessage.format(strings[1], new Object[0]));
		if (rc == JFileChooser.APPROVE_OPTION) {
			File[] files = fd.getSelectedFiles();
			for (int i = 0, n = files.length; i < n; i++) {
				String path = files[i].getAbsolutePath();
				try (FileInputStream in = new FileInputStream(path)) {
					CountingDataInputStream cin = new CountingDataInputStream(in);
					// When mainView is null the file is still opened and closed, but nothing is
					// loaded.
					if (window.mainView != null) {
						// Each successful load overwrites window.loaded, so after several files it
						// holds the result of the last file that loaded without an exception.
						window.loaded = window.controller.load(cin, null);
						AlertButton button = AlertButton.getInstance();
						button.detach(button.createDefault(strings[2]));
					}
				} catch (Exception e) {
					Log.logger.error(strings[3] + Log.stackTraceOf(e));
				}
			}
			window.setVisible(true);
		}
	}

	final MainFrame4 window;
	private final MainFrame4 parent;

	private final static String[] strings;
	// Decodes the packed string table: the first part uses key 59, the second key 112
	static {
		// The table has a fixed size of four entries. Each chunk is XORed character by character
		// with the current key combined with a value that repeats every seven positions.
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 34;
		int pos = -1;
		int key = 59;
		boolean lastPart = false;
		while (true) {
			String chunk = packed.substring(++pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				char c = chars[index];
				chars[index] = (char)(c ^ (key ^ (index % 7 == 5 ? 72
					: index % 7 == 4 ? 15 : index % 7 == 3 ? 87
						: index % 7 == 2 ? 110 : index % 7 == 1 ? 56
							: index % 7 == 0 ? 52 : 110)));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After the first chunk of each packed string, the character just past a chunk gives
			// the length of the next chunk. The ++pos in substring then skips that character.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 20;
			pos = -1;
			key = 112;
			lastPart = true;
		}
		strings = decoded;
	}
}
