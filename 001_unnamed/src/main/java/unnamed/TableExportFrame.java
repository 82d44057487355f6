/*
 * Shows, in a Swing window, a table of detection flags against dialog modes, and can write that
 * same matrix to a file with or without the window. The constructor lays out an empty window.
 * populateTable must run next: it fills the model, creates the mode checkboxes in columnBoxes and
 * enables export, and setColumnWidths later reads those boxes to collapse or restore columns. Each
 * flag cell is filled by calling DomainBinder.bind for a mode and then reading the flag. main
 * picks the route: a command-line write through writeColumnsFile, or a themed GUI started on the
 * event thread.
 */
package unnamed;

import com.jtattoo.plaf.aluminium.AluminiumLookAndFeel;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.Style;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;
import org.jdesktop.swingx.JXTable;

public class TableExportFrame extends JFrame {
	private static final long serialVersionUID = -1385175209613859822L;

	public Style titleStyle, headerStyle, noteStyle;

	private BannerPanel toolbarPanel;
	private JPanel southPanel, checkboxPanel;
	private JButton exportButton;

	/**
	 * close() sets this back to CANCEL_OPTION, and callers can read it once the window hides.
	 */
	public int resultCode = JOptionPane.CANCEL_OPTION;
	public String statusText = "";
	/**
	 * The constructor binds this to the Escape key, so Escape only hides the window through
	 * close() and does not dispose it.
	 */
	ActionListener escapeListener = (ActionEvent ev) -> {
		close();
	};

	// Swing components
	private JXTable table;
	private JScrollPane tableScroll;

	/**
	 * Points at this once the constructor runs; populateTable and setColumnWidths call validate
	 * through it, so they must not run before construction finishes.
	 */
	private TableExportFrame frame;

	// Column filtering
	private JCheckBox[] columnBoxes;

	// Window close behavior.
	private final int defaultCloseMode = JFrame.DISPOSE_ON_CLOSE;

	/**
	 * Filled once by the static initializer; the class's labels, layout constraints, resource
	 * paths and messages are looked up here by index.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		// Both passes below write into this one array through the shared counter, so entries from
		// the second pass (key 97) come after those of the first pass (key 33).
		String[] decoded = new String[60];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Sets the length of the first chunk ('\r' is 13). After a chunk, the next character gives
		// the next chunk's length: pos goes from -1 to 0, reads [0,13), moves to 13, takes the
		// length from charAt(13), then reads from 14.
		char partLength = '\r';
		int pos = -1;
		do {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + partLength), 33);
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
			}
		} while (pos < dataLength);

		data = "";
		dataLength = data.length();
		partLength = '\n';
		pos = -1;
		do {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + partLength), 97);
			pos += partLength;
			if (pos < dataLength) {
				partLength = data.charAt(pos);
			}
		} while (pos < dataLength);
		strings = decoded;
	}

	/**
	 * Each character is XORed with key ^ mask, where the mask comes from a table of seven that
	 * repeats by index; with key 33 at index 0 the factor is 33 ^ 2 = 35, and index 7 wraps back
	 * to mask 2. Applying the same key twice gives back the input, and the result is interned.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 2;
				break;
			case 1:
				mask = 88;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 77;
				break;
			case 4:
				mask = 120;
				break;
			case 5:
				mask = 73;
				break;
			default:
				mask = 104;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Builds only the layout: the table has no model and columnBoxes stays null until
	 * populateTable runs.
	 */
	public TableExportFrame()
	{
		// The title-bar close button disposes the frame, while Escape and Cancel only hide it
		// through close().
		setDefaultCloseOperation(defaultCloseMode);
		this.frame = this;

		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
		rootPane.registerKeyboardAction(escapeListener, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

		setIconImage(Toolkit.getDefaultToolkit().
				getImage(TableExportFrame.class.getResource(strings[4])));

		this.addWindowListener(new LifecycleWindowListener(this));

		setTitle(strings[31]);
		setSize(888, 795);
		// MigLayout places each child by the constraint string passed with its add call, so the
		// order of the adds below matters.
		getContentPane().setLayout(new MigLayout("", strings[28], strings[24]));

		toolbarPanel = new BannerPanel();
		getContentPane().add(toolbarPanel, strings[22]);

		// Stays empty until populateTable adds one checkbox per mode.
		checkboxPanel = new JPanel();
		checkboxPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(checkboxPanel, strings[0]);
		checkboxPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		tableScroll = new JScrollPane();
		getContentPane().add(tableScroll, strings[36]);

		table = new JXTable();
		tableScroll.setViewportView(table);

		southPanel = new JPanel();
		southPanel.setBorder(null);
		getContentPane().add(southPanel, strings[13]);
		southPanel.setLayout(new MigLayout(strings[57], strings[54], strings[55]));

		JPanel innerSouthPanel = new JPanel();
		southPanel.add(innerSouthPanel, strings[33]);
		innerSouthPanel.setLayout(new MigLayout(strings[40], strings[17], strings[15]));

		JButton cancelButton = new JButton(strings[44]);
		cancelButton.setActionCommand(strings[19]);
		cancelButton.setIcon(IconLoader.loadIcon(strings[41], strings[20], 16));
		cancelButton.addActionListener((ActionEvent ev) -> {
			this.close();
		});
		innerSouthPanel.add(cancelButton, strings[29]);

		exportButton = new JButton(strings[34]);
		exportButton.setFont(new Font(strings[49], Font.BOLD, 11));
		exportButton.setActionCommand(strings[1]);
		exportButton.setIcon(IconLoader.loadIcon(strings[5], strings[8], 16));
		exportButton.addActionListener((ActionEvent ev) -> {
			exportTable();
		});

		// Pressing Enter anywhere in the window starts the export.
		getRootPane().setDefaultButton(exportButton);
		innerSouthPanel.add(exportButton, strings[18]);
	}

	/**
	 * Builds the table: label and description columns, then one column (with a
	 * filter checkbox) per dialog mode, and one row per detection flag.
	 */
	final void populateTable() {
		String[] tableRow;
		boolean in;

		DefaultTableModel model = new DefaultTableModel(0, 0);

		// Sized to modes + 2 so that box indexes match model column indexes; with 5 modes the
		// boxes sit at 2..6, and 0 and 1 (label, description) stay null.
		columnBoxes = new JCheckBox[DialogMode.values().length + 2];
		int column = 0;
		model.addColumn(strings[12]);
		column++;
		model.addColumn(strings[30]);
		// Column Filter checkboxes
		DialogMode[] pre = new DialogMode[]
		{ DialogMode.DISCOVERPLUS, DialogMode.STANDARD, DialogMode.EXPERT, DialogMode.EDFAVANCEE };
		// Only modes in the pre list start checked; the others get their columns collapsed by
		// setColumnWidths below.
		for (DialogMode dm : DialogMode.values()) {
			column++;

			in = false;
			for (DialogMode b : pre) {
				if (dm.equals(b)) {
					in = true;
					break;
				}
			}
			columnBoxes[column] = new JCheckBox(dm.getLabel());
			columnBoxes[column].setSelected(in);
			// The listener gets the model column index, which is also this box's index in
			// columnBoxes.
			columnBoxes[column].addActionListener(new ColumnToggleListener(this, column));
			checkboxPanel.add(columnBoxes[column]);
			model.addColumn(dm.getLabel());
		}

		// One array is reused for every row; DefaultTableModel.addRow(Object[]) copies it into a
		// new Vector, so later writes don't change rows already added.
		tableRow = new String[DialogMode.values().length + 2];
		for (DetectionFlags df : DetectionFlags.values()) {
			column = 0;
			tableRow[column] = df.getLabel();
			column++;
			tableRow[column] = df.getDescription();
			for (DialogMode dm : DialogMode.values()) {
				// The flag is read right after binding, so each cell is evaluated with that
				// column's mode bound; keep the bind before isEnabled.
				DomainBinder.bind(dm);
				if (dm.equals(DialogMode.EXPERT) && df == DetectionFlags.ExportFormat_STEP) {
					System.out.println(true);
				}
				column++;
				// An enabled flag gets a marker entry from the string table, and a disabled one
				// stays empty.
				tableRow[column] = (df.isEnabled()) ? strings[2] : "";
			}
			model.addRow(tableRow);
		}

		table.setModel(model);

		TableColumn tc = table.getColumnModel().getColumn(0);
		tc.setMinWidth(100);
		tc.setMaxWidth(200);
		tc.setPreferredWidth(150);

		tc = table.getColumnModel().getColumn(1);
		tc.setMinWidth(150);
		tc.setMaxWidth(250);
		tc.setPreferredWidth(200);

		// Mode columns start at model index 2; each is sized or collapsed according to its
		// checkbox.
		int i = 2;
		for (DialogMode dm : DialogMode.values()) {
			setColumnWidths(i, 70, 100);
			i++;
		}

		// Export is enabled only once the table has a model.
		exportButton.setEnabled(true);

		frame.validate();
		frame.toFront();
	}

	/**
	 * Collapses a column whose box is unchecked by setting min, max and preferred width to 0;
	 * setColumnWidths(3, 70, 100) with box 3 unchecked gives 0/0/0, and checked gives 70/100/70.
	 * Indexes 0 and 1 have no box and only print an error.
	 */
	void setColumnWidths(int columnNumber, int minWidth, int maxWidth) {
		if (columnBoxes[columnNumber] == null) {
			System.err.println(strings[11] + columnNumber);
			return;
		}
		if (columnNumber > table.getColumnModel().getColumnCount()) {
			System.err.println(strings[14] + columnNumber);
			return;
		}
		TableColumn tc = table.getColumnModel().getColumn(columnNumber);
		if (!columnBoxes[columnNumber].isSelected()) {
			minWidth = maxWidth = 0;
		}
		tc.setMinWidth(minWidth);
		tc.setMaxWidth(maxWidth);
		tc.setPreferredWidth(minWidth);
		frame.validate();
	}

	private void refreshColumn(int columnNumber, boolean visible) {
		TableColumn tc = table.getColumnModel().getColumn(columnNumber);
		boolean selected = columnBoxes[columnNumber].isSelected();
		frame.validate();
	}

	/**
	 * Any failures are reported inside exportCsv, so the returned flag is not used here.
	 */
	private void exportTable() {
		@SuppressWarnings("unused")
		boolean result = exportCsv();
	}

	/**
	 * Hides without disposing, so the frame and its table can be shown again.
	 */
	final void close() {
		resultCode = JOptionPane.CANCEL_OPTION;
		this.setVisible(false);
	}

	/**
	 * Writes the matrix without any window. The PrintWriter opens, and so truncates or creates,
	 * the file before labels are checked, so a rejected label still leaves the file on disk.
	 */
	public static void writeColumnsFile(String filterPath, ArrayList<String> columns)
			throws FileNotFoundException, IllegalArgumentException {
		File filter = new File(filterPath);

		try (PrintWriter pw = new PrintWriter(filter)) {
			// One slot per mode; slots that stay unused remain null and are skipped when writing,
			// and the order follows the argument list rather than enum order.
			DialogMode[] filtered = new DialogMode[DialogMode.values().length];

			if (!columns.isEmpty()) {
				int n = 0;
				int match = 0;
				for (String s : columns) {
					for (DialogMode dm : DialogMode.values()) {
						if (s.equals(dm.getLabel())) {
							filtered[n] = dm;
							n++;
							break;
						}
					}
					// match counts labels processed and n counts labels found, so they differ at
					// the first unknown label: for ["A","X"], A gives n=1, match=1, then X gives
					// n=1, match=2 and throws naming X.
					match++;
					if (match != n) {
						throw new IllegalArgumentException(s + strings[10]);
					}
				}
			} else {
				// An empty list selects every mode in enum order.
				filtered = DialogMode.values();
			}

			// Write the header
			StringBuilder sb = new StringBuilder(strings[21]);
			String separator = "";
			for (DialogMode dm : filtered) {
				if (dm != null) {
					sb.append(separator + dm.getLabel());
				}
			}
			sb.append(separator);
			pw.println(sb.toString());

			// Write one line per detection flag for the selected modes.
			for (DetectionFlags df : DetectionFlags.values()) {
				sb = new StringBuilder("");

				sb.append(df.getLabel() + separator + df.getDescription());

				String bool;
				for (DialogMode dm : filtered) {
					if (dm != null) {
						// Same bind-then-read order as populateTable, so the file matches the
						// on-screen cells for each mode.
						DomainBinder.bind(dm);
						bool = (df.isEnabled()) ? strings[26] : "";
						sb.append(separator + bool);
					}
				}
				sb.append(separator);
				pw.println(sb.toString());
			}
		}
	}

	/**
	 * When the first argument equals a string-table entry, args[1] is the output path and any
	 * further arguments are mode labels; otherwise the GUI starts.
	 */
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals(strings[45])) {
			if (args.length < 2) {
				throw new IllegalArgumentException(strings[27]);
			}
			String path = args[1];

			ArrayList<String> columnList = new ArrayList<String>();
			for (int i = 0; i + 2 < args.length; i++) {
				if (columnList.contains(args[i + 2])) {
					continue;
				}
				// Labels are uppercased before writeColumnsFile compares them with equals, which
				// is case-sensitive.
				columnList.add(args[i + 2].toUpperCase());
			}

			try {
				writeColumnsFile(path, columnList);
				System.out.println(strings[25] + path);
			} catch (FileNotFoundException ex) {
				System.err.println(strings[23] + path);
				return;
			} catch (IllegalArgumentException ex) {
				System.err.println(ex.getMessage());
				return;
			}
		} else {
			Properties props = new Properties();
			props.put(strings[58], "");
			props.put(strings[51], strings[32]);
			props.put(strings[50], strings[37]);
			props.put(strings[38], strings[37]);
			props.put(strings[46], strings[56]);
			props.put(strings[6], strings[52]);
			props.put(strings[47], strings[3]);

			// The theme properties are applied before the look-and-feel is installed; if either
			// step fails, the error is logged and the GUI starts anyway.
			try {
				AluminiumLookAndFeel.setTheme(props);
				UIManager.setLookAndFeel(strings[42]);
			} catch (Exception e) {
				Log.logger.debug(Log.describe(e));
			}

			// The window is built on the event dispatch thread, as Swing requires.
			EventQueue.invokeLater(new MainFrameLauncher());
		}
	}

	/*
	 * Asks for the output file location and name.
	 */
	private File chooseFile(Path startPath, String name, String extension) {
		// Preselects startPath/name+extension as the suggested file.
		Path x = startPath.resolve(name + extension);
		File exportFile = x.toFile();
		File file = null;

		FolderChooser dialog = new FolderChooser(startPath.toFile());
		dialog.setDialogTitle(Messages2.getMessage(strings[9]));
		dialog.setMultiSelectionEnabled(false);
		dialog.setAcceptAllFileFilterUsed(false);
		dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		dialog.setDialogType(JFileChooser.SAVE_DIALOG);
		dialog.setSelectedFile(exportFile);

		if (dialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			file = dialog.getSelectedFile();
		} else {
			return null;
		}

		// When the chosen name's extension (text after the last dot, per FilenameUtils) differs
		// from extension ignoring case, extension is appended to the whole path.
		if (!FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(extension)) {
			file = new File(file + extension);
		}
		return file;
	}

	/*
	 * Exports the table to a CSV file.
	 */
	private boolean exportCsv() {
		String userPath = strings[16];
		String userDirectory = System.getProperty(userPath);
		Path startPath = Paths.get(userDirectory);
		String cleanName = strings[43];
		File file = chooseFile(startPath, cleanName, strings[7]);
		if (file == null) {
			return false;
		}

		boolean success = true;
		// An existing file needs confirmation; on OK it is deleted first, and a failed or throwing
		// delete shows an error dialog and returns false.
		if (file.exists()) {

			if (JOptionPane.showConfirmDialog(this, strings[53], strings[39],
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
				return false;
			}

			try {
				success = file.delete();
			} catch (Exception e) {
				success = false;
			}

		}
		if (!success) {
			// File was not successfully deleted
			String errorMsg = strings[48] + cleanName + strings[35];
			JOptionPane.showMessageDialog(this, errorMsg, strings[59], JOptionPane.ERROR_MESSAGE);

			return false;
		}

		try {
			FileWriter fw = new FileWriter(file, false);
			PrintWriter out = new PrintWriter(fw);

			String value = "";
			String separator = "";

			// Write the header line
			int rawRows = table.getRowCount();
			int columns = table.getColumnCount();
			int rows = table.getRowCount();

			String headers[] = new String[table.getColumnCount()];
			String values[] = new String[table.getRowCount()];
			StringBuilder line = new StringBuilder();
			int position = 0;
			for (position = 0; position < columns; position++) {
				line.append(table.getColumnName(position) + separator);
			}

			out.println(line);

			// Write one line per table row
			for (int i = 0; i < rows; i++) {
				line = new StringBuilder();
				for (int o = 0; o < columns; o++) {
					// The cast holds because populateTable fills every cell with a String; row and
					// column are view indexes, so sorting or moved columns change the output
					// order.
					value = (String) table.getValueAt(i, o);
					line.append(value + separator);
				}

				out.println(line);
			}

			// Closing the PrintWriter flushes buffered text into fw before fw is closed.
			out.close();
			fw.close();
		} catch (IOException e) {
			// An I/O failure is only logged at debug level and returns false, with no dialog shown
			// to the user.
			Log.logger.debug(Log.describe(e));
			return false;
		}

		return true;
	}

}
