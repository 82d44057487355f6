/*
 * Runs a modeless dialog that sets up an image export through a ScanSession, then publishes it.
 * The constructor builds the panels in a fixed order, fills the fields once with
 * refreshFields(true) and shows the dialog. The run button moves through two phases. Generation
 * goes through runExport and applyResult, and publishing goes through process and finish. The
 * state field, imageResult, coordinates and selectedIndex are shared by these steps, and
 * updateControls locks the inputs while either phase is running. A picked file or a file transform
 * (acceptPath, chooseFile) changes the session directly and refreshes the fields.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import app.core.ExportType;
import app.core.Decoder;

import app.layer.PatchMode;
import app.layer.ScanSession;

import geometry.Matrix4dExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * The dialog is modeless and also acts as a key filter through accepts. The constructor builds and
 * shows it, so callers get a visible dialog back.
 */
public class PathChooser extends JDialog implements KeyFilter {
	private static final long serialVersionUID = 2980663771578329442L;

	/**
	 * Assembled at the end of the static initializer from entries of the strings table. It is
	 * added only in the chooser mode that matches strings[51].
	 */
	private static final FileNameExtensionFilter IMAGE_FILTER;

	private final JPanel contentPanel = new ContentPanel(this);
	private int panelHeight = 450;
	private int panelWidth = 400;
	private int imagePanelWidth = 800;

	/**
	 * World-space x, y, z. refreshFields writes them from the export spec, updateSaveEnabled
	 * parses them back from the text fields, and applyTransform turns them into a local
	 * translation.
	 */
	private double[] coordinates = new double[] { 0, 0, 0 };

	/**
	 * Rotation about Z, starting at π. It is shown through Geometry2.toDisplayAngle and converted
	 * for the matrix by Geometry2.toRotationAngle in applyTransform.
	 */
	double rotation = Math.PI;

	private JButton browseButton;
	private JButton folderButton;
	private JButton runButton;

	private JButton closeButton;

	private JComboBox<Path> pathCombo;
	private JPanel inputPanel;
	private JPanel outputPanel;
	JPanel optionsPanel;

	private JLabel fileLabel;
	private JLabel folderLabel;
	private JLabel valueLabel;
	JTextField pathField;
	private JTextField infoField;
	private JTextField nameField;
	private JTextField[] coordFields = new JTextField[3];
	private JTextField folderField;
	private JTextArea descriptionArea;
	private ImagePanel imagePanel;

	/**
	 * Starts as a set coded UNKNOWN and is replaced by each generation result in applyResult.
	 * loadImage stores picked pixels into it.
	 */
	@NonNull
	private ImageSet imageResult;

	/**
	 * The file last loaded through loadImage, which is passed to session.publish. It stays null
	 * when the image came only from generation.
	 */
	private File selectedFile = null;

	protected JButton browseFileButton;
	private JButton refreshButton;
	private JCheckBox autoBox;

	/**
	 * Generation progress. 0 means nothing generated yet, and 1 means a preview succeeded or a
	 * setting changed after an export. 2 means an export at the selected size succeeded. While
	 * resizing, the run button publishes only at 2.
	 */
	private int state;
	private JComboBox<String> typeCombo;

	private MouseAdapter imageMouseListener;
	/**
	 * Set once the image panel is in the content pane, so the panel is added and the minimum size
	 * widened only for the first image.
	 */
	private boolean imageAdded = false;
	private File defaultDirectory = Paths.get(strings[8]).toFile();

	private JButton extraButton;
	private JCheckBox primaryCheck;

	private ChangeNotice changeNotice;
	CursorOverlay cursorOverlay;
	/**
	 * Index into session.getChangeNotices(). It is -1 when the chosen notice is not in that list,
	 * and getSelectedChange treats that as no selection.
	 */
	private int selectedIndex;

	@NonNull
	private final ScanSession session;

	private ScanSource source;

	private final DropTarget dropTarget = new FileDropTarget(this);
	private final InputVerifier verifier = new ValidatingInputVerifier(this);

	/**
	 * Returns false while the dialog is not the active window, so keys go to other handlers. While
	 * active it takes every key. Escape also runs process(false), which either unlocks the
	 * controls while work is pending or disposes the dialog.
	 */
	@Override
	public boolean accepts(KeyEvent event) {
		if (!isActive())
			return false;

		switch (event.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			process(false);
			return true;
		}

		return true;
	}

	/**
	 * Wraps the cached values, which match the text fields only after updateSaveEnabled has parsed
	 * them.
	 */
	public Point3dExt getCoordinates() {
		return new Point3dExt(coordinates);
	}

	/**
	 * The session uses the change notice's context when one is given, and Registry2's context
	 * otherwise, and always starts at the 8K export type. Build order matters: buildOptionsPanel
	 * enables browseFileButton from buildFormatFields and creates autoBox, which buildButtons
	 * reads through updateStartButton. refreshFields needs runButton.
	 */
	public PathChooser(@Nullable Frame owner, Matrix4dExt pose,
			FileValue type, @Nullable ChangeNotice change, String title) {
		super(owner, "", false);

		this.session = ScanSession.create(
				change != null ? change.getContext() : Registry2.getInstance().getContext(),
				pose, type, ExportType._8K, title, false);

		contentPanel.setPreferredSize(new Dimension(panelWidth, panelHeight));
		contentPanel.setMinimumSize(new Dimension(panelWidth, panelHeight));
		changeNotice = change;
		// Must be set before refreshFields reads it further down.
		imageResult = ImageSet.ofCode(PublishResult.UNKNOWN);
		setMinimumSize(new Dimension(panelWidth + 10, panelHeight));
		updateTitle(type);

		getContentPane().setLayout(new BorderLayout());

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[18]);

		contentPanel.setLayout(new MigLayout("", strings[13], strings[56]));

		buildInputPanel();
		buildOutputPanel();
		buildFormatFields();

		imagePanel = new ImagePanel(null, "", strings[27], new Color(128,
				128, 128));
		imagePanel.setPreferredSize(new Dimension(imagePanelWidth, panelHeight));

		buildOptionsPanel();
		buildButtons();

		refreshFields(true);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(getParent());
		// The overridden setVisible registers the dialog with the app context before the
		// constructor returns.
		setVisible(true);
	}

	public PathChooser(Frame owner, Matrix4dExt pose,
			FileValue type, String title) {
		this(owner, pose, type, null, title);
	}

	public PathChooser(Frame owner, Matrix4dExt pose,
			ScanSource src) {
		// The source is assigned only after the delegated constructor has built and shown the
		// dialog.
		this(owner, pose, FileValue.POI, null, src.getName());
		this.source = src;
	}

	@NonNull
	private AppContext2 getAppContext() {
		return AppContext2.getInstance();
	}

	/**
	 * Picks the title key by file type. Every type other than POI and VIRTUAL shares one key.
	 */
	private void updateTitle(FileValue type) {
		String key = null;

		switch (type) {
		case POI:
			key = strings[54];
			break;
		case VIRTUAL:
			key = strings[82];
			break;
		default:
			key = strings[89];
		}

		setTitle(SwingLocalizedMessage.getLocalString(key));
	}

	private void buildInputPanel() {
		inputPanel = new JPanel();
		inputPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), SwingLocalizedMessage
						.getLocalString(strings[47]),
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		contentPanel.add(inputPanel, strings[48]);
		String itemWrap = strings[22];
		inputPanel.setLayout(new MigLayout("", strings[83], itemWrap));

		// While resizing, the label uses strings[49] directly, without a localized lookup.
		String title = session.isResizing() ? strings[49]
				: SwingLocalizedMessage.getLocalString(strings[62]);

		// Points of interest get no path row, so pathField and browseButton stay null for them;
		// later code checks both for null.
		if (getFileType() != FileValue.POI) {
			JLabel pathLabel = new JLabel(title);
			inputPanel.add(pathLabel, strings[67]);

			pathField = new JTextField();
			pathField.setToolTipText(SwingLocalizedMessage
					.getLocalString(strings[32]));
			pathField.setDropTarget(dropTarget);
			pathField.setInputVerifier(verifier);
			pathField.setFont(new Font(strings[70], Font.PLAIN, 11));
			pathField.setColumns(10);
			// Not editable by typing. Its text comes from the session path, loadImage or the drop
			// target, and the document listener reacts to each change.
			pathField.setEditable(false);
			inputPanel.add(pathField, strings[105]);

			pathField.getDocument().addDocumentListener(new PathFieldListener(this));

			browseButton = createBrowseButton();
			inputPanel.add(browseButton, strings[0]);
		}

		JLabel infoLabel = new JLabel(
				SwingLocalizedMessage.getLocalString(strings[58]));
		inputPanel.add(infoLabel, strings[25]);

		infoField = new JTextField(session.getDirectory().toString());
		infoField.setToolTipText(SwingLocalizedMessage
				.getLocalString(strings[35]));
		infoField.setEditable(false);
		infoField.setFont(new Font(strings[29], Font.PLAIN, 11));
		infoField.setColumns(10);
		inputPanel.add(infoField, strings[31]);

		JLabel nameLabel = new JLabel(
				SwingLocalizedMessage.getLocalString(strings[97]));
		inputPanel.add(nameLabel, strings[107]);

		nameField = new JTextField("");
		inputPanel.add(nameField, strings[19]);
		nameField.setInputVerifier(verifier);

		nameField.setFont(new Font(strings[29], Font.PLAIN, 11));
		nameField.setColumns(10);

		// Points of interest get only the primary check box, selected by default, and return
		// before the type combo is built, leaving typeCombo null.
		if (getFileType() == FileValue.POI) {
			primaryCheck = new JCheckBox(LocalizedMessage.format(strings[16]));
			inputPanel.add(primaryCheck, strings[63]);
			primaryCheck.setSelected(true);
			return;
		}

		JLabel typeLabel = new JLabel(strings[111]);
		inputPanel.add(typeLabel, strings[63]);

		// selectedExportType maps the combo index straight into ExportType.values(), so labels()
		// must list the types in the same order.
		typeCombo = new JComboBox<>(ExportType.labels());
		typeCombo.setToolTipText(SwingLocalizedMessage
				.getLocalString(strings[57]));
		inputPanel.add(typeCombo, strings[114]);
	}

	private void buildOutputPanel() {
		outputPanel = new JPanel();
		outputPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), SwingLocalizedMessage
						.getLocalString(strings[20]),
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));

		contentPanel.add(outputPanel, strings[87]);
		outputPanel.setLayout(new MigLayout("", strings[11], strings[30]));

		fileLabel = new JLabel(SwingLocalizedMessage
				.getLocalString(strings[14]));
		outputPanel.add(fileLabel, strings[7]);
		descriptionArea = new JTextArea();
		outputPanel.add(descriptionArea, strings[110]);

		folderLabel = new JLabel(SwingLocalizedMessage
				.getLocalString(strings[79]));
		outputPanel.add(folderLabel, strings[68]);

		folderField = new JTextField();
		outputPanel.add(folderField, strings[85]);
		folderField.setColumns(10);

		folderButton = createFolderButton();
		outputPanel.add(folderButton, strings[17]);
	}

	/**
	 * Uses the default locale's number format but forces '.' as the decimal separator, so "12.5"
	 * parses as 12.5 in any locale.
	 */
	private void buildFormatFields() {
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.getDefault());
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		format.setDecimalFormatSymbols(symbols);

		for (int i = 0; i < 3; i++)
			coordFields[i] = new JFormattedTextField(format);

		JPanel refPanel = new JPanel();
		refPanel.setLayout(new MigLayout("", strings[43], strings[91]));

		refPanel.add(new JLabel(SwingLocalizedMessage
				.getLocalString(strings[55])), strings[102]);
		refPanel.add(coordFields[0], strings[103]);

		refPanel.add(new JLabel(SwingLocalizedMessage
				.getLocalString(strings[78])), strings[42]);
		refPanel.add(coordFields[1], strings[61]);

		refPanel.add(new JLabel(SwingLocalizedMessage
				.getLocalString(strings[1])), strings[90]);
		refPanel.add(coordFields[2], strings[65]);

		refPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), SwingLocalizedMessage
						.getLocalString(strings[24]),
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));

		browseFileButton = new JButton(SwingLocalizedMessage
				.getLocalString(strings[33]));
		refPanel.add(browseFileButton, strings[44]);
		browseFileButton.addActionListener((e) -> chooseFile());

		// Replaces the border set above, so the panel ends up titled with strings[76].
		refPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), SwingLocalizedMessage
						.getLocalString(strings[76]),
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		contentPanel.add(refPanel, strings[84]);
	}

	/**
	 * Reads a pose from the first picked file and composes base, pose and the inverse of base, in
	 * that order. The result becomes the session transform. It then refreshes the fields without
	 * resetting the inputs and drops state from 2 to 1, so the next run regenerates first. Returns
	 * early when nothing was picked or the path is empty.
	 */
	private void chooseFile() {
		List<ExtensionFilter> filters = new ArrayList<>();
		filters.add(new ExtensionFilter(strings[4], strings[74]));

		FileSelection selected = FileChooserFactory
				.show(
						ChooserMode.OPEN_MULTIPLE, null, filters);
		if (selected == null || !selected.hasFiles())
			return;

		Path path = selected.getFirstFile().toPath();
		if (CollectionUtil.isEmpty(path))
			return;

		Matrix4dExt pose = CoordTransform.read(path);
		Matrix4dExt base = AppConfig.resolveTransform(null,
				Registry2.getCurrent(), true);

		Matrix4dExt inverse = CoordTransform.invert(base);

		// base->image->inverse
		Matrix4dExt result = CoordTransform.multiply(new Matrix4dExt[] { base, pose,
				inverse });

		session.setTransform(result);

		refreshFields(false);
		refreshState();
	}

	/**
	 * Controls here follow session.isResizing(). The angle label and value are enabled only when
	 * not resizing. autoBox, the extra button and browseFileButton are enabled only while
	 * resizing.
	 */
	private void buildOptionsPanel() {
		boolean resizing = session.isResizing();
		optionsPanel = new JPanel();
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, null, null), SwingLocalizedMessage
						.getLocalString(strings[40]),
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));

		contentPanel.add(optionsPanel, strings[104]);

		optionsPanel.setLayout(new MigLayout("", strings[88], strings[98]));
		String degrees = resizing ? "" : SwingLocalizedMessage
				.getLocalString(strings[28]);
		JLabel degreeLabel = new JLabel(degrees);
		degreeLabel.setEnabled(!resizing);
		optionsPanel.add(degreeLabel, strings[92]);

		valueLabel = new JLabel("");
		valueLabel.setEnabled(!resizing);
		optionsPanel.add(valueLabel, strings[72]);
		// showValue returns early for VIRTUAL and POI, leaving the label empty for those types.
		showValue(Geometry2.toDisplayAngle(rotation));

		JLabel homeLabel = new JLabel(SwingLocalizedMessage
				.getLocalString(strings[37]));
		optionsPanel.add(homeLabel, strings[10]);

		autoBox = new JCheckBox(SwingLocalizedMessage.getLocalString(strings[95]), true);
		autoBox.setToolTipText(SwingLocalizedMessage
				.getLocalString(strings[112]));
		autoBox.setEnabled(resizing);
		autoBox.addActionListener((e) -> refreshState());
		autoBox.setSelected(true);
		optionsPanel.add(autoBox, strings[52]);

		extraButton = new JButton(SwingLocalizedMessage
				.getLocalString(strings[60]));
		extraButton
				.addActionListener((a) -> readPatchSettings());

		browseFileButton.setEnabled(resizing);
		extraButton.setEnabled(resizing);
		optionsPanel.add(extraButton, strings[3]);

		autoBox.addActionListener((a) -> refreshState());

		// Filled from session.getPaths(). Each selection updates selectedIndex and rechecks
		// whether running is allowed.
		PathComboModel cmbModel = new PathComboModel(
				this, session.getPaths());
		setPathModel(cmbModel);

		pathCombo.addActionListener((a) -> {
			selectedIndex = ((JComboBox<?>) a.getSource()).getSelectedIndex();
			updateSaveEnabled();
		});

		optionsPanel.add(pathCombo, strings[2]);
	}

	/**
	 * Opens the patch settings in VIRTUAL mode for the owning window. Only a confirmed dialog
	 * resets the export state.
	 */
	private void readPatchSettings() {
		Window ancestor = SwingUtilities.getWindowAncestor(this);
		boolean success = PatchSettingsDialog.showPatchDialog(ancestor, PatchMode.VIRTUAL, false);
		if (success)
			refreshState();
	}

	/**
	 * Creates a new combo on every call. An empty model leaves nothing selected. Without a change
	 * notice the first path is selected, and selectChange then aligns selectedIndex with
	 * changeNotice's place in the session list.
	 */
	protected void setPathModel(PathComboModel mdl) {
		pathCombo = new JComboBox<>();
		pathCombo.setModel(mdl);
		pathCombo.setInputVerifier(verifier);

		if (mdl.getSize() == 0)
			return;

		if (changeNotice == null)
			pathCombo.setSelectedIndex(0);

		selectChange(changeNotice);
	}

	/**
	 * The run action depends on the resizing value captured at build time. While resizing and
	 * below state 2 it exports at the combo's type and sets state 2 on success; otherwise it
	 * publishes. Refresh makes a 2K preview that sets state 1, and close calls process(false).
	 */
	private void buildButtons() {
		boolean resizing = session.isResizing();
		JPanel panel = new JPanel();
		contentPanel.add(panel, strings[113]);

		runButton = new JButton();
		runButton.setIcon(
				ImageIcons.loadIcon(
						strings[71], strings[38],
						12));

		updateStartButton();

		runButton.addActionListener((a) -> {
			if (resizing && state < 2)
				startExport(selectedExportType(), 2);
			else
				process(true);
		});

		panel.add(runButton, strings[25]);

		closeButton = new JButton(
				LocalizedMessage.format(strings[69]));
		closeButton.setIcon(
				ImageIcons.loadIcon(
						strings[12], strings[94],
						12));
		closeButton.addActionListener((a) -> process(false));
		panel.add(closeButton, strings[107]);

		refreshButton = new JButton(
				LocalizedMessage.format(strings[6]));
		refreshButton.setToolTipText(
				LocalizedMessage.format(strings[99]));
		refreshButton.setIcon(
				ImageIcons.loadIcon(
						strings[12], strings[34],
						16));
		refreshButton.setEnabled(resizing);
		refreshButton.addActionListener((a) -> startExport(ExportType._2K, 1));
		panel.add(refreshButton);
	}

	/**
	 * Called whenever an input that affects the output changes. A finished export (2) falls back
	 * to 1, so the run button exports again before it can publish.
	 */
	private void refreshState() {
		if (state >= 2)
			state = 1;

		updateStartButton();
	}

	/**
	 * strings[9] marks the export step while resizing and not yet exported; otherwise the
	 * localized publish label is used. Every call also copies the auto box into the session.
	 */
	private void updateStartButton() {
		if (session.isResizing() && state != 2)
			runButton.setText(strings[9]);
		else
			runButton.setText(SwingLocalizedMessage.getLocalString(strings[75]));

		session.setAutomatic(autoBox.isSelected());
	}

	/**
	 * 0 means idle. 1 (generating) and 2 (publishing) disable run, refresh, auto, type and extra
	 * controls and block window closing. The close button label switches along with them.
	 */
	private void updateControls(int newState) {
		setDefaultCloseOperation(newState == 0 ? DISPOSE_ON_CLOSE
				: DO_NOTHING_ON_CLOSE);
		runButton.setEnabled(newState == 0);

		if (extraButton != null)
			extraButton.setEnabled(newState == 0);
		if (typeCombo != null)
			typeCombo.setEnabled(newState == 0);
		autoBox.setEnabled(newState == 0);
		refreshButton.setEnabled(newState == 0);

		String key = newState == 0 ? strings[81] : strings[77];
		closeButton.setText(LocalizedMessage.format(key));
	}

	private ExportType selectedExportType() {
		return ExportType
				.values()[typeCombo.getSelectedIndex()];
	}

	/**
	 * On success, completion sets this.state to the requested level (1 for preview, 2 for export).
	 * On failure the state stays, but the button text is refreshed either way. If the session has
	 * no export spec afterwards, all of this is skipped.
	 */
	private void startExport(ExportType size, int state) {
		this.session.setExportType(size);

		CompletableFuture<ImageSet> task = runExport(size);
		task.thenAcceptAsync((result) -> {
			if (session.getExportSpec() == null)
				return;
			if (result.isSuccess())
				this.state = state;
			updateStartButton();
		});
	}

	/**
	 * Locks the controls. applyResult unlocks them and stores the result once session.generate
	 * completes.
	 */
	private CompletableFuture<ImageSet> runExport(ExportType pot) {
		updateControls(1);
		return session.generate().thenApplyAsync(this::applyResult);
	}

	/**
	 * Unlocks the controls, stores the new image set and refreshes the fields without resetting
	 * the name or type, then passes the result on to startExport.
	 */
	private ImageSet applyResult(ImageSet result) {
		updateControls(0);
		imageResult = result;
		refreshFields(false);
		return result;
	}

	/**
	 * With tx true (constructor only) it renames through applyName, copies the session name into
	 * the name field and sets up the type combo. While resizing it also shows the output path
	 * built from the directory, name and default extension. Every call then maps the export spec's
	 * origin to world coordinates, shows a successful image, may adopt a nearby change notice and
	 * rewrites the coordinate fields.
	 */
	private void refreshFields(boolean tx) {
		boolean resizing = session.isResizing();
		boolean poi = getFileType() == FileValue.POI;
		String name = session.getName();

		if (tx) {
			applyName(false, name);
			Path path = session.getDirectory().resolve(
					name + ExportSpec.DEFAULT_FORMAT.getExtension());
			nameField.setText(name);
			if (this.typeCombo != null) {
				if (resizing) {
					this.typeCombo.setSelectedItem(this.session.getExportType().getLabel());
					// Added only on the tx call, so type changes reset the export state through a
					// single listener.
					this.typeCombo.addActionListener((q) -> refreshState());
				} else {
					this.typeCombo.setSelectedIndex(0);
					this.typeCombo.setEnabled(false);
				}
			}

			if (this.pathField != null)
				this.pathField.setText(resizing ? path.toString() : "");
		}

		if (this.browseButton != null)
			this.browseButton.setEnabled(!resizing);

		ExportSpec info = this.session.getExportSpec();
		if (info != null) {
			Point3dExt local = new Point3dExt();
			// Transforming the origin gives the translation of the export transform in local
			// space.
			info.getTransform().transform(local);

			Point3dExt world = AppConfig.toWorld(local, (AppConfig) null, (ReferenceFrame) null);

			// The values are rounded through float, so 0.1 is stored and shown as
			// 0.10000000149011612.
			this.coordinates[0] = (float) world.x;
			this.coordinates[1] = (float) world.y;
			this.coordinates[2] = (float) world.z;
			BufferedImage result = this.imageResult.isSuccess() ? this.imageResult
					.getRgb() : null;
			// clear=false drops the cursor overlay and the mouse listener, so a generated image
			// shows without click placement.
			if (result != null)
				loadImage(result, null, false);

			findChange(local);
		}

		for (byte i = 0; i < 3; i++) {
			this.coordFields[i]
					.setText(Double.toString(this.coordinates[i]));
			this.coordFields[i].setInputVerifier(this.verifier);
			// Coordinates are editable only when not resizing and not a point of interest.
			this.coordFields[i]
					.setEnabled(!resizing && !poi);
		}

		updateSaveEnabled();
		pack();
	}

	/**
	 * Prefers the session's own notice, otherwise the notice nearest to localPos. It is adopted
	 * and its path selected only when no notice was set before; only then does the method return
	 * true.
	 */
	public boolean findChange(Point3dExt localPos) {
		ChangeNotice found = session.getChangeNotice();
		if (found == null)
			found = ScanLookup.findNearest(localPos);

		if (changeNotice == null && found != null) {
			this.changeNotice = found;
			pathCombo.setSelectedItem(this.changeNotice.getPath(false));
			return true;
		}

		return false;
	}

	/**
	 * Keeps the current width and uses the layout's minimum height plus 35, e.g. a 450 minimum
	 * gives 485. The resize is deferred to the event thread.
	 */
	final void resizeToContent() {
		Dimension ref = contentPanel.getLayout().minimumLayoutSize(
				contentPanel);
		ref.width = getSize().width;
		ref.height += 35;

		SwingUtilities.invokeLater(() -> setSize(ref));
	}

	/**
	 * Parses the coordinate fields in order and stops at the first empty one, leaving later values
	 * unchanged and keeping run disabled. Every call also pushes the typed name into the session.
	 */
	final void updateSaveEnabled() {
		boolean enabled = true;
		for (byte i = 0; i < 3; i++) {
			String text = coordFields[i].getText();
			if (text.isEmpty()) {
				enabled = false;
				break;
			}

			Number num = ColorParser.parse(text);
			coordinates[i] = num.doubleValue();
		}

		String name = nameField.getText();
		// Without a path field (points of interest), strings[59] is checked instead.
		Path path = Paths.get(pathField != null ? pathField
				.getText() : strings[59]);

		session.setName(name);

		boolean hasType = getFileType() == FileValue.VIRTUAL
				|| getFileType() == FileValue.POI;
		// Running needs a name, a path text and a combo entry that CollectionUtil.isEmpty does not
		// reject. Types other than VIRTUAL and POI also need angle text.
		if (name.isEmpty()
				|| !hasType && valueLabel.getText().isEmpty()
				|| path.toString().isEmpty()
				|| CollectionUtil.isEmpty((Path) pathCombo.getSelectedItem()))
			enabled = false;

		runButton.setEnabled(enabled);
	}

	private JButton createBrowseButton() {
		JButton button = new JButton(strings[64]);
		button.setToolTipText(SwingLocalizedMessage.getLocalString(strings[100]));
		button.addActionListener((e) -> chooseFileOrDir(e, SwingLocalizedMessage
				.getLocalString(strings[36]),
				defaultDirectory, strings[5]));
		return button;
	}

	private JButton createFolderButton() {
		JButton button = new JButton(strings[108]);
		button.setToolTipText(SwingLocalizedMessage.getLocalString(strings[53]));
		button.addActionListener((e) -> chooseFileOrDir(e, SwingLocalizedMessage
				.getLocalString(strings[101]),
				defaultDirectory, strings[93]));
		return button;
	}

	/**
	 * Shows a files-only chooser starting at defaultDirectory. Mode strings[5] loads the file
	 * through acceptPath, and mode strings[39] writes its absolute path into folderField. After
	 * approval, defaultDirectory becomes the selected file. Returns false only when acceptPath
	 * rejects, including nothing on cancel.
	 */
	private boolean chooseFileOrDir(ActionEvent e, String title, File defaultDirectory,
			String mode) {
		FileChooserDialog2 fileChooser = new FileChooserDialog2(defaultDirectory);
		fileChooser.setDialogTitle(title);
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		if (mode.equals(strings[51]))
			fileChooser.addChoosableFileFilter(IMAGE_FILTER);

		fileChooser.setAcceptAllFileFilterUsed(true);

		int result = fileChooser.showDialog(this,
				SwingLocalizedMessage.getLocalString(strings[26]));
		if (result == JFileChooser.APPROVE_OPTION) {
			File selectedFile = fileChooser.getSelectedFile();

			if (mode.equals(strings[5])) {
				boolean accepted = acceptPath(selectedFile.toPath());
				if (!accepted)
					return false;
			} else if (mode.equals(strings[39])) {
				String folder = selectedFile.getAbsolutePath();
				folderField.setText(folder);
			}

			this.defaultDirectory = selectedFile;
		}

		return true;
	}

	/**
	 * Registers with AppContext2 on show and unregisters on hide before calling JDialog, keeping
	 * registration in step with visibility.
	 */
	@Override
	public void setVisible(boolean visible) {
		AppContext2 container = getAppContext();

		if (visible) {
			container.register(this);
		} else {
			container.unregister(this);
		}

		super.setVisible(visible);
	}

	/**
	 * Decodes the whole image and sets the file type by width. At or above Settings2.getLimit() it
	 * becomes UHD if the context supports that; otherwise the user is told and the file is
	 * rejected. Narrower images become PANO. loadImage then places the image with a fresh cursor.
	 */
	private boolean acceptPath(Path selectedFile) {
		if (CollectionUtil.isEmpty(selectedFile))
			return false;

		Decoder loader = Decoder.open(selectedFile);
		BufferedImage result = loader.read();

		if (result.getWidth() >= Settings2.getLimit()) {
			if (!getAppContext().supportsUhd()) {
				JOptionPane.showMessageDialog(this,
						strings[66],
						strings[50],
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			session.setFileType(FileValue.UHD);
		} else {
			session.setFileType(FileValue.PANO);
		}

		return loadImage(result, selectedFile, true);
	}

	FileValue getFileType() {
		return session.getFileType();
	}

	/**
	 * Returns false for a null image, or for one that ScanSession.isSupported rejects (after a
	 * message). The pixels are stored in imageResult before that check.
	 */
	private boolean loadImage(@Nullable BufferedImage source, @Nullable Path selectedFile,
			boolean clear) {
		if (source == null)
			return false;

		if (selectedFile != null)
			this.selectedFile = selectedFile.toFile();

		imageResult.withRgb(source);

		if (!ScanSession.isSupported(source)) {
			JOptionPane.showMessageDialog(this,
					strings[80],
					strings[45],
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		if (!imageAdded) {
			// First image only: the panel is sized 800 wide by the dialog height, and the minimum
			// size grows to 800 + 400 = 1200 by 450.
			imagePanel.setSize(imagePanelWidth, getHeight());
			setMinimumSize(new Dimension(imagePanelWidth + panelWidth,
					panelHeight));

			getContentPane().add(imagePanel, strings[21]);
			imageAdded = true;
		}

		imagePanel.setImage(ImageUtil.toPreview(source));

		if (clear) {
			if (cursorOverlay != null)
				imagePanel.clearLayers();

			cursorOverlay = new CursorOverlay(source);
			// The cursor starts at the image centre, e.g. (2000, 1000) for a 4000 x 2000 image.
			cursorOverlay.setAnchor(new Point3(source.getWidth() / 2,
					source.getHeight() / 2));
			imagePanel.setLayer(0, cursorOverlay, true);

			// The old listener is removed before a new one replaces it, so clicks are not handled
			// twice.
			if (imageMouseListener != null)
				imagePanel.removeMouseListener(imageMouseListener);

			imageMouseListener = new ImageMouseListener(this, source);
		} else {
			cursorOverlay = null;
			imagePanel.clearLayers();
			imageMouseListener = null;
		}

		// With clear false this passes null, which AWT's addMouseListener ignores.
		imagePanel.addMouseListener(imageMouseListener);

		// When not resizing, the fields follow the picked file. The name becomes the base name
		// ("hall.jpg" gives "hall"), and the path field gets the full path. The type combo takes
		// the index one below the ordinal from ResizeSpec.forHeight, e.g. ordinal 3 selects index
		// 2.
		if (!session.isResizing()) {
			String name = FilenameUtils
					.getBaseName(selectedFile.getFileName().toString());
			nameField.setText(name);

			int idx = ResizeSpec.forHeight(
					imageResult.getRgb().getHeight()).ordinal() - 1;
			typeCombo.setSelectedIndex(idx);

			pathField.setText(selectedFile.toString());
		}

		updateSaveEnabled();
		setLocationRelativeTo(getParent());
		revalidate();
		pack();

		return true;
	}

	/**
	 * Formats with exactly two fraction digits in the default locale, e.g. 90 shows as 90.00 in
	 * English, followed by strings[15].
	 */
	private void showValue(double increment) {
		if (getFileType() == FileValue.VIRTUAL || getFileType() == FileValue.POI)
			return;

		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
		format.setDecimalSeparatorAlwaysShown(true);

		String num = format.format(increment);

		if (valueLabel != null)
			valueLabel.setText(num
					+ strings[15]);
	}

	/**
	 * Without save: if the session has pending work, only the controls are unlocked and the dialog
	 * stays open; otherwise the image listener is removed and the dialog disposed. With save it
	 * publishes the image, file and selected notice with a new logger and locks the controls in
	 * state 2. It copies description, folder and, when not resizing, the transform into the
	 * session. finish runs when the task completes, or at once when publish returns null.
	 */
	private CompletableFuture<Void> process(boolean save) {
		boolean running = session.getPendingCount() != 0;
		if (!save) {
			if (running)
				updateControls(0);
			else {
				if (imagePanel != null && imageMouseListener != null)
					imagePanel.removeMouseListener(imageMouseListener);
				dispose();
			}

			return CompletableFuture.completedFuture(null);
		}

		DataSource2 listener = LoggerFactory
				.createLogger(strings[109]);

		ChangeNotice change = getSelectedChange();

		CompletableFuture task = session
				.publish(
						imageResult, selectedFile,
						change, save, listener);

		updateControls(2);
		applyTransform();

		if (task == null) {
			finish(listener);
			return task;
		}

		task.thenRunAsync(() -> {
			finish(listener);
		});

		return task;
	}

	/**
	 * The transform is the Z rotation passed through TransformUtil.sandwichMatrix4d, with the
	 * typed world coordinates converted to local space as its translation. Skipped while resizing,
	 * where the transform comes from chooseFile or the session.
	 */
	private void applyTransform() {
		String description = descriptionArea.getText();
		String folder = folderField.getText();

		session.setDescription(description).setFolder(folder);

		if (session.isResizing())
			return;

		Matrix4dExt rot = CoordTransform.identity();
		rot.rotZ(Geometry2.toRotationAngle(rotation));

		Matrix4dExt result = TransformUtil.sandwichMatrix4d(rot);
		Point3dExt coord = getCoordinates();

		Point3dExt position = AppConfig.toLocal(coord, (ReferenceFrame) null, (AppConfig) null);

		result.setTranslation(new Vector3dExt(position));
		session.setTransform(result);
	}

	/**
	 * indexOf gives -1 for a null or unlisted notice, and setSelectedIndex(-1) clears the combo.
	 */
	protected void selectChange(ChangeNotice src) {
		List<ChangeNotice> list = session.getChangeNotices();
		this.selectedIndex = list.indexOf(src);
		pathCombo.setSelectedIndex(selectedIndex);
	}

	/**
	 * Returns null for -1 or for an index past the end, e.g. after the list shrank.
	 */
	protected ChangeNotice getSelectedChange() {
		List<ChangeNotice> list = session.getChangeNotices();
		if (selectedIndex >= list.size() || selectedIndex == -1)
			return null;

		return list.get(selectedIndex);
	}

	/**
	 * Always unlocks the controls and deactivates the logger. Only a SUCCESS publish result
	 * disposes the dialog and completes the source, so after a failure the dialog stays open for
	 * another try.
	 */
	private void finish(@NonNull DataSource2 listener) {
		boolean success = session.getPublishResult() == PublishResult.SUCCESS;
		updateControls(0);
		listener.setActive(false);

		if (!success)
			return;

		if (imagePanel != null && imageMouseListener != null)
			imagePanel.removeMouseListener(imageMouseListener);
		dispose();

		// the primary check box only exists for points of interest
		finishSource(source, primaryCheck != null && primaryCheck.isSelected());
	}

	/**
	 * Does nothing for a null source. With primary set and a context present the source becomes
	 * primary; otherwise it is updated with (false, true). Always returns true.
	 */
	private static boolean finishSource(ScanSource source, boolean primary) {
		if (source == null)
			return true;

		AppContext2 context = AppContext2.getInstance();
		if (primary && context != null)
			context.makePrimary(source);
		else
			source.update(false, true);

		return true;
	}

	/**
	 * Returns true when the session accepts the name; otherwise shows strings[23] and returns
	 * false.
	 */
	private boolean applyName(boolean resampled, String name) {
		if (session.rename(resampled, name))
			return true;

		JOptionPane.showMessageDialog(null, strings[23]);
		return false;
	}

	/**
	 * Filled by the static block below. Labels, layout constraints and message keys are looked up
	 * in it by index.
	 */
	private static final String[] strings;
	static {
		// Builds 115 entries from two encoded blocks. Each entry is a segment of delim chars; char
		// i is XORed with the block key mod and a constant chosen by i % 7, then interned. The
		// char right after a segment gives the next segment's length. When the first block runs
		// out, decoding restarts on the second block with key 13 and first length 36, and stops
		// after it.
		String[] table = new String[115];
		int count = 0;

		String encoded = "";
		int len = encoded.length();
		int delim = 8;
		int mod = 19;
		boolean firstBlock = true;
		int pos = -1;

		while (true) {
			pos++;
			String segment = encoded.substring(pos, pos + delim);
			char[] dst = segment.toCharArray();

			int i = 0;
			do {
				if (i % 7 == 0) {
					dst[i] = (char) (dst[i] ^ mod ^ 51);
				} else if (i % 7 == 1) {
					dst[i] = (char) (dst[i] ^ mod ^ 33);
				} else if (i % 7 == 2) {
					dst[i] = (char) (dst[i] ^ mod ^ 92);
				} else if (i % 7 == 3) {
					dst[i] = (char) (dst[i] ^ mod ^ 102);
				} else if (i % 7 == 4) {
					dst[i] = (char) (dst[i] ^ mod ^ 46);
				} else if (i % 7 == 5) {
					dst[i] = (char) (dst[i] ^ mod ^ 4);
				} else {
					dst[i] = (char) (dst[i] ^ mod ^ 99);
				}
				i++;
			} while (i < dst.length);

			table[count++] = new String(dst).intern();

			// pos now points past the segment. The char there is a length, not data, and the
			// pre-increment at the top of the loop skips it.
			if ((pos += delim) < len) {
				delim = encoded.charAt(pos);
				continue;
			}

			if (!firstBlock)
				break;

			// the second block is decoded with another key
			encoded = "";
			len = encoded.length();
			delim = 36;
			mod = 13;
			firstBlock = false;
			pos = -1;
		}

		strings = table;
		// Reads entries from the decoded table, so it must come after the loop.
		IMAGE_FILTER = new FileNameExtensionFilter(table[46],
				table[73], table[41], table[86],
				table[96], table[106]);
	}
}
