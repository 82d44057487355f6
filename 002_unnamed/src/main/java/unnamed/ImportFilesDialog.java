/*
 * Implements a Swing dialog for picking one or more files through the inherited file chooser,
 * showing their paths with unit, format and option controls, and turning each path into a
 * DocumentSession queued on a BatchTaskRunner for background import. Control runs from open or
 * showDialog into display, which runs the chooser and, on acceptance, rebuilds the layout and
 * fills the controls in refreshSelection. The import button calls startImport, which builds one
 * entry per path, disposes the dialog and runs the worker; the worker's completion callback
 * onFinished hides the progress dialog and reports through showSummary. Paths travel between
 * methods as one pathField string, joined and split on STRINGS[33]. The last chosen file and
 * filter are static, so they carry over to later dialogs.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Matrix4dExt;
import geometry.Vector3dExt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Registers itself as a key filter with the app context in the constructor and removes itself in
 * dispose; while registered, accepts returns true for every key event.
 */
public class ImportFilesDialog extends FileChooserDialog implements KeyFilter {

	private static final long serialVersionUID = 1L;

	/** The format a single file is offered: none, the user defines its axes (a null format leaves them as they are). */
	public static final FileFormat USER_DEFINED_TYPE;

	/**
	 * Static switch shared by all dialogs: it sets whether the keep-original box starts enabled
	 * and whether OBJ entries get marked in applyTypeHandling.
	 */
	private static boolean allowAutoImport = true;
	private static FileEntry sharedRegistry = null;

	private JButton importButton, cancelButton;
	private JTextField pathField;
	private JLabel countLabel;
	private JComboBox<UnitSystem> unitComboBox;
	private JComboBox<FileFormat> formatComboBox;
	private JCheckBox keepOriginalBox, alwaysSelectedBox, detectTypeBox, includeSubfoldersBox;
	/**
	 * Its initial and refreshed state comes from RuleManager's enabled flag, and startImport
	 * writes the checked state back to that flag.
	 */
	@Nullable2
	private JCheckBox caseSensitiveBox;

	/**
	 * Null until the first buildUnitPanel call; the non-null value stops later buildLayout calls
	 * from adding a second unit panel.
	 */
	private JPanel unitPanel = null;
	/**
	 * Created once and then emptied and refilled on every buildOptionsPanel call.
	 */
	private JPanel optionsPanel = null;

	private AppEnvironment importSettings;
	private AppContext3 appContext;

	ActionListener escapeListener = event -> dispose();
	/**
	 * Both vectors start at zero and change only when the user confirms the settings dialog opened
	 * by openSettingsDialog.
	 */
	private Vector3dExt translation;
	private Vector3dExt scale;

	/**
	 * Shared by all dialogs: acceptFile stores the chosen file here and display passes it through
	 * FileChooserDialog.resolveFile before the chooser opens.
	 */
	@Nullable2
	protected static File lastDirectory = null;

	@Nullable2
	protected static ExtensionFilter selectedFilter = null;

	/**
	 * Rebuilt by each startImport; applyTypeHandling adds only RVM entries, and showSummary
	 * reports on this list alone.
	 */
	private List<DocumentSession> importedFiles;

	/**
	 * Null until startImport creates it; onFinished and the progress handler rely on it being set.
	 */
	@Nullable2
	public FlagHolder progressDialog = null;

	@Nullable2
	BatchTaskRunner importWorker = null;

	private static final boolean DEBUG_MODE = false;
	private static final boolean ENABLED_MODE = true;

	/**
	 * Holds the 77 strings built in the static block; each use picks a fixed index for a message
	 * key, layout constraint, icon name or separator.
	 */
	private static final String[] STRINGS;

	static {

		// The string table is stored XOR-encoded in length-prefixed chunks, spread over two data blocks.
		final String[] strings = new String[77];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk's length is given here; every later chunk's length is read from the
		// character that comes before that chunk.
		char chunkLength = '\u001c';
		int key = 15;
		boolean secondPass = false;
		int pos = -1;

		while (true) {

			// Steps past the length character; starting pos at -1 makes the first chunk begin at
			// index 0.
			pos++;
			final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			int index = 0;
			do {

				final int mask;
				// The mask cycles through seven values by position in the chunk and is XORed with
				// the current block's key, so the same position in two blocks uses different
				// values.
				switch (index % 7) {
				case 0:
					mask = 55;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 114;
					break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;

			} while (index < chars.length);

			strings[count++] = new String(chars).intern();

			// Leaves pos on the length character of the next chunk, or at or past the end of the
			// block.
			pos += chunkLength;
			if (pos < dataLength) {

				chunkLength = data.charAt(pos);
				continue;
			}

			// Ends after the second block; after the first block, the loop switches to the second
			// one with its own first chunk length and key.
			if (secondPass)
				break;

			secondPass = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\b';
			key = 64;
			pos = -1;
		}

		STRINGS = strings;
		USER_DEFINED_TYPE = null;
	}

	/**
	 * Builds the dialog and calls showDialog(true, true), which clears the path field and opens
	 * the chooser at once.
	 */
	public static void open(final CommandFrame frame, final AppContext3 appContext,
			final AppEnvironment importSettings) {

		new ImportFilesDialog(frame, appContext, importSettings).showDialog(true, true);
	}

	/**
	 * Sets the fields before buildLayout and registers the key filter last; Escape anywhere in the
	 * focused window disposes the dialog.
	 */
	public ImportFilesDialog(final Window parent, final AppContext3 appContext, final AppEnvironment importSettings) {

		super(parent, appContext);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(true);

		final Toolkit tk = Toolkit.getDefaultToolkit();
		setIconImage(tk.getImage(ResourceLocator.resolveResource(STRINGS[72])));
		setTitle(SwingLocalizedMessage.getLocalString(STRINGS[8]));

		this.importSettings = importSettings;
		this.appContext = appContext;
		this.translation = new Vector3dExt(0.0, 0.0, 0.0);
		this.scale = new Vector3dExt(0.0, 0.0, 0.0);

		final KeyStroke closeAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeListener, closeAccelerator, JComponent.WHEN_IN_FOCUSED_WINDOW);

		getContentPane().setLayout(new MigLayout(STRINGS[17], STRINGS[12], STRINGS[75]));

		// buildLayout runs again in display after each accepted chooser run; the builders' null
		// checks keep the file, unit and button panels from being added twice.
		buildLayout();
		this.appContext.addKeyFilter(this);
	}

	/**
	 * Called from the constructor and from display; only the options panel is rebuilt on a repeat
	 * call, and pack then resizes the window to fit the current content.
	 */
	public void buildLayout() {

		buildFilePanel();
		buildUnitPanel();
		buildOptionsPanel();
		buildButtons();
		this.pack();
	}

	/**
	 * Maps each selected file's extension to at most one FileType by comparing it with every enum
	 * value; files matching none add nothing, and an empty selection gives an empty set.
	 */
	protected Set<FileType> detectTypes() {

		final Set<FileType> result = new HashSet<>();

		for (File f : getSelectedFiles()) {

			for (FileType t : FileType.values()) {

				if (t == FileType.forExtension(new ExtensionKey(f)))
					result.add(t);
			}
		}

		return result;
	}

	private void buildFilePanel() {

		if (countLabel != null)
			return;

		final JPanel innerPanel = new JPanel();
		innerPanel.setBorder(null);
		getContentPane().add(innerPanel, STRINGS[0]);
		innerPanel.setLayout(new MigLayout("", STRINGS[1], STRINGS[11]));

		countLabel = new JLabel();
		innerPanel.add(countLabel, STRINGS[58]);

		pathField = new JTextField();
		pathField.addKeyListener(new PathFieldKeyListener(this));

		innerPanel.add(pathField, STRINGS[2]);
		pathField.setEditable(false);

		final JButton browseButton = new JButton();
		// Reopens the chooser with this dialog as parent, so choosing new files refreshes the
		// controls in place.
		browseButton.addActionListener(event -> display(this, false));

		browseButton.setIcon(ImageIcons.loadIcon(STRINGS[60], STRINGS[18], 16));
		browseButton.setMaximumSize(new Dimension(30, 30));

		browseButton.setFocusPainted(false);
		innerPanel.add(browseButton, STRINGS[66]);
		innerPanel.revalidate();
	}

	private void buildUnitPanel() {

		if (unitPanel != null)
			return;

		unitPanel = new JPanel();

		getContentPane().add(unitPanel, STRINGS[19]);
		unitPanel.setLayout(new MigLayout("", STRINGS[39], STRINGS[38]));

		final JLabel measureUnitLabel = new JLabel(SwingLocalizedMessage.getLocalString(STRINGS[23]));
		unitPanel.add(measureUnitLabel, STRINGS[20]);

		unitComboBox = new JComboBox<>();
		unitComboBox.setModel(new DefaultComboBoxModel<>(UnitSystem.values()));
		unitComboBox.setSelectedItem(UnitSystem.METRE);
		unitPanel.add(this.unitComboBox, STRINGS[68]);

		final JLabel formatTypeLabel = new JLabel(LocalizedMessage.format(STRINGS[65], new Object[0]));
		unitPanel.add(formatTypeLabel, STRINGS[55]);
		formatTypeLabel.setToolTipText(LocalizedMessage.format(STRINGS[51], new Object[0]));

		// A null argument makes the first call create a bare combo with no model; refreshSelection
		// later fills it.
		this.updateFormatCombo(null);
		unitPanel.add(formatComboBox, STRINGS[64]);
	}

	/**
	 * TRUE offers only USER_DEFINED_TYPE and selects it; FALSE or null passes an empty array and
	 * selects the registry default format. For example, a multi-file selection leads
	 * refreshSelection to pass false, so the combo is refilled from filterFormats of an empty
	 * array and the default format is selected.
	 */
	private void updateFormatCombo(final Boolean isSingleFile) {

		FileFormat allowedItems[] = new FileFormat[] { USER_DEFINED_TYPE };

		if (!Boolean.TRUE.equals(isSingleFile))
			allowedItems = new FileFormat[] {};

		if (formatComboBox == null)
			formatComboBox = (isSingleFile == null) ? new JComboBox<>() : createFormatCombo(allowedItems);

		else
			fillFormatCombo(formatComboBox, allowedItems);

		formatComboBox.setSelectedItem(
				allowedItems.length == 0 ? Registry2.getInstance().getDefaultFormat() : allowedItems[0]);
	}

	/**
	 * True only when the selection's detected types are exactly the one given type; for two files
	 * both mapping to that type the set has one element and the result is true.
	 */
	protected boolean isOnlyType(final FileType type) {

		final Set<FileType> detected = detectTypes();
		if (detected.size() != 1 || !detected.contains(type)) {

			return false;
		}

		return true;
	}

	/**
	 * Seeds a modal UnitConversionDialog with the current translation, scale, format and unit; on
	 * cancel nothing changes, otherwise all four values are copied back from the dialog.
	 */
	private void openSettingsDialog() {

		final JFrame parent = AppContext5.getInstance().getMainFrame();

		final Material3 registry = Registry2.getCurrent();

		final UnitConversionDialog dialog = new UnitConversionDialog(parent, null, registry, DialogMode.IMPORT);
		dialog.setCoordinateFields(this.translation);
		dialog.setStartFields(this.scale);

		dialog.setOriginItem((FileFormat) this.formatComboBox.getSelectedItem());

		dialog.setFromUnit((UnitSystem) this.unitComboBox.getSelectedItem());
		dialog.setVisible(true);

		if (dialog.getState() == JOptionPane.CANCEL_OPTION) {

			return;
		}

		this.translation = dialog.readCoordinateFields();
		this.scale = dialog.readStartFields();
		this.formatComboBox.setSelectedItem(dialog.getOriginItem());
		this.unitComboBox.setSelectedItem(dialog.getFromUnit());
	}

	public Vector3dExt getTranslation() {

		return this.translation;
	}

	public Vector3dExt getScale() {

		return this.scale;
	}

	public static JComboBox<FileFormat> createEmptyFormatCombo() {

		return createFormatCombo(new FileFormat[] {});
	}

	public static JComboBox<FileFormat> createFormatCombo(final FileFormat[] allowedItems) {

		final JComboBox<FileFormat> result = new JComboBox<>();

		fillFormatCombo(result, allowedItems);
		return result;
	}

	/**
	 * A null argument returns every format from Registry2.getFormats(true); otherwise only the
	 * allowed items that are also in that list, via CollectionUtil.intersect.
	 */
	public static FileFormat[] filterFormats(final FileFormat[] allowedItems) {

		final FileFormat[] all = Registry2.getFormats(true);

		if (allowedItems == null)
			return all;

		return CollectionUtil.intersect(allowedItems, all);
	}

	/**
	 * Replaces both the renderer and the model, so any previous items and selection in the combo
	 * are discarded.
	 */
	public static void fillFormatCombo(final JComboBox<FileFormat> formatCombo, final FileFormat[] allowedItems) {

		formatCombo.setRenderer(new ItemRenderer());
		formatCombo.setModel(new DefaultComboBoxModel<>(filterFormats(allowedItems)));
	}

	/**
	 * Each call creates new checkboxes and re-adds the panel, so earlier checkbox states are lost;
	 * keep-original and detect-type start checked, and the include-subfolders box starts
	 * unchecked.
	 */
	private void buildOptionsPanel() {

		if (optionsPanel == null) {

			optionsPanel = new JPanel();
		}

		else {

			optionsPanel.removeAll();
		}

		getContentPane().add(this.optionsPanel, STRINGS[37]);

		optionsPanel.setLayout(new MigLayout(STRINGS[21], STRINGS[50], ""));

		includeSubfoldersBox = new JCheckBox(SwingLocalizedMessage.getLocalString(STRINGS[9]));
		optionsPanel.add(this.includeSubfoldersBox);

		alwaysSelectedBox = new JCheckBox(SwingLocalizedMessage.getLocalString(STRINGS[62]));
		alwaysSelectedBox.setSelected(true);
		// Always shown checked and disabled; nothing in this class reads it.
		alwaysSelectedBox.setEnabled(false);
		optionsPanel.add(alwaysSelectedBox);

		keepOriginalBox = new JCheckBox(SwingLocalizedMessage.getLocalString(STRINGS[5]));
		optionsPanel.add(keepOriginalBox);
		keepOriginalBox.setSelected(true);
		keepOriginalBox.setEnabled(allowAutoImport);

		detectTypeBox = new JCheckBox(SwingLocalizedMessage.getLocalString(STRINGS[63]));
		detectTypeBox.setSelected(true);
		optionsPanel.add(detectTypeBox);

		caseSensitiveBox = new JCheckBox((Icon) null, RuleManager.getInstance().isEnabled());
		caseSensitiveBox.setText(LocalizedMessage.format(STRINGS[45], new Object[0]));
		caseSensitiveBox.setToolTipText(LocalizedMessage.format(STRINGS[28], new Object[0]));
		optionsPanel.add(this.caseSensitiveBox);
	}

	/**
	 * Runs its body once; the cancelButton null check stops repeat builds.
	 */
	private void buildButtons() {

		if (cancelButton != null)
			return;

		final JPanel innerPanel = new JPanel();
		innerPanel.setBorder(null);

		getContentPane().add(innerPanel, STRINGS[54]);
		innerPanel.setLayout(new MigLayout("", STRINGS[3], STRINGS[10]));

		cancelButton = new JButton(SwingLocalizedMessage.getLocalString(STRINGS[7]));
		cancelButton.setIcon(ImageIcons.loadIcon(STRINGS[30], STRINGS[25], 12));

		innerPanel.add(cancelButton, STRINGS[61]);
		cancelButton.addActionListener(event -> dispose());
		cancelButton.setActionCommand(STRINGS[73]);

		importButton = new JButton(SwingLocalizedMessage.getLocalString(STRINGS[16]));
		importButton.setIcon(ImageIcons.loadIcon(STRINGS[14], STRINGS[48], 16));

		innerPanel.add(importButton, STRINGS[26]);
		importButton.addActionListener(event -> startImport());
		importButton.setActionCommand(STRINGS[46]);

		// Makes Enter trigger startImport.
		getRootPane().setDefaultButton(importButton);
	}

	/**
	 * Tests only the first path of the separator-joined text. For "p1<sep>p2" only p1 must exist;
	 * an empty field splits into one empty string, whose File does not exist, so the button is
	 * disabled.
	 */
	final void updateImportButton() {

		String text = pathField.getText().trim();
		final String[] parts = pathField.getText().trim().split(Pattern.quote(STRINGS[33]));

		if (parts != null && parts.length > 0)
			text = parts[0];

		final File testFile = new File(text);
		final boolean canImport = testFile.exists();
		importButton.setEnabled(canImport);
	}

	/**
	 * clear empties the path field; open runs the chooser relative to the parent window.
	 */
	public void showDialog(final boolean open, final boolean clear) {

		if (clear)
			pathField.setText("");

		if (open)
			display(getParent(), true);
	}

	/**
	 * A false result from the inherited showDialog disposes this dialog without showing it;
	 * otherwise the controls are rebuilt from the new selection and the dialog is centred on the
	 * active parent.
	 */
	private void display(final Component parent, final boolean reset) {

		final AppConfig config = AppContext4.getInstance().getConfig();
		final JFrame frame = appContext.getWindowManager().getFrame();
		frame.setCursor(Cursor.getDefaultCursor());

		final Component activeParent = (parent == null) ? frame : parent;

		ImportFilesDialog.lastDirectory = FileChooserDialog.resolveFile(ImportFilesDialog.lastDirectory,
				config, App.getInstance().getProjector());

		if (!showDialog()) {

			dispose();
			return;
		}

		buildLayout();
		refreshSelection();

		setLocationRelativeTo(activeParent);
		setVisible(true);
	}

	/**
	 * The flags start true and are overwritten by each file whose extension finds a GroupFilter,
	 * so the last such file decides the subfolder, keep-original and unit-panel states. singleFile
	 * instead stays false once any grouped file fails matchesFile.
	 */
	public void refreshSelection() {

		includeSubfoldersBox.setEnabled(false);
		detectTypeBox.setEnabled(false);
		keepOriginalBox.setEnabled(false);

		final StringBuilder pathBuilder = new StringBuilder();

		boolean unitPanelEnabled = true;
		boolean includeOriginal = true;
		boolean autoDetectEnabled = true;
		boolean keepEnabled = true;
		boolean singleFile = true;

		for (final File f : getSelectedFiles()) {

			final ExtensionKey key = new ExtensionKey(f);

			final Object group = FilterKind.GROUP.find(key);

			if (group instanceof GroupFilter) {

				final GroupFilter fileGroup = (GroupFilter) group;
				includeOriginal = fileGroup.isChildAllowed();

				if (singleFile)
					singleFile = fileGroup.matchesFile(f);

				unitPanelEnabled = fileGroup.isSelectable();
				keepEnabled = fileGroup.allowsChildren();
			}

			pathBuilder.append(f.getPath());
			// A separator follows every path, the last one too; String.split drops the trailing
			// empty part, so later splits still give one element per file.
			pathBuilder.append(STRINGS[33]);
		}

		includeSubfoldersBox.setEnabled(includeOriginal);

		keepOriginalBox.setVisible(keepEnabled);
		keepOriginalBox.setEnabled(keepEnabled);

		detectTypeBox.setEnabled(autoDetectEnabled);
		pathField.setText(pathBuilder.toString());

		updateFormatCombo(singleFile);

		final int selectedCount = getSelectedFiles().size();

		// The count picks the singular or plural message key; the import button text is a format
		// string that receives the count.
		countLabel.setText(SwingLocalizedMessage.getLocalString(selectedCount == 1 ? STRINGS[34] : STRINGS[57]));

		importButton.setText(String.format(
				SwingLocalizedMessage.getLocalString(selectedCount == 1 ? STRINGS[49] : STRINGS[13]), selectedCount));

		boolean autoDetect = true;

		// Auto-detect stays enabled only if every selected file is unrecognized; one recognized
		// file disables it, and an empty selection leaves it enabled.
		for (final File f : getSelectedFiles()) {

			if (!DocumentSession.isUnrecognized(f)) {

				autoDetect = false;
				break;
			}
		}

		detectTypeBox.setEnabled(autoDetect);
		detectTypeBox.setSelected(true);

		// Enables or disables the unit panel and all its children together.
		ComponentUtil.setEnabledDeep(unitPanel, unitPanelEnabled);

		if (caseSensitiveBox != null)
			caseSensitiveBox.setSelected(RuleManager.getInstance().isEnabled());

		importButton.requestFocus();
		importButton.setEnabled(true);
	}

	/**
	 * Counts container-extension paths whose archive has a prefixed entry; a path that throws
	 * IOException is logged and not counted. For example, two containers where one fails to open
	 * give 1 and a true result.
	 */
	private boolean countImportable() {

		final String paths = pathField.getText().trim();
		final String[] parts = paths.split(Pattern.quote(STRINGS[33]));

		int count = 0;

		for (String path : parts) {

			path = path.trim();

			final ExtensionKey ext = new ExtensionKey(path);

			if (ExtensionKey.CONTAINER.equals(ext)) {

				try {

					if (ZipUtil.hasPrefixedEntry(path))
						count++;

				} catch (IOException e) {

					Log.logger.error(STRINGS[47] + path + STRINGS[24] + e.getMessage());
				}
			}
		}

		return count > 0;
	}

	/**
	 * Completion callback handed to BatchTaskRunner in startImport; it needs progressDialog to
	 * have been set there.
	 */
	public void onFinished() {

		progressDialog.setVisible(false);

		Log.logger.info(STRINGS[69]);
		showSummary();
	}

	/**
	 * Order matters: the worker and its reporter exist before the entry loop because
	 * createImportEntry writes to getProgress(). The dialog is disposed, which unregisters it,
	 * before the worker runs.
	 */
	@SuppressWarnings("unchecked")
	private void startImport() {

		RuleManager.getInstance().setEnabled(caseSensitiveBox.isSelected());

		appContext.register((Object) this);

		Thread.yield();
		importButton.setEnabled(false);
		cancelButton.setEnabled(false);

		// Deferred to the event queue so the label changes after the current event finishes.
		SwingUtilities.invokeLater(() -> {

			importButton.setText(STRINGS[44]);

		});

		Thread.yield();
		final String[] fileParts = pathField.getText().trim().split(Pattern.quote(STRINGS[33]));

		final AppConfig cfg = Registry2.getConfig();

		final ActionRunner stack = cfg.getActionRunner();

		final Analysis2 importedFileLayers = stack.getAnalysis(ElementType3.ImportedFiles);
		final Analysis2 autoImportedLayers = stack.getAutoImportAnalysis();

		importedFiles = new ArrayList<>();

		final int selectionCount = fileParts.length;

		progressDialog = new FlagHolder(this, Dialog.ModalityType.APPLICATION_MODAL,
				LocalizedMessage.format(STRINGS[53], selectionCount), true, true, STRINGS[22]);

		// Converts a 0–100 percentage to the 0–1 fraction the progress dialog uses; for example 50
		// becomes 0.5. Calls after progressDialog is cleared are ignored.
		final BiConsumer<Float, String> dataHandler = (p, s) -> {

			if (progressDialog == null)
				return;

			progressDialog.setProgress(p / 100.0f);
			progressDialog.getLabel().setText(s);
		};

		importWorker = new BatchTaskRunner(null, progressDialog, dataHandler, this::onFinished);

		final DataSource2 progressSource = (DataSource2) ElementFactory.buildElement(STRINGS[41], STRINGS[31], 0.0f);

		importWorker.attachReporter(progressSource);

		final List<DocumentSession> documents = importWorker.getItems();

		// An unchecked detect-type box puts entries on the auto-import analysis layer; a checked
		// one uses the imported-files layer.
		final boolean selectableProperties = !detectTypeBox.isSelected();
		Layer2 autoLayer;

		if (selectableProperties)
			autoLayer = autoImportedLayers.getLayer();

		else
			autoLayer = importedFileLayers.getLayer();

		final Layer2 baseLayer = autoLayer;

		for (String fileName : fileParts) {

			fileName = fileName.trim();
			final DocumentSession entry = createImportEntry(cfg, importedFiles, selectableProperties, baseLayer,
					fileName);

			documents.add(entry);
		}

		dispose();

		if (!importedFiles.isEmpty() || !documents.isEmpty()) {

			if (!(importWorker.getItems().isEmpty())) {

				// The progress dialog is application-modal, so showing it blocks this event until
				// onFinished hides it.
				progressSource.setMessage(LocalizedMessage.format(STRINGS[76], importWorker.getItems().size()));

				importWorker.execute();
				progressDialog.setVisible(true);
			}

			return;
		}

		Log.logger.error(STRINGS[6]);
	}

	/**
	 * Drawing and wrapping follow the detect-type box, pending follows the keep-original box, and
	 * the transform combines the chosen unit factor and format. It reads the worker's progress
	 * reporter, so it must run after startImport has created importWorker.
	 */
	public DocumentSession createImportEntry(final AppConfig config, final List<DocumentSession> importedFiles,
			final boolean selectableProperties, final Layer2 baseLayer, final String path) {

		final String title = new File(path).getName();

		final DocumentSession entry = new DocumentSession(appContext, new File(path));

		entry.setDrawing(!selectableProperties);
		entry.setLoaded(false);
		entry.setSettingFlags(false, false, false);

		entry.setBusy(false);
		entry.setScrollable(true);
		entry.setHighlighting(true);

		entry.setWrapping(!selectableProperties);
		entry.setModified(true);
		entry.setSelection(baseLayer);

		entry.setSuspended(false);
		entry.setLocked(false);
		entry.setPending(keepOriginalBox.isSelected());

		final GroupEntry group = (GroupEntry) entry.getFormat();
		getProgress().setDetail(STRINGS[43] + group.getName());

		final FileType type = FileType.forExtension(new ExtensionKey(entry.getFile()));
		// Type-specific handling runs only when the extension maps to a FileType that belongs to
		// the entry's format group.
		if (type != null && type.isFormatOf(group)) {

			applyTypeHandling(importedFiles, title, entry, type);
		}

		final double fileScale = getSelectedUnit();

		final FileFormat targetFormat = (FileFormat) this.formatComboBox.getSelectedItem();

		final Matrix4dExt transform = FileExporter.buildResult(group, entry.getFile().toPath(), targetFormat,
				fileScale, config);

		// The flip is applied when the Y-up test equals the include-subfolders box state: a Y-up
		// format with the box checked is flipped, one with it unchecked is not, and a non-Y-up
		// format is flipped only when the box is unchecked.
		if (isYUp(group) == this.includeSubfoldersBox.isSelected())
			entry.setListener(
					CoordTransform.combine(new Matrix4dExt[] { transform, TransformUtil.flipMatrix4d }));

		else
			entry.setListener(transform);

		return entry;
	}

	/** Whether files of the format have the Y axis up: one of its extensions is that of a Y-up file format. */
	private static boolean isYUp(final FileEntry format) {

		// Returns at the first extension matched by a Y-up format; a format with no extensions
		// gives false.
		for (final ExtensionKey extension : format.getExtensions()) {

			for (final FileFormat fileFormat : FileFormat.values()) {

				if (fileFormat.isYUp() && fileFormat.matches(extension))
					return true;
			}
		}

		return false;
	}

	/**
	 * Null before startImport creates the worker.
	 */
	@Nullable2
	public DataSource2 getProgress() {

		return (importWorker == null) ? null : importWorker.getReporter();
	}

	/**
	 * MSZ entries get a case check, OBJ entries are marked with Boolean.TRUE only when
	 * keep-original is checked and auto-import is allowed, and RVM entries get a result handler
	 * and join importedFiles for the summary.
	 */
	private void applyTypeHandling(final List<DocumentSession> importedFiles, final String title,
			final DocumentSession entry, final FileType group) {

		switch (group) {

		case MSZ:
			checkCaseSensitivity(entry);
			break;

		case OBJ:

			if (!keepOriginalBox.isSelected() || !allowAutoImport)
				break;

			entry.setUserData(Boolean.TRUE);

			break;

		case RVM:
			bindResultHandler(title, entry);
			importedFiles.add(entry);
			break;

		default:
			break;
		}
	}

	/**
	 * Without a recorded style the lower-cased file name always equals the file name ignoring
	 * case, so smoothing is false; a recorded name such as "a.msz" against file "B.msz" sets it
	 * true.
	 */
	private void checkCaseSensitivity(final DocumentSession entry) {

		final String originalName = entry.getFile().getName();
		final Style2 recordedName = Style2.lookup(entry.getFile().toPath(), ElementType3.ImportedFiles);

		final String testValue = recordedName != null ? recordedName.getName() : originalName.toLowerCase();
		final boolean smoothing = !testValue.equalsIgnoreCase(originalName);

		entry.setSmoothing(smoothing);
	}

	private void bindResultHandler(final String title, final DocumentSession entry) {

		// When run, it counts elements that are both Beam and Result3, logs the count, and shows
		// the document info in a text view centred on screen. The one-element array lets the
		// lambda change the count.
		final Consumer<Analysis2> resultHandler = result -> {

			final int[] resultCount = new int[1];
			resultCount[0] = 0;

			result.forEachItem(element -> {

				if (element instanceof Beam) {

					if (element instanceof Result3) {

						resultCount[0]++;
					}
				}

			});

			Log.logger.debug(String.format(STRINGS[56], resultCount[0], title, resultCount));

			final String format = String.format(STRINGS[36], STRINGS[15], STRINGS[32]);

			final TextViewDialog textView = new TextViewDialog(this, STRINGS[42], format,
					entry.getDocumentInfo().dump());

			textView.setVisible(true);

			final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			final Dimension dSize = textView.getSize();
			// Centres on the screen; for example, a 1920-pixel-wide screen and a 600-pixel dialog
			// give x = 960 - 300 = 660.
			final int xLoc = (screenSize.width / 2) - (dSize.width / 2);
			final int yLoc = (screenSize.height / 2) - (dSize.height / 2);

			textView.setLocation(xLoc, yLoc);

		};
	}

	/**
	 * Does nothing when no entries were collected. Otherwise it sums each entry's height and width
	 * into the duplicate and free counts and joins per-entry details into one text; any error
	 * value switches to the error details key. Two entries of heights 1 and 2 give a duplicate
	 * count of 3.
	 */
	@SuppressWarnings("unchecked")
	private void showSummary() {

		final int fileCount = importedFiles.size();

		if (fileCount <= 0)
			return;

		String errorMessage = "";

		int duplicateCount = 0;
		int freeCount = 0;
		int errorCount = 0;

		for (final DocumentSession entry : importedFiles) {

			duplicateCount += entry.getHeight();
			freeCount += entry.getWidth();

			errorMessage += "\n";
			errorMessage += SwingLocalizedMessage.getLocalString(STRINGS[29]);
			errorMessage += entry.getFile().getAbsolutePath() + STRINGS[27];
			errorMessage += entry.getDocumentInfo().dump() + STRINGS[35];

			errorMessage += STRINGS[70];

			final List<?> errors = entry.getDocumentInfo().getValues(Level2.ERROR.getLevelName());

			if (!CollectionUtil.isEmpty(errors)) {

				errorCount += errors.size();
			}
		}

		final LocalizedMessage mainMessage = (fileCount == 1)
				? new LocalizedMessage(STRINGS[52], importedFiles.get(0).getFile().getName())
				: new LocalizedMessage(STRINGS[4]);

		final String detailsID = (errorCount > 0) ? STRINGS[40] : STRINGS[59];

		final LocalizedMessage detailsMessage = new LocalizedMessage(detailsID, fileCount, mainMessage,
				duplicateCount, freeCount, errorCount);

		final LocalizedMessage detailsTitle = new LocalizedMessage(STRINGS[74]);

		appContext.showReport(this, detailsTitle, detailsMessage, errorMessage);
	}

	/**
	 * The factor of the selected unit, used as the file scale when building each entry's
	 * transform.
	 */
	private double getSelectedUnit() {

		return ((UnitSystem) this.unitComboBox.getSelectedItem()).getFactor();
	}

	/**
	 * Undoes the constructor's key filter and startImport's registration; Escape, Cancel, a
	 * rejected chooser and startImport all end here.
	 */
	@Override
	public void dispose() {

		appContext.unregister((Object) this);
		appContext.removeKeyFilter(this);
		super.dispose();
	}

	@Override
	public boolean accepts(final KeyEvent event) {

		return true;
	}

	/**
	 * True as soon as one selected file matches; an empty selection gives false.
	 */
	protected boolean anyMatches(@NonNull final FileExtension extension) {

		for (final File f : getSelectedFiles()) {

			if (extension.matches(f))
				return true;
		}

		return false;
	}

	@Override
	public List<ExtensionFilter> getExtensionFilters() {

		return FilterKind.GROUP.getExtensionFilters(false, false);
	}

	@Override
	public DialogMode getFileMode() {

		return DialogMode.OPEN_MULTIPLE;
	}

	@Override
	public File getInitialFile() {

		return lastDirectory;
	}

	/**
	 * Accepts every file and stores it so the next chooser opens from it.
	 */
	@Override
	public boolean acceptFile(final File result) {

		lastDirectory = result;
		return true;
	}

	@Override
	public ExtensionFilter getDefaultFilter() {

		return selectedFilter;
	}

	/**
	 * Accepts every filter and stores it as the default for later dialogs.
	 */
	@Override
	protected boolean acceptFilter(final ExtensionFilter result) {

		selectedFilter = result;
		return true;
	}

	@Override
	protected LocalizedString getHelpAction() {

		return new LocalizedString(STRINGS[71]);
	}
}
