/*
 * Finds a data file whose name contains the environment's file marker, shows its text in a modal
 * dialog with accept and exit buttons, and opens Swing or JavaFX file choosers. Texts and the data
 * folder come from a string table decoded in the static initializer, which also sets the shared
 * Counter2 array to null. findMatchingFile supplies the path that show displays. Once the Counter2
 * count is zero, show stores an array, and that array changes how the first loop pass behaves in
 * both searching and display.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * 
 * Dialogs to display matching file contents.
 *
 */
public class FileDialogs {

	/**
	 * After the display closes, a count of zero stores a fresh one-slot array (its slot is null),
	 * so later getState calls return non-null.
	 */
	public static void show(Path file, AppEnvironment parse) {
		new FileDialogs().showContents(file, parse);
		if (Counter2.getCount() == 0) setState(new Counter2[1]);
	}
	/**
	 * Only option index 0 (yes) ends the JVM, with status 1 - 3 = -2; any other answer returns to
	 * the dialog.
	 */
	private void confirmExit(JDialog dialog) {
		String message = LocalizedMessage.format(strings[5]);
		String title = LocalizedMessage.format(strings[8]);
		int choice = JOptionPane.showOptionDialog(dialog, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, null, null);
		if (choice == 0) System.exit(0x00000001-0x00000003);
	}
	/**
	 * The date is stored as text in the application's date format; a null environment records
	 * nothing.
	 */
	private void recordDate(Date date, AppEnvironment parse) {
		if (parse != null) {
			String stored = AppContext.dateFormat().format(date);
			parse.setRecordedDate(stored);
		}
	}
	/**
	 * Asks the user for a file or folder, starting in the given folder, with the title on the dialog: a save dialog
	 * for the saving modes, else an open dialog. Null when the user cancels.
	 */
	public static File openSelection(DialogMode mode, File initialDirectory, LocalizedString title) {
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(initialDirectory);
		chooser.setDialogTitle(title != null ? title.toString() : null);
		chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(mode == DialogMode.OPEN_MULTIPLE);
		boolean save = mode == DialogMode.SAVE_ONE || mode == DialogMode.EXPORT;
		int answer = save ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
		return answer == javax.swing.JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	/**
	 * Shows the JavaFX file chooser for the mode (several files for OPEN_MULTIPLE, a save dialog for the saving
	 * modes, else one file to open), starting at the initial file or folder, proposing the file name, offering the
	 * filters with the default one selected and the title on the dialog. The selection has no files when the user
	 * cancels.
	 */
	public static FileSelection showDialog(DialogMode mode, File initial, String defaultFileName,
			List<ExtensionFilter> filters, ExtensionFilter defaultFilter, LocalizedString title) {
		// SAVE_ONE and EXPORT both become a save chooser, OPEN_MULTIPLE stays multiple, and every
		// other mode opens one file.
		ChooserMode chooserMode = mode == DialogMode.OPEN_MULTIPLE ? ChooserMode.OPEN_MULTIPLE
				: mode == DialogMode.SAVE_ONE || mode == DialogMode.EXPORT ? ChooserMode.SAVE_ONE : ChooserMode.OPEN_ONE;
		return FileChooserFactory.create(chooserMode, initial, defaultFileName, filters, defaultFilter,
				title != null ? title.toString() : null);
	}

	/**
	 * Passes null for the proposed name, the default filter and the title.
	 */
	public static FileSelection showDialog(DialogMode mode, File initial, List<ExtensionFilter> filters) {
		return showDialog(mode, initial, null, filters, null, null);
	}

	/**
	 * Returns the first folder entry whose name contains the marker. In debug mode the data folder
	 * is used as is; otherwise its text is appended to the base directory. A missing folder or no
	 * match logs an error, shows a one-button modal message and returns null. In debug mode a null
	 * environment is allowed but can match nothing.
	 */
	public static Path findMatchingFile(AppEnvironment parse) {
		Counter2[] counter = getState();
		File dir;
		if (DebugMode.isEnabled()) {
			dir = dataDir.toFile();
		} else {
			dir = new File(new StringBuilder(String.valueOf(parse.getBaseDir())).append(dataDir.toString()).toString());
		}
		Log.logger.info(new StringBuilder(strings[13]).append(dir.toString()).toString());
		if (dir.isDirectory()) {
			File[] list = dir.listFiles();
			int loop = 0;
			// with a counter set, the first entry is read before the bounds check
			boolean skipCheck = false;
			// With shared state set, the count goes up and the first pass skips the bounds test,
			// so an empty folder throws ArrayIndexOutOfBoundsException at index 0.
			if (counter != null) {
				Counter2.setCount(Counter2.getCount() + 1);
				skipCheck = true;
			}
			for (; skipCheck || loop < list.length; loop++) {
				skipCheck = false;
				File file = list[loop];
				if (parse != null && file.getName().contains(AppEnvironment.getFileMarker())) {
					return file.toPath();
				}
			}
		}
		// Reached both for a missing folder and for a folder with no matching entry.
		Log.logger.error(new StringBuilder().append(dataDir).append(strings[9]).toString());
		JOptionPane optionPane = new JOptionPane(LocalizedMessage.format(strings[0]),
				JOptionPane.PLAIN_MESSAGE, JOptionPane.YES_NO_OPTION, null,
				new String[] { strings[4] }, null);
		JDialog dialog = optionPane
				.createDialog(LocalizedMessage.format(strings[6]));
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
		return null;
	}
	/**
	 * A null path is logged and nothing is shown. Otherwise the file text appears read-only in a
	 * scroll pane, with the accept button placed before the exit button.
	 */
	private void showContents(Path file, AppEnvironment parse) {
		Counter2[] counter = getState();
		if (file == null) {
			Log.logger.error(strings[10]);
			return;
		}
		JTextPane textPane = new JTextPane();
		textPane.setContentType(strings[11]);
		textPane.setFont(new Font(strings[12], Font.PLAIN, 15));
		textPane.setEditable(false);
		String text = FileText.readText(file);
		textPane.setText(text);

		JScrollPane scrollPane = new JScrollPane(textPane);
		// 31 is ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, so long lines are not scrolled
		// sideways.
		scrollPane.setHorizontalScrollBarPolicy(30 + 1);
		scrollPane.setPreferredSize(new Dimension(400, 300));

		String path = strings[15];
		String desc0 = strings[2];
		String desc1 = strings[16];
		// Only the accept button sets this, which ends the display loop.
		AtomicBoolean flag = new AtomicBoolean();
		JButton button0 = new JButton(LocalizedMessage.format(strings[14]));
		button0.setIcon(ImageIcons.loadIcon(path, desc0, 16));
		JButton button1 = new JButton(LocalizedMessage.format(strings[3]));
		button1.setIcon(ImageIcons.loadIcon(path, desc1, 16));

		JOptionPane optionPane = new JOptionPane(scrollPane, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.OK_CANCEL_OPTION, null, new Object[] { button1, button0 }, null);

		JDialog dialog = optionPane.createDialog(null, LocalizedMessage.format(strings[1]));

		button0.addActionListener(evt -> this.confirmExit(dialog));
		// Accepting records the file date when there is one, sets the flag, then hides the dialog
		// so the blocking setVisible returns.
		button1.addActionListener(evt -> {
			Date date = AppContext.fileDate(file.toFile());
			if (!(date == null)) recordDate(date, parse);
			flag.set(true);
			dialog.setVisible(false);
		});
		dialog.setAutoRequestFocus(false);
		// the dialog is shown again until the accept button was pressed
		boolean showFirst = counter != null;
		// A modal setVisible blocks until the dialog is hidden. Closing it without accepting
		// therefore shows it again, and the loop ends only after acceptance.
		while (showFirst || !flag.get()) {
			showFirst = false;
			dialog.setVisible(true);
			dialog.toFront();
			dialog.setPreferredSize(new Dimension(400, 400));
		}
	}
	/**
	 * Shared array. Code here checks only whether it is null and never reads its slots.
	 */
	public static Counter2[] getState() {
		return state;
	}
	public static void setState(Counter2[] state) {
		FileDialogs.state = state;
	}
	private static Counter2[] state;
	private static final Path dataDir;

	private static final String[] strings;
	static {
		String chunk = "";
		int subLen = chunk.length();
		String[] decoded = new String[17];

		int index = 0, start = -1;
		int offset = 31;
		int mask = 68;
		boolean secondChunk = false;
		FileDialogs.setState(null);
		for (;;) {
			start++;
			String section = chunk.substring(start, start + offset);

			char[] array = section.toCharArray();
			int position = 0;
			// the first character is decoded before the length is checked
			do {
				int xorValue = switch (position % 7) {
				case 0 -> 40;
				case 1 -> 126;
				case 2 -> 2;
				case 3 -> 52;
				case 4 -> 6;
				case 5 -> 81;
				default -> 19;
				};
				array[position] = (char) (array[position] ^ (mask ^ xorValue));
				++position;
			} while (position < array.length);
			section = new String(array).intern();

			decoded[index++] = section;
			if ((start += offset) < subLen) {
				offset = chunk.charAt(start);
				continue;
			}
			if (secondChunk)
				break;
			chunk = "";
			subLen = chunk.length();
			offset = 16;
			start = -1;
			mask = 89;
			secondChunk = true;
		}
		strings = decoded;
		dataDir = Paths.get(strings[7]);
	}
}
