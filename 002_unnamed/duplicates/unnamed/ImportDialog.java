/*
 * Builds a modal Swing dialog that lists the entries of a shared table model. Its file, filter and
 * include/exclude controls all feed applyFilter, which pushes the current choices into the model,
 * refreshes which rows are visible and rewrites the new/outdated/deleted summary. The `updating`
 * flag stops those listeners from re-entering applyFilter while a pass is already running.
 * refreshPath writes the settings path into the static EntryTable2.project state, and
 * updateSummary reads that state, so the constructor runs refreshPath before updateSummary and
 * applyFilter. The dialog passes itself to controller.a on creation and to controller.b in
 * dispose.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Iterator;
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

/**
 * Acts as a payload listener that re-filters on each event, and as a key filter that lets every
 * key through.
 */
public class ImportDialog extends JDialog implements PayloadListener, KeyFilter {

	private static final long serialVersionUID = 2627537664082565699L;

	/**
	 * Required, never null: the constructor rejects null, and every table-model and settings
	 * lookup goes through it.
	 */
	@NonNull
	public final AppContext3 controller;

	/**
	 * Re-entrancy guard shared by applyFilter and refreshPath; while it is true, applyFilter
	 * returns at once without touching the model.
	 */
	boolean updating = false;

	private JPanel filePanel;
	private JPanel optionsPanel;
	private JPanel extraPanel;
	private JTextField pathField;
	private JLabel iconLabel;
	private JCheckBox excludeBox;
	private JCheckBox includeBox;
	private JCheckBox filterCheckBox;
	private JLabel summaryLabel;
	private JTextField filterField;
	private JRadioButton modeRadio;
	private JRadioButton altModeRadio;
	private JToggleButton collapseButton;

	public ImportDialog(@NonNull AppContext3 context) {
		// The true argument makes the dialog modal, owned by the window the context supplies.
		super(context.y(), LocalizedMessage.format(strings[53]), true);
		
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.controller = Objects.requireNonNull(context);
		// Registration is paired with controller.b(this) in dispose, so every dialog that is built
		// must be disposed to balance it.
		controller.a(this);

		addWindowListener(new NoOpCloseListener(this));	
		
		this.addComponentListener(new ImportDialogComponentListener(this));
		
		// Any exception during widget setup is logged rather than thrown, so the dialog can still
		// be positioned and shown partly built.
		try {
			this.addWindowListener(new ConfirmCloseListener(this));
			KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// Escape goes through confirm, so deleted entries are purged exactly as on a normal
			// confirm.
			this.getRootPane().registerKeyboardAction(e -> confirm(), escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			this.setSize(883, 486);
			
			JPanel topPanel = new JPanel();
			ButtonGroup filterRadioGroup = new ButtonGroup();
			
			getContentPane().setLayout(new MigLayout(strings[32], strings[50], strings[43]));
			topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(topPanel, strings[22]);
			topPanel.setLayout(new MigLayout(strings[44], strings[43], strings[7]));
			
			filePanel = new JPanel();
			topPanel.add(filePanel, strings[16]);
			filePanel.setLayout(new MigLayout("", strings[6], strings[11]));
			
			iconLabel = new JLabel("");
			iconLabel.setIcon(ImageIcons.loadIcon(strings[24], strings[17], 12));
			filePanel.add(iconLabel, strings[31]);
			
			pathField = new JTextField();
			// The path is display-only; it changes only through refreshPath and showPath, from the
			// settings.
			pathField.setEnabled(false);
			pathField.setEditable(false);
			filePanel.add(pathField, strings[33]);
			
			JButton btnLoad = new JButton("");
			btnLoad.addActionListener(e -> controller.bv().i().a(1).A());

			btnLoad.setIcon(ImageIcons.loadIcon(strings[60], strings[42], 12));
			filePanel.add(btnLoad, strings[48]);
			
			optionsPanel = new JPanel();
			topPanel.add(optionsPanel, strings[38]);
			optionsPanel.setLayout(new MigLayout(strings[44], strings[25], strings[54]));
			
			JPanel filterPanel = new JPanel();
			filterPanel.setLayout(new MigLayout(strings[5], strings[45], strings[8]));
			filterPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			
			optionsPanel.add(filterPanel, strings[19]);
			
			filterCheckBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[58]));
			filterCheckBox.setToolTipText(LocalizedMessage.format(strings[26]));
			filterPanel.add(filterCheckBox, strings[35]);
			// Toggling the filter enables or disables the text field and both mode radios
			// together, then refilters at once.
			filterCheckBox.addActionListener(e -> {
				filterField.setEnabled(filterCheckBox.isSelected());
				modeRadio.setEnabled(filterCheckBox.isSelected());
				altModeRadio.setEnabled(filterCheckBox.isSelected());
				applyFilter();
			});
			
			filterField = new JTextField();
			filterField.setHorizontalAlignment(SwingConstants.LEFT);
			filterField.setEnabled(false);

			// Text edits reach the filter through this listener rather than an action listener, so
			// each keystroke can trigger filtering.
			filterField.getDocument().addDocumentListener(new DocumentChangeListener2(this));
			
			modeRadio = new JRadioButton(LocalizedMessage.format(strings[20]));
			modeRadio.setToolTipText(LocalizedMessage.format(strings[40])); 
			// The two radios share a ButtonGroup, so exactly one is selected; modeRadio starts
			// selected, and its state is what applyFilter passes when a filter text is active.
			modeRadio.setSelected(true);
			modeRadio.addActionListener(e -> applyFilter());
			filterRadioGroup.add(modeRadio);
			filterPanel.add(modeRadio, strings[0]);
			
			altModeRadio = new JRadioButton(SwingLocalizedMessage.getLocalString(strings[52]));
			altModeRadio.setToolTipText(LocalizedMessage.format(strings[29]));
			altModeRadio.addActionListener(e -> applyFilter());
			filterRadioGroup.add(altModeRadio);
			filterPanel.add(altModeRadio, strings[15]);
			filterPanel.add(filterField, strings[47]);
			
			excludeBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[2]));
			excludeBox.setToolTipText(LocalizedMessage.format(strings[34]));
			optionsPanel.add(excludeBox, strings[55]);
			excludeBox.addActionListener(e -> applyFilter());
			excludeBox.setSelected(false);
			
			includeBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[23]));
			includeBox.setToolTipText(LocalizedMessage.format(strings[18]));
			optionsPanel.add(includeBox, strings[9]);
			includeBox.addActionListener(e -> applyFilter());
			// Starting with include checked and exclude unchecked means applyFilter disables
			// includeBox on the first pass, since it is the only checked box.
			includeBox.setSelected(true);	
			
			JPanel bottomPanel = new JPanel();
			bottomPanel.setBounds(0, 115, 584, 326);
			topPanel.add(bottomPanel, strings[10]);
			bottomPanel.setLayout(new MigLayout(strings[44], strings[43], strings[28]));
			
			JPanel tableTopPanel = new JPanel();
			tableTopPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			bottomPanel.add(tableTopPanel, strings[39]);
			tableTopPanel.setLayout(new MigLayout(strings[44], strings[56], strings[43]));
			
			JButton CheckAllBtn = new JButton("");
			CheckAllBtn.setIcon(ImageIcons.loadIcon(strings[60], strings[3], 16));
			// Passes false to refreshAll for every row of the model.
			CheckAllBtn.addActionListener(ev -> setAll(false));
			CheckAllBtn.setToolTipText(strings[49]);
			tableTopPanel.add(CheckAllBtn, strings[59]);
			
			summaryLabel = new JLabel(SwingLocalizedMessage.getLocalString(strings[62]));
			tableTopPanel.add(summaryLabel, strings[27]);
			
			JScrollPane scrollPane = new JScrollPane();
			bottomPanel.add(scrollPane, strings[59]);
			// The table belongs to the shared model, so the column hiding and widths below affect
			// that model's table.
			EntryTable2 model = this.getTableModel();
			JTable table = model.table;

			scrollPane.setViewportView(table);
			
			/* set all columns visibility */
			model.hideColumn(Columns.idColumn.getIndex());
			model.hideColumn(Columns.chargeColumn.getIndex());
			model.hideColumn(Columns.projectNameColumn.getIndex());
			model.hideColumn(Columns.projectIdColumn.getIndex());
			model.hideColumn(Columns.originUserColumn.getIndex());
			model.hideColumn(Columns.importedIdColumn.getIndex());
			model.hideColumn(Columns.filteredColumn.getIndex());
			model.hideColumn(Columns.ignoredColumn.getIndex());
			
			// Capped at 25 pixels, so the selection column stays a narrow checkbox column.
			table.getColumnModel().getColumn(Columns.selectionColumn.getIndex()).setMaxWidth(25);
			
			table.getColumnModel().getColumn(Columns.stateColumn.getIndex()).setPreferredWidth(90);
			table.getColumnModel().getColumn(Columns.fileNameColumn.getIndex()).setPreferredWidth(130);
			table.getColumnModel().getColumn(Columns.nameColumn.getIndex()).setPreferredWidth(130);
			table.getColumnModel().getColumn(Columns.originColumn.getIndex()).setPreferredWidth(100);
			table.getColumnModel().getColumn(Columns.dateColumn.getIndex()).setPreferredWidth(120);
			
			// Lets users sort by clicking headers; filtering itself stays in the model's
			// applyFilter.
			table.setAutoCreateRowSorter(true);
			
			JPanel hidePanel = new JPanel();
			bottomPanel.add(hidePanel, strings[57]);
			hidePanel.setLayout(new MigLayout(strings[44], strings[46], strings[43]));
			
			collapseButton = new JToggleButton("");
			collapseButton.setIcon(ImageIcons.loadIcon(strings[60], strings[36], 16));
			collapseButton.setSelectedIcon(ImageIcons.loadIcon(strings[60], strings[30], 16));
			collapseButton.setFocusPainted(false);
			collapseButton.addActionListener(e -> toggleDetails());
			hidePanel.add(collapseButton, strings[59]);
			
			// initiating remaining items
			filterField.setEnabled(filterCheckBox.isSelected());
			modeRadio.setEnabled(filterCheckBox.isSelected());
			altModeRadio.setEnabled(filterCheckBox.isSelected());
			
			// Order matters: refreshPath sets project.loaded, which updateSummary passes to
			// getStateCounts, and applyFilter ends by calling updateSummary again.
			refreshPath();
			updateSummary();
			applyFilter();
			
		} catch(Exception e) {
			Log.logger.error(Log.describe(e));
		}

		this.setLocationRelativeTo(context.y());
	}

	public AppEnvironment getSettings() {
		return controller.bv().a();
	}
	
	public final EntryTable2 getTableModel() {
		return controller.bi();
	}

	@Override
	public void doLayout() {
		getTableModel().table.revalidate();
		super.doLayout();
	}

	private void toggleDetails() {
		// In test mode a collapse does not return early; it falls through and shows the panels
		// again.
		boolean mode = EntryTable2.isTestMode();
		
		boolean collapsed = collapseButton.isSelected(); 

		if (collapsed) {
			filePanel.setVisible(false);
			optionsPanel.setVisible(false);
			if (extraPanel != null) extraPanel.setVisible(false);
			
			// The dialog shrinks by these panel heights so the table keeps its size; the expand
			// branch adds the same sum back.
			int offset = filePanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight();
			this.setSize(this.getWidth(), this.getHeight() - offset);
			if (!mode) return;
		}

		filePanel.setVisible(true);
		optionsPanel.setVisible(true);
		if (extraPanel != null) extraPanel.setVisible(true);
		
		int offset = filePanel.getHeight() + optionsPanel.getHeight() + optionsPanel.getHeight();
		this.setSize(this.getWidth(), this.getHeight() + offset);
	}

	final void applyFilter() {
		boolean test = EntryTable2.isTestMode();
		
		if(updating) return;

		updating = true;
		
		String fp = "";
		
		// The settings value goes into the filter only when the two boxes are not both checked;
		// with both checked it stays empty.
		if (!excludeBox.isSelected() || !includeBox.isSelected()) { //not set both
			fp = getSettings().R();
		}

		// Keeps at least one box checked by disabling the only checked one. With exclude off and
		// include on, include is disabled and exclude enabled; with exclude on and include off,
		// include is enabled and exclude disabled; with both on, both are enabled.
		includeBox.setEnabled(excludeBox.isSelected() || !includeBox.isSelected());
		excludeBox.setEnabled(!excludeBox.isSelected() || includeBox.isSelected());
		
		EntryTable2 model = getTableModel();
		
		String sp = "";
		// Filter text counts only when the filter box is checked and the text is non-empty; then
		// the third argument is the mode radio, otherwise the include box.
		if (filterCheckBox.isSelected() && !filterField.getText().isEmpty()) {
			sp = filterField.getText();
			model.applyFilter(fp, sp, modeRadio.isSelected());
			// In test mode a second pass follows with the include flag, overwriting the mode-based
			// call.
			if(test) model.applyFilter(fp, sp, includeBox.isSelected());
			
		} else {
			model.applyFilter(fp, sp, includeBox.isSelected());
		}
		
		model.updateVisibility();
		updateSummary();
		// Reset only on the normal path; an exception thrown above would leave the flag set and
		// block later filtering.
		updating = false;
	}

	private void updateSummary() {
		boolean normal = EntryTable2.isNormalMode();
		// The state counts are indexed by each EntryState's code.
		int[] s = this.getTableModel().getStateCounts(EntryTable2.project.loaded);
		
		// When there are no new, outdated or deleted entries, a fixed localized text is shown
		// instead of counts.
		if (s[EntryState.NEW.getCode()] + s[EntryState.OUTDATED.getCode()] + s[EntryState.DELETED.getCode()] == 0) {
			summaryLabel.setText(SwingLocalizedMessage.getLocalString(strings[21]));
			if(normal) return;
		}

		String ns = "";
		String os = "";
		String ds = "";
		
		// Each non-zero count is followed by a plural suffix when above one and a singular suffix
		// when exactly one. For example, 3 new and 1 deleted gives "3" plus the plural new suffix
		// and "1" plus the singular deleted suffix.
		if (s[EntryState.NEW.getCode()] > 0)
			ns = s[EntryState.NEW.getCode()] > 1 
			? s[EntryState.NEW.getCode()] + SwingLocalizedMessage.getLocalString(strings[1]) 
			: s[EntryState.NEW.getCode()] + SwingLocalizedMessage.getLocalString(strings[51]);
		if (s[EntryState.OUTDATED.getCode()] > 0)
			os = s[EntryState.OUTDATED.getCode()] > 1 
			? s[EntryState.OUTDATED.getCode()] + SwingLocalizedMessage.getLocalString(strings[4])
			: s[EntryState.OUTDATED.getCode()] + SwingLocalizedMessage.getLocalString(strings[12]);
		if (s[EntryState.DELETED.getCode()] > 0)
			ds = s[EntryState.DELETED.getCode()] > 1 
			? s[EntryState.DELETED.getCode()] + SwingLocalizedMessage.getLocalString(strings[37]) 
			: s[EntryState.DELETED.getCode()] + SwingLocalizedMessage.getLocalString(strings[14]);
		 
		String sl = ns + os + ds;
		// Drops the last two characters of the joined text, which come from the final suffix.
		summaryLabel.setText(sl.substring(0, sl.length() - 2));
	}

	private void setAll(boolean state) {
		getTableModel().refreshAll(state);
	}

	final void refreshPath() {
		boolean test = EntryTable2.isTestMode();

		// Raised so that listeners fired during the path update cannot start a filter pass.
		updating = true;
		
		if (this.getSettings().ah().toFile().exists()) {
			showPath();
			// Outside test mode, an existing path ends the method here; in test mode the warning
			// below is logged even after the path is shown.
			if(!test) {
				updating = false;
				return;
			}
		}

		Log.logger.warn(strings[41] + this.getSettings().ah());
		updating = false;
	}
	
	private void showPath() {
		Path p = this.getSettings().ah();
		// Stores the path in static project state, which other dialogs and the model see as well.
		EntryTable2.project.path = p;
		
		pathField.setText(p.toString());
		pathField.setToolTipText(p.toString());
		
		Log.logger.info(strings[61] + this.getSettings().ah());
		
		EntryTable2.project.loaded = true;
		// negated is the inverse of the exclude box at the moment the path is shown; later toggles
		// do not update it here.
		EntryTable2.project.negated = !excludeBox.isSelected();
	}
	
	public void confirm() {
		// Deleted entries are purged before the window closes, so reopening the dialog no longer
		// shows them.
		getTableModel().removeDeletedEntries();
		dispose();
	}

	public CompletableFuture<Boolean> startImport() {
		Log.logger.error(strings[13]);
		// Uses the same model that getTableModel returns; the future completes with the result of
		// updating all entries.
		return controller.bi().updateAllEntries();
	}
	
	@Override
	public void dispose() {
		// Unregisters before Swing releases the window, matching the registration in the
		// constructor.
		controller.b(this);
		super.dispose();
	}

	@Override
	public void onPayload(EventPayload p) {
		// Refilters first and then clears the selection, so no selection survives on rows the new
		// filter hides.
		applyFilter();
		getTableModel().clearSelection();
	}

	@Deprecated
	public void importItems(List<Analysis2> items) {
		boolean normal = EntryTable2.isNormalMode();
		
		// Each item goes to DocumentExporter.exportDocument with this dialog, the settings and the
		// controller. Outside normal mode the first item is exported before the loop, and the loop
		// then handles the rest.
		Iterator<Analysis2> iterator = items.iterator();
		if (!normal) {
			DocumentExporter.exportDocument(this, iterator.next(), getSettings(), controller);
		}
		while (iterator.hasNext()) {
			DocumentExporter.exportDocument(this, iterator.next(), getSettings(), controller);
		}
	}

	@Override
	public boolean accepts(KeyEvent e) {
		return true;
	}
	
	public static void show(AppContext3 controller) {
		ImportDialog dialog = new ImportDialog(controller);
		// The dialog is modal, so this call blocks until the dialog is closed.
		dialog.setVisible(true);
	}

	/**
	 * Holds the labels, tooltips, layout constraints, icon names and log prefixes used by index
	 * throughout the class.
	 */
	private static final String[] strings;

	// decodes the obfuscated string table
	static {
		// Fills a 63-slot table from two blobs in turn. Each piece is XORed per character and
		// interned.
		String[] decoded = new String[63];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char chunkLength = '\u0014';
		int offset = -1;
		int key = 72;
		boolean firstBlob = true;
		while (true) {
			offset++;
			char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 51;
						break;
					case 2:
						mask = 85;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 44;
						break;
				}
				// Each character is XORed with the key combined with one of seven masks, chosen by
				// its position modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < blobLength) {
				// The character that follows each piece gives the length of the next piece.
				chunkLength = blob.charAt(offset);
				continue;
			}
			if (!firstBlob) {
				break;
			}
			// After the first blob the loop switches to the second, with its own key and starting
			// length, and stops when that one is used up.
			firstBlob = false;
			blob = "";
			blobLength = blob.length();
			chunkLength = '8';
			offset = -1;
			key = 22;
		}
		strings = decoded;
	}
}
