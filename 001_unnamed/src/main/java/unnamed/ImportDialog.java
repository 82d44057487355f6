/*
 * A modal Swing dialog for choosing which files to import into the shared catalog and filtering
 * what the catalog shows. The constructor builds the panels and wires every control to refresh(),
 * which turns the checkbox, radio and text states into one applyFilter call on the Catalog and
 * then updates the status-count label. checkPath() must run before the first refresh because
 * loadPath() fills the static Catalog.exportOptions that the count query reads. The updating flag
 * keeps nested refresh calls from re-entering. Closing by Escape removes deleted rows before
 * disposing, and dispose() unregisters the dialog from the context that registered it.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ImportDialog extends JDialog implements DataEventListener, KeyFilter {

	private static final long serialVersionUID = 2627537664082565699L;
	@NonNull
	public final AppContext4 context;
	/**
	 * Re-entrancy guard. While true, refresh() returns at once, so UI changes made during a
	 * refresh or a path load cannot start a second filter pass.
	 */
	boolean updating = false;
	private JPanel filePanel;
	private JPanel optionsPanel;
	private JPanel extraPanel;
	private JTextField pathField;
	private JLabel pathLabel;
	private JCheckBox keepExisting;
	private JCheckBox keepNew;
	private JCheckBox filterEnabledBox;
	private JLabel countLabel;
	private JTextField filterField;
	private JRadioButton exactMatchRadio;
	private JRadioButton patternRadio;
	private JToggleButton toggleDetailsButton;

	public ImportDialog(@NonNull AppContext4 context) {
		// The true argument makes the dialog modal, so show() blocks the caller until the dialog
		// is closed.
		super(context.getFrame(), LocalizedString.format(strings[13], new Object[0]), true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.context = Objects.requireNonNull(context);
		// Paired with removeWindow in dispose(), so the context's window list holds this dialog
		// only while it is open.
		this.context.addWindow(this);
		addWindowListener(new WindowClosingNoOpListener(this));
		addComponentListener(new DialogResizeListener(this));
		// All component construction runs inside this try. On any exception the error is logged
		// and the dialog is still positioned, possibly with a partly built UI.
		try {
			addWindowListener(new WindowClosingHandleListener(this));
			final KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// Escape goes through saveAndClose rather than a plain dispose, so deleted entries are
			// still removed from the model.
			this.getRootPane().registerKeyboardAction((java.awt.event.ActionEvent e) -> saveAndClose(), escapeStroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			this.setSize(883, 486);
			final JPanel panel_1 = new JPanel();
			ButtonGroup buttonGroup = new ButtonGroup();
			getContentPane().setLayout(new MigLayout(strings[23], strings[55], strings[2])); //$NON-NLS-1$
			panel_1.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(panel_1, strings[3]); //$NON-NLS-1$
			panel_1.setLayout(new MigLayout(strings[45], strings[2], strings[33])); //$NON-NLS-1$
			
			filePanel = new JPanel();
			panel_1.add(filePanel, strings[31]); //$NON-NLS-1$
			filePanel.setLayout(new MigLayout("", strings[26], strings[62])); //$NON-NLS-1$ //$NON-NLS-2$
			
			pathLabel = new JLabel(""); //$NON-NLS-1$
			pathLabel.setIcon(IconLoader.loadIcon(strings[40], strings[5], 12));
			filePanel.add(pathLabel, strings[15]); //$NON-NLS-1$
			
			pathField = new JTextField();
			pathField.setEnabled(false);
			pathField.setEditable(false);
			filePanel.add(pathField, strings[8]); //$NON-NLS-1$
			JButton chooseFileButton = new JButton(""); //$NON-NLS-1$
			chooseFileButton.addActionListener((java.awt.event.ActionEvent e) -> {
				// The settings dialog opens on tab index 1 only when the context is an
				// AppContext5. With any other context the button does nothing.
				if (context instanceof AppContext5 settingsContext) {
					new SettingsDialog(this, settingsContext).selectTab(1).present();
				}
			});
			chooseFileButton.setIcon(IconLoader.loadIcon(strings[32], strings[37], 12));
			
			filePanel.add(chooseFileButton, strings[24]); //$NON-NLS-1$
			
			optionsPanel = new JPanel();
			panel_1.add(optionsPanel, strings[6]); //$NON-NLS-1$
			optionsPanel.setLayout(new MigLayout(strings[45], strings[4], strings[49])); //$NON-NLS-1$
			
			JPanel filterPanel = new JPanel();
			
			filterPanel.setLayout(new MigLayout(strings[16], strings[27], strings[52])); //$NON-NLS-1$ //$NON-NLS-2$
			filterPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			optionsPanel.add(filterPanel, strings[21]); //$NON-NLS-1$
			
			filterEnabledBox = new JCheckBox(SwingLocalizedString.getMessage(strings[61]));
			filterEnabledBox.setToolTipText(LocalizedString.format(strings[30], new Object[0]));
			filterPanel.add(filterEnabledBox, strings[11]); //$NON-NLS-1$
			
			// Enabling the filter also enables its text field and both match-mode radios, and
			// refresh applies the new state immediately.
			filterEnabledBox.addActionListener((java.awt.event.ActionEvent actionevent) -> {
				filterField.setEnabled(filterEnabledBox.isSelected());
				exactMatchRadio.setEnabled(filterEnabledBox.isSelected());
				patternRadio.setEnabled(filterEnabledBox.isSelected());
				refresh();
			});
			filterField = new JTextField();
			filterField.setHorizontalAlignment(SwingConstants.LEFT);
			filterField.setEnabled(false);
			// Each edit of the filter text is reported through DocumentChangeListener2, which
			// receives this dialog.
			filterField.getDocument().addDocumentListener(new DocumentChangeListener2(this));
			
			exactMatchRadio = new JRadioButton(LocalizedString.format(strings[12], new Object[0]));
			
			exactMatchRadio.setToolTipText(LocalizedString.format(strings[10], new Object[0]));
			// Exact match is the default mode. The ButtonGroup keeps exactly one of the two radios
			// selected.
			exactMatchRadio.setSelected(true);
			exactMatchRadio.addActionListener((ActionEvent e) -> {
				refresh();
			});
			buttonGroup.add(exactMatchRadio);
			filterPanel.add(exactMatchRadio, strings[17]); //$NON-NLS-1$
			
			patternRadio = new JRadioButton(SwingLocalizedString.getMessage(strings[18]));
			
			patternRadio.setToolTipText(LocalizedString.format(strings[50], new Object[0]));
			patternRadio.addActionListener((ActionEvent e) -> {
				refresh();
			});
			buttonGroup.add(patternRadio);
			filterPanel.add(patternRadio, strings[20]); //$NON-NLS-1$
			filterPanel.add(filterField, strings[47]); //$NON-NLS-1$
			keepExisting = new JCheckBox(SwingLocalizedString.getMessage(strings[42]));
			keepExisting.setToolTipText(LocalizedString.format(strings[43], new Object[0]));
			
			optionsPanel.add(keepExisting, strings[36]); //$NON-NLS-1$
			keepExisting.addActionListener((ActionEvent e) -> refresh());
			// Initial state: only keepNew is ticked. refresh() then disables keepNew so it cannot
			// be cleared.
			keepExisting.setSelected(false);
			
			keepNew = new JCheckBox(SwingLocalizedString.getMessage(strings[14]));
			
			keepNew.setToolTipText(LocalizedString.format(strings[34], new Object[0]));
			optionsPanel.add(keepNew, strings[38]); //$NON-NLS-1$
			keepNew.addActionListener((ActionEvent e) -> refresh());
			keepNew.setSelected(true);
			
			JPanel listSection = new JPanel();
			listSection.setBounds(0, 115, 584, 326);
			panel_1.add(listSection, strings[56]); //$NON-NLS-1$
			listSection.setLayout(new MigLayout(strings[45], strings[2], strings[25])); //$NON-NLS-1$ //$NON-NLS-2$
			
			JPanel listToolBar = new JPanel();
			listToolBar.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			listSection.add(listToolBar, strings[53]); //$NON-NLS-1$
			listToolBar.setLayout(new MigLayout(strings[45], strings[54], strings[2])); //$NON-NLS-1$ //$NON-NLS-2$
			
			JButton button = new JButton(""); //$NON-NLS-1$
			button.setIcon(IconLoader.loadIcon(strings[32], strings[28], 16));
			button.addActionListener((ActionEvent e) -> applySelection(false));
			button.setToolTipText(strings[19]);
			listToolBar.add(button, strings[44]); //$NON-NLS-1$
			
			countLabel = new JLabel(SwingLocalizedString.getMessage(strings[29]));
			
			listToolBar.add(countLabel, strings[48]); //$NON-NLS-1$
			JScrollPane scrollPane = new JScrollPane();
			listSection.add(scrollPane, strings[44]); //$NON-NLS-1$
			// getModel() asks the context each time it is called. The table shown here belongs to
			// that shared Catalog, so the column hiding and widths below change its column model.
			Catalog downloadTable = getModel();
			JTable table = downloadTable.table;
			scrollPane.setViewportView(table);
			downloadTable.hideColumn(ColumnKind.idColumn.index());
			downloadTable.hideColumn(ColumnKind.chargeColumn.index());
			downloadTable.hideColumn(ColumnKind.projectNameColumn.index());
			downloadTable.hideColumn(ColumnKind.projectIdColumn.index());
			downloadTable.hideColumn(ColumnKind.originUserColumn.index());
			downloadTable.hideColumn(ColumnKind.importedIdColumn.index());
			downloadTable.hideColumn(ColumnKind.filteredColumn.index());
			downloadTable.hideColumn(ColumnKind.ignoredColumn.index());
			// The selection column is capped at 25 px. The others get only preferred widths and
			// can still be resized.
			table.getColumnModel().getColumn(ColumnKind.selectionColumn.index()).setMaxWidth(25);
			table.getColumnModel().getColumn(ColumnKind.stateColumn.index()).setPreferredWidth(90);
			table.getColumnModel().getColumn(ColumnKind.fileNameColumn.index()).setPreferredWidth(130);
			table.getColumnModel().getColumn(ColumnKind.nameColumn.index()).setPreferredWidth(130);
			table.getColumnModel().getColumn(ColumnKind.originColumn.index()).setPreferredWidth(100);
			table.getColumnModel().getColumn(ColumnKind.dateColumn.index()).setPreferredWidth(120);
			// Sorting through an automatic row sorter means view row indices can differ from model
			// indices.
			table.setAutoCreateRowSorter(true);
			
			JPanel southRow = new JPanel();
			listSection.add(southRow, strings[1]); //$NON-NLS-1$
			southRow.setLayout(new MigLayout(strings[45], strings[59], strings[2])); //$NON-NLS-1$ //$NON-NLS-2$
			
			toggleDetailsButton = new JToggleButton(""); //$NON-NLS-1$
			toggleDetailsButton.setIcon(IconLoader.loadIcon(strings[32], strings[35], 16));
			toggleDetailsButton.setSelectedIcon(
					IconLoader.loadIcon(strings[32], strings[41], 16));
			toggleDetailsButton.setFocusPainted(false);
			toggleDetailsButton.addActionListener((ActionEvent e) -> {
				toggleDetails();
			});
			southRow.add(toggleDetailsButton, strings[44]); //$NON-NLS-1$
			// Brings the filter controls in line with the checkbox's initial state, since its
			// listener fires only on user action.
			filterField.setEnabled(filterEnabledBox.isSelected());
			exactMatchRadio.setEnabled(filterEnabledBox.isSelected());
			patternRadio.setEnabled(filterEnabledBox.isSelected());
			// Must run before updateCountLabel and refresh, because it sets
			// exportOptions.recursive and path, which the count query uses.
			checkPath();
			updateCountLabel();
			refresh();
			
		} catch (Exception e1) {
			Log.logs.error(Log.describe(e1));
		}
		setLocationRelativeTo(context.getFrame());
	}

	public Settings getConfig() {
		return getModel().getSettings();
	}

	public final Catalog getModel() {
		return context.getActions();
	}

	@Override
	public void doLayout() {
		// Revalidates the table before the dialog lays out, so its scroll pane picks up current
		// sizes.
		getModel().table.revalidate();
		super.doLayout();
	}

	/**
	 * When the toggle is selected it hides the file and options panels and shrinks the window
	 * height by the computed amount. Deselecting it adds the same amount back, using the panels'
	 * current heights.
	 */
	private void toggleDetails() {
		if (toggleDetailsButton.isSelected()) {
			filePanel.setVisible(false);
			optionsPanel.setVisible(false);
			if (extraPanel != null) {
				extraPanel.setVisible(false);
			}
			this.setSize(getWidth(),
					getHeight() - (filePanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight()));
		} else {
			filePanel.setVisible(true);
			optionsPanel.setVisible(true);
			if (extraPanel != null) {
				extraPanel.setVisible(true);
			}
			this.setSize(getWidth(),
					getHeight() + (filePanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight()));
		}
	}

	final void refresh() {
		if (updating) {
			return;
		}
		updating = true;
		String import_ID = ""; //$NON-NLS-1$
		// When both boxes are ticked, the empty ID is passed and no origin is restricted.
		// Otherwise the local origin is passed as text.
		if (keepExisting.isSelected() && keepNew.isSelected()) {
			import_ID = ""; //$NON-NLS-1$
		} else {
			import_ID = String.valueOf(getConfig().getLocalOrigin());
		}
		// Keeps at least one box ticked. Example: existing=false, new=true gives keepNew enabled =
		// false||!true = false and keepExisting enabled = true. With both ticked, both stay
		// enabled.
		keepNew.setEnabled(keepExisting.isSelected() || !keepNew.isSelected());
		keepExisting.setEnabled(!keepExisting.isSelected() || keepNew.isSelected());
		String caseInsensitiveSearch = ""; //$NON-NLS-1$
		Catalog model = getModel();
		// A filter that is enabled but empty falls to the else branch. That branch passes
		// keepNew's state as the third argument instead of the exact-match flag.
		if (filterEnabledBox.isSelected() && !filterField.getText().isEmpty()) {
			caseInsensitiveSearch = filterField.getText();
			model.applyFilter(import_ID, caseInsensitiveSearch, exactMatchRadio.isSelected());
		} else {
			model.applyFilter(import_ID, caseInsensitiveSearch, keepNew.isSelected());
		}
		// Runs after applyFilter so the visibility reflects the newly applied filter. The count
		// label is updated last.
		model.updateFilterVisibility();
		updateCountLabel();
		updating = false;
	}

	private void updateCountLabel() {
		// The counts array is indexed by FileStatus.index(). Only NEW, OUTDATED and DELETED are
		// read here.
		final int[] stateCounts = getModel().countByStatus(Catalog.exportOptions.recursive);
		final int new_ = stateCounts[FileStatus.NEW.index()];
		final int outdated = stateCounts[FileStatus.OUTDATED.index()];
		final int deleted = stateCounts[FileStatus.DELETED.index()];
		// With no new, outdated or deleted files, a single fixed message is shown and the string
		// building below is skipped.
		if (new_ + outdated + deleted == 0) {
			countLabel.setText(SwingLocalizedString.getMessage(strings[60]));
			return;
		}
		String newS = ""; //$NON-NLS-1$
		String outdatedS = ""; //$NON-NLS-1$
		String deletedS = ""; //$NON-NLS-1$
		// Each count picks a plural message when above 1 and a singular one when exactly 1. For
		// example, 2 new and 1 deleted gives "2"+plural-new followed by "1"+singular-deleted.
		if (new_ > 0) {
			newS = new_ > 1 ? new_ + SwingLocalizedString.getMessage(strings[58])
					: new_ + SwingLocalizedString.getMessage(strings[39]);
		}
		if (outdated > 0) {
			outdatedS = outdated > 1 ? outdated + SwingLocalizedString.getMessage(strings[46])
					: outdated + SwingLocalizedString.getMessage(strings[22]);
		}
		if (deleted > 0) {
			deletedS = deleted > 1 ? deleted + SwingLocalizedString.getMessage(strings[7])
					: deleted + SwingLocalizedString.getMessage(strings[0]);
		}
		String label = newS + outdatedS + deletedS;
		// Drops the final two characters of the joined text. The total is nonzero here, so at
		// least one part is non-empty.
		label = label.substring(0, label.length() - 2);
		countLabel.setText(label);
	}

	/**
	 * The state argument is passed straight to refreshAll. The toolbar button calls this with
	 * false.
	 */
	private void applySelection(boolean state) {
		getModel().refreshAll(state);
	}

	final void checkPath() {
		// Suppresses refresh for the whole check. If the directory is missing, only a warning is
		// logged and exportOptions keeps its previous values.
		updating = true;
		if (getConfig().getSubscriptionsDir().toFile().exists()) {
			loadPath();
		} else {
			Log.logs.warn(strings[57] + getConfig().getSubscriptionsDir());
		}
		updating = false;
	}

	private void loadPath() {
		Path path = getConfig().getSubscriptionsDir();
		// exportOptions is static, so these writes affect every user of Catalog, not just this
		// dialog.
		Catalog.exportOptions.path = path;
		pathField.setText(path.toString());
		pathField.setToolTipText(path.toString());
		Log.logs.info(strings[51] + getConfig().getSubscriptionsDir());
		Catalog.exportOptions.recursive = true;
		// hidden is true exactly when keepExisting is unticked, as read at the moment the path is
		// loaded.
		Catalog.exportOptions.hidden = !keepExisting.isSelected();
	}

	public void saveAndClose() {
		getModel().removeDeleted();
		dispose();
	}

	/**
	 * Logs an error-level entry and then returns the Catalog's validateAll future without waiting
	 * for it.
	 */
	public CompletableFuture<Boolean> commitChanges() {
		Log.logs.error(strings[9]);
		return context.getActions().validateAll();
	}

	@Override
	public void dispose() {
		// Unregisters before the superclass releases the window, so the context never keeps a
		// disposed dialog.
		context.removeWindow(this);
		super.dispose();
	}

	@Override
	public void dataChanged(DataEvent event) {
		// The filter is reapplied before the model is cleared. refresh is skipped if this event
		// arrives during an update.
		refresh();
		getModel().clearModel();
	}

	@Deprecated
	public void applyItems(List<FileNode> items) {
		// Runs one job per node in list order, each with the current settings. An empty list runs
		// nothing.
		for (FileNode fileNode : items) {
			FileJobRunner.runJob(this, fileNode, getConfig(), context);
		}
	}

	@Override
	public boolean matchesKey(KeyEvent arg0) {
		// Accepts every key event, whatever the key.
		return true;
	}

	public static void show(AppContext4 context) {
		// Because the dialog is modal, this call returns only after the dialog closes.
		new ImportDialog(context).setVisible(true);
	}

	private static final String[] strings;
	static {
		// Decodes the string table in two parts, each with its own key.
		String[] decoded = new String[63];
		// Next free slot in the 63-entry table. The segments from both parts together must not
		// exceed 63, or the store throws.
		int decodedIdx = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The char value is used as a count: the length of the first segment. Each later length is
		// read from the char just after the previous segment.
		char segmentLength = '\'';
		// Starts at -1 so the increment at the top of the loop lands on index 0. Later iterations
		// use that increment to step past the length char.
		int offset = -1;
		int key = 32;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
			int length = chars.length;
			int pos = 0;
			do {
				// The mask cycles through seven values by position, restarting at 0 for each
				// segment. Each char is XORed with the part key combined with that mask.
				int mask = switch (pos % 7) {
				case 0 -> 12;
				case 1 -> 37;
				case 2 -> 5;
				case 3 -> 67;
				case 4 -> 65;
				case 5 -> 103;
				default -> 100;
				};
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < length);
			// intern() lets equal decoded strings share one instance.
			decoded[decodedIdx++] = new String(chars).intern();
			// A segment of length 3 at offset 0 covers indices 0 to 2. offset becomes 3, the char
			// there gives the next length, and the next pass starts at 4.
			if ((offset += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(offset);
				continue;
			}
			// The second part ends the loop. After the first part, the state is reset with a new
			// initial length and key.
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = '*';
			offset = -1;
			key = 89;
			secondPart = true;
		}
		strings = decoded;
	}
}
