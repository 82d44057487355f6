/*
 * A modal Swing dialog where the user picks a project folder, enters a name and chooses a default
 * or custom target folder, then records that choice in an EntryStore entry. The constructor builds
 * the header, location, mode and button panels in that order, sets initialized, and runs
 * updateModeSelection and applyLanguage, which ends in refreshState. Most listeners lead into
 * refreshState or updatePathOptions, and both do nothing until initialized is true.
 * currentProject, customPath and the radio selection together decide the target path through
 * projectManager.resolvePath. Because the constructor calls setVisible(true) on a modal dialog, it
 * returns only after the dialog is hidden, and callers then read confirmed, getCurrentProject and
 * getFolderName.
 */
package unnamed;

import annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

public class ProjectCreateDialog extends JDialog implements PayloadListener {

	/**
	 * Filled from table entries 45 and 81 at the end of the static block; the rest of the class
	 * indexes STRINGS[45] and STRINGS[81] directly instead of reading these constants.
	 */
	private static final String ICON_FOLDER;
	private static final String FONT_NAME;
	private static final long serialVersionUID = 1L;
	private final AppEnvironment projectManager;
	private final EntryStore projectStore;
	/**
	 * Holds the project passed to the constructor in read-only mode; otherwise it stays null until
	 * a location containing a project is loaded. The cancel button resets it to null, and the
	 * target-path methods read it.
	 */
	private ProjectFolder currentProject = null;
	/**
	 * Written in sanitized form by validateName and as trimmed field text by createProject; the
	 * cancel button resets it to an empty string.
	 */
	private String folderName = "";
	private String locationText = "";
	/**
	 * Set by browseCustomPath or restored from an existing entry in loadProject; while it is null
	 * or empty, getCustomBasePath falls back to projectManager.
	 */
	private String customPath;

	/**
	 * Becomes true only in createProject, after the entry has been updated; cancel sets it to
	 * false, and Escape only hides the dialog, leaving it false.
	 */
	public boolean confirmed = false;

	/**
	 * A fresh random value for each dialog instance, returned by getSessionId.
	 */
	private UUID sessionId = null;
	/**
	 * Stays false while the constructor builds components, so that listeners fired during building
	 * return before they touch fields not yet created; loadProject clears it briefly while it
	 * reorders the combo.
	 */
	private boolean initialized = false;

	private final JPanel contentPanel = new JPanel();
	private JButton okButton;
	private JButton cancelButton;
	private JComboBox<ComicBookInfo> locationCombo;
	private JTextField nameField;
	private JTextField defaultPathField;
	private JTextField customPathField;
	private JRadioButton defaultRadio;
	private JRadioButton customRadio;

	private JLabel locationLabel;
	private JLabel statusIconLabel;
	private JLabel nameStatusLabel;
	private JLabel defaultStatusLabel;
	private JLabel customStatusLabel;
	private JLabel editIconLabel;
	private JLabel versionLabel;
	private JLabel nameLabel;

	private JButton browseButton;

	private KeyedComboBox languageSelector;
	/**
	 * Taken from the dialog's locale in applyLanguage. selectedLanguage, when it is not empty, is
	 * passed to AppEnvironment.setLanguage when OK is pressed.
	 */
	private String languageCode = "";
	public String selectedLanguage = "";

	/**
	 * Bound to the Escape key in the constructor; it hides the dialog but neither disposes it nor
	 * changes confirmed.
	 */
	ActionListener escapeAction = event -> setVisible(false);

	private final ButtonGroup modeGroup = new ButtonGroup();
	private JPanel defaultPanel;
	private JPanel customPanel;
	private JPanel locationPanel;
	private JLabel headerLabel;
	private JButton browseDirButton;
	private JButton browseFileButton;
	private boolean editable;// combo listeners and browse buttons are only active when true
	/**
	 * Read once from Settings in the constructor (false by default). It chooses the window icon,
	 * the title and OK texts, and whether the file-browse button is created at all.
	 */
	private boolean advancedMode;

	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		// The table is filled in order: each chunk's chars are XORed with key ^ mask, where the
		// mask cycles through seven fixed values by index mod 7. Each result is interned into the
		// next slot.
		String[] strings = new String[120];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// A char used as an int gives the length of the first chunk; every later length comes from
		// the char that follows the previous chunk.
		char chunkLength = '-';
		int position = -1;
		int key = 113;
		boolean secondBlock = false;
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 40;
					break;
				default:
					mask = 122;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// Skips past the chunk just decoded; while still inside the source, the char at this
			// position is read as the next chunk length, and the position++ at the loop top steps
			// over it.
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// Once the first source is used up, the loop restarts on a second source with its own
			// key and start length; it ends after that second source is used up.
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '(';
			position = -1;
			key = 110;
			secondBlock = true;
		}
		STRINGS = strings;
		ICON_FOLDER = strings[45];
		FONT_NAME = strings[81];
	}

	public ProjectFolder getCurrentProject() {
		return currentProject;
	}

	public String getFolderName() {
		return folderName;
	}

	public UUID getSessionId() {
		return sessionId;
	}

	/**
	 * A non-null project puts the dialog in read-only mode for that project, with the combo and
	 * browse buttons disabled; null makes it editable.
	 */
	public ProjectCreateDialog(AppEnvironment projectManager, EntryStore projectStore, ProjectFolder project) {
		// Starts with no owner and toolkit modality; the modality is switched to application-modal
		// further down, before the dialog is shown.
		super(null, Dialog.ModalityType.TOOLKIT_MODAL);
		this.projectManager = projectManager;
		this.projectStore = projectStore;
		advancedMode = Settings.get(Settings::isAdvancedMode, Boolean.valueOf(false));
		if (project != null) {
			currentProject = project;
			editable = false;
		} else {
			editable = true;
		}

		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeAction, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setResizable(false);
		Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
		String iconName;
		if (advancedMode) {
			iconName = STRINGS[95];
		} else {
			iconName = STRINGS[3];
		}
		setIconImage(defaultToolkit.getImage(Images.getResource(iconName)));

		// In editable mode the initial location text comes from the active ProjectInfo in
		// AppContext4 if there is one, else from the first sorted stored entry, else from a
		// localized placeholder. Read-only mode shows the project's name and version.
		if (editable) {
			List entries = projectStore.sortedEntries();
			ProjectInfo activeProject = AppContext4.getCurrentContext().lookup(ProjectInfo.class);
			if (activeProject != null) {
				locationText = activeProject.getPrimaryText() + STRINGS[37] + activeProject.getSecondaryText();
			} else if (!Checks.isEmpty((Collection) entries)) {
				ComicBookInfo entry = (ComicBookInfo) entries.get(0);
				locationText = entry.getTitle() + STRINGS[14] + entry.getRootPath();
			} else {
				locationText = LocalizedMessage.get(STRINGS[28]);
			}
		} else {
			locationText = currentProject.getName() + STRINGS[14] + currentProject.getVersion();
		}

		sessionId = UUID.randomUUID();
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		String title;
		if (advancedMode) {
			title = LocalizedMessage.get(STRINGS[60]);
		} else {
			title = LocalizedMessage.get(STRINGS[88]);
		}
		setTitle(title);
		setBounds(100, 100, 747, 439);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the 747x439 window on screen; on a 1920x1080 screen, for example, integer
		// division gives the location (586, 320).
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, STRINGS[103]);
		contentPanel.setLayout(new MigLayout("", STRINGS[39], STRINGS[53]));
		buildHeaderPanel();
		buildLocationPanel();
		buildModePanel();
		buildButtonPanel();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Set only after every build method has run. Earlier events, such as the combo selection
		// made in fillLocationCombo, reach refreshState while this is still false and do nothing.
		initialized = true;
		updateModeSelection();
		// applyLanguage ends by calling refreshState, which is the first full validation of
		// location, name and target path.
		applyLanguage();
		languageSelector.selectByKey(languageCode);
		// On this modal dialog the call blocks until the dialog is hidden by OK, Cancel, Escape or
		// closing.
		setVisible(true);
	}

	public ProjectCreateDialog(AppEnvironment projectManager, EntryStore projectStore) {
		this(projectManager, projectStore, null);
	}

	/**
	 * The header label is left empty here and filled by applyLanguage. The version label shows the
	 * product name and version, with projectManager's summary as its tooltip.
	 */
	private void buildHeaderPanel() {
		JPanel panel = new JPanel();
		contentPanel.add(panel, STRINGS[32]);
		panel.setLayout(new MigLayout(LocalizedMessage.get(STRINGS[80]), STRINGS[34], STRINGS[10]));
		JLabel logoLabel = new JLabel("");
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setIcon(ResourceLocator.getLogoIcon());
		panel.add(logoLabel, STRINGS[31]);
		headerLabel = new JLabel("");
		headerLabel.setFont(new Font(STRINGS[99], Font.ITALIC, 9));
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(headerLabel, STRINGS[19]);
		versionLabel = new JLabel("");
		versionLabel.setText(STRINGS[48] + AppInfo.getProductName() + " " + AppInfo.getVersion() + " ");
		versionLabel.setToolTipText(LocalizedMessage.get(STRINGS[77]) + projectManager.getSummary(true));
		versionLabel.setFont(new Font(STRINGS[81], Font.ITALIC, 9));
		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(versionLabel, STRINGS[70]);
	}

	/**
	 * Builds the edit icon, the location text and status icon, the combo and the folder-browse
	 * button. The file-browse button is created only in advanced mode and is added to the panel
	 * only when FeatureFlags2.MSCREATOR is enabled.
	 */
	private void buildLocationPanel() {
		locationPanel = new JPanel();
		contentPanel.add(locationPanel, STRINGS[104]);
		locationPanel.setLayout(new MigLayout("", STRINGS[84], STRINGS[93]));
		editIconLabel = new JLabel("");
		locationPanel.add(editIconLabel, STRINGS[46]);
		editIconLabel.addMouseListener(new HelpKeyHoverAdapter(this));
		editIconLabel.setIcon(Icons.get(STRINGS[45], STRINGS[105], 16));
		locationLabel = new JLabel(STRINGS[109] + locationText);
		locationPanel.add(locationLabel, STRINGS[51]);
		locationLabel.setAlignmentX(4.0F);
		locationLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		locationLabel.setFont(new Font(STRINGS[81], Font.BOLD, 12));
		statusIconLabel = new JLabel("");
		locationPanel.add(statusIconLabel, STRINGS[29]);
		statusIconLabel.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
		buildLocationCombo();
		browseDirButton = new JButton("", Icons.get(STRINGS[45], STRINGS[17], 16));
		browseDirButton.addActionListener(event -> browseForProject());
		locationPanel.add(browseDirButton, STRINGS[72]);
		browseDirButton.setEnabled(editable);
		// Outside advanced mode browseFileButton stays null, which is why applyLanguage checks it
		// before use.
		if (!advancedMode) {
			return;
		}
		browseFileButton = new JButton("", Icons.get(STRINGS[45], STRINGS[83], 16));
		browseFileButton.addActionListener(event -> {
			// browseForProjectFile returns false both when the chooser returns no file and when
			// Flags4.load rejects the file, so either case shows the error dialog.
			if (!browseForProjectFile()) {
				showProjectNotFoundError();
			}
		});
		browseFileButton.setEnabled(editable);
		if (!FeatureFlags2.MSCREATOR.isEnabled()) {
			return;
		}
		locationPanel.add(browseFileButton, STRINGS[96]);
	}

	/**
	 * Writes the localized message to the log and shows it in an error dialog.
	 */
	private void showProjectNotFoundError() {
		String message = LocalizedMessage.get(STRINGS[11]);
		Logs.LOG.error(message);
		JOptionPane.showMessageDialog(this, message, STRINGS[63], JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Both radios belong to modeGroup, so selecting one deselects the other. The custom radio
	 * starts selected, and updateModeSelection may later change that. The path fields only display
	 * computed paths; they cannot be edited.
	 */
	private void buildModePanel() {
		JPanel modePanel = new JPanel();
		modePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		contentPanel.add(modePanel, STRINGS[49]);
		modePanel.setLayout(new MigLayout("", STRINGS[13], STRINGS[98]));
		buildNameRow(modePanel);
		buildLanguageSelector(modePanel);

		defaultPanel = new JPanel();
		modePanel.add(defaultPanel, STRINGS[85]);
		defaultPanel.setLayout(new MigLayout(STRINGS[73], STRINGS[36], STRINGS[4]));
		defaultRadio = new JRadioButton(LocalizedMessage.get(STRINGS[20]));
		defaultPanel.add(defaultRadio, STRINGS[79]);
		modeGroup.add(defaultRadio);
		defaultRadio.addActionListener(event -> {
			defaultPathField.setEnabled(defaultRadio.isSelected());
			// Passes true directly, so the target path is checked without rechecking the name or
			// the location first.
			updatePathOptions(true);
		});
		defaultRadio.setFont(new Font(STRINGS[81], Font.ITALIC, 11));
		defaultRadio.setVerticalAlignment(SwingConstants.TOP);
		defaultRadio.setText(LocalizedMessage.get(STRINGS[107]));
		defaultStatusLabel = new JLabel("");
		defaultPanel.add(defaultStatusLabel, STRINGS[62]);
		defaultStatusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
		defaultPathField = new JTextField("");
		stylePathField(defaultPathField, STRINGS[100]);
		defaultPanel.add(defaultPathField, STRINGS[86]);

		customPanel = new JPanel();
		modePanel.add(customPanel, STRINGS[76]);
		customPanel.setLayout(new MigLayout(STRINGS[41], STRINGS[33], STRINGS[58]));
		customRadio = new JRadioButton(LocalizedMessage.get(STRINGS[90]));
		customPanel.add(customRadio, STRINGS[65]);
		customRadio.addActionListener(event -> {
			customPathField.setEnabled(customRadio.isSelected());
			updatePathOptions(true);
		});
		customRadio.setSelected(true);
		modeGroup.add(customRadio);
		customRadio.setFont(new Font(STRINGS[81], Font.ITALIC, 11));
		customRadio.setVerticalAlignment(SwingConstants.TOP);
		customStatusLabel = new JLabel("");
		customStatusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
		customPanel.add(customStatusLabel, STRINGS[29]);
		customPathField = new JTextField("");
		stylePathField(customPathField, STRINGS[94]);
		customPanel.add(customPathField, STRINGS[56]);
		browseButton = new JButton("");
		browseButton.setIcon(Icons.get(STRINGS[45], STRINGS[74], 16));
		customPanel.add(browseButton, STRINGS[67]);
		browseButton.setToolTipText(LocalizedMessage.get(STRINGS[61]));
		browseButton.addActionListener(event -> browseCustomPath());

		nameStatusLabel = new JLabel("");
		nameStatusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
		modePanel.add(nameStatusLabel, STRINGS[1]);
	}

	/**
	 * The chooser starts at the folder shown in the custom path field and accepts directories
	 * only. If the chooser is not approved, or it returns no file, customPath stays as it was.
	 */
	private void browseCustomPath() {
		String text = customPathField.getText();
		File startFolder = new File(text);
		FolderChooser chooser = new FolderChooser(startFolder);
		chooser.setDialogTitle(LocalizedMessage.get(STRINGS[119]));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		int chosenResult = chooser.showOpenDialog(this);
		File selected = null;
		if (chosenResult == JFileChooser.APPROVE_OPTION) {
			selected = chooser.getSelectedFile();
		}
		if (selected == null) {
			return;
		}
		// Stores the absolute path, so the following resolvePath call receives a full base folder.
		customPath = selected.getAbsolutePath();
		updatePathFields();
		updatePathOptions(true);
	}

	/**
	 * Prefers the name already stored in projectStore and falls back to projectManager's default
	 * name when the stored one is null or empty.
	 */
	private void buildNameRow(JPanel panel) {
		nameField = new JTextField("");
		nameField.setHorizontalAlignment(SwingConstants.CENTER);
		nameField.setToolTipText(LocalizedMessage.get(STRINGS[118]));
		nameField.addKeyListener(new KeyReleaseRefresher(this));
		nameLabel = new JLabel(LocalizedMessage.get(STRINGS[0]));
		nameLabel.setFont(new Font(STRINGS[81], Font.BOLD, 12));
		panel.add(nameLabel, STRINGS[66]);
		String storedName = projectStore.getName();
		String defaultName = projectManager.getDefaultName();
		if (Checks.isNullOrEmpty(storedName)) {
			nameField.setText(defaultName);
		} else {
			nameField.setText(storedName);
		}
		nameField.setFont(new Font(STRINGS[81], Font.BOLD, 14));
		nameField.setColumns(10);
		panel.add(nameField, STRINGS[2]);
	}

	private void buildLanguageSelector(JPanel panel) {
		languageSelector = new KeyedComboBox();
		languageSelector.setVisible(true);
		// Ignored during construction. Afterwards the chosen key becomes the locale of both
		// LocalizedMessage and PreferenceRegistry, and all texts are reapplied.
		languageSelector.addActionListener(event -> {
			if (initialized) {
				selectedLanguage = languageSelector.getSelectedKey();
				Locale locale = new Locale(selectedLanguage);
				LocalizedMessage.setLocale(locale);
				PreferenceRegistry.setLocale(locale);
				applyLanguage();
			}
		});
		panel.add(languageSelector, STRINGS[30]);
	}

	/**
	 * Makes a read-only, borderless, transparent field that looks like a label but whose text can
	 * still be selected; the tooltip is looked up as a localized key.
	 */
	private void stylePathField(JTextField field, String tooltipKey) {
		field.setEditable(false);
		field.setBorder(null);
		field.setBackground(null);
		field.setOpaque(false);
		field.setFont(new Font(STRINGS[81], Font.PLAIN, 11));
		field.setColumns(10);
		field.setToolTipText(LocalizedMessage.get(tooltipKey));
	}

	private void buildButtonPanel() {
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPane, STRINGS[106]);
		cancelButton = new JButton(LocalizedMessage.get(STRINGS[57]), Icons.get(STRINGS[45], STRINGS[16], 12));
		// Clears the result state before disposing, so a caller that reads the dialog after cancel
		// finds no project, an empty name and confirmed false.
		cancelButton.addActionListener(event -> {
			folderName = "";
			currentProject = null;
			confirmed = false;
			setVisible(false);
			dispose();
		});
		cancelButton.setFont(new Font(STRINGS[81], Font.PLAIN, 14));
		cancelButton.setActionCommand(STRINGS[43]);
		buttonPane.add(cancelButton);
		String okText;
		if (advancedMode) {
			okText = LocalizedMessage.get(STRINGS[92]);
		} else {
			okText = LocalizedMessage.get(STRINGS[55]);
		}
		okButton = new JButton(okText, Icons.get(STRINGS[45], STRINGS[64], 12));
		okButton.addActionListener(event -> createProject());
		okButton.setFont(new Font(STRINGS[81], Font.BOLD, 14));
		// Starts disabled, and only refreshState or updatePathOptions enable it. As the root
		// pane's default button it also responds to Enter whenever it is enabled.
		okButton.setEnabled(false);
		okButton.setActionCommand(STRINGS[54]);
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
	}

	private void buildLocationCombo() {
		locationCombo = new JComboBox<>();
		locationCombo.setEditable(editable);
		locationCombo.setEnabled(editable);
		locationPanel.add(locationCombo, STRINGS[15]);
		fillLocationCombo();
	}

	/**
	 * In editable mode it installs a renderer, a path editor, the refreshState listener and
	 * file-drop handling on both the panel and the combo, then lists all sorted stored entries. In
	 * read-only mode the only item is the entry for currentProject, and only if getOrCreateEntry
	 * returns one. The first item is selected when the list is not empty.
	 */
	private void fillLocationCombo() {
		Vector<ComicBookInfo> entries = new Vector<>();
		if (editable) {
			locationCombo.setRenderer(new BasicComboBoxRenderer());
			locationCombo.setEditor(new PathComboEditor());
			locationCombo.addActionListener(event -> refreshState());
			new FileDropper(locationPanel, (PathDropListener) this::selectLocation);
			new FileDropper(locationCombo, (PathDropListener) this::selectLocation);
			List storedEntries = projectStore.sortedEntries();
			if (storedEntries != null) {
				Iterator iterator = storedEntries.iterator();
				while (iterator.hasNext()) {
					entries.add((ComicBookInfo) iterator.next());
				}
			}
		} else {
			ComicBookInfo entry = projectStore.getOrCreateEntry(projectManager, currentProject);
			if (entry != null) {
				entries.add(entry);
			}
		}
		DefaultComboBoxModel<ComicBookInfo> model = new DefaultComboBoxModel<>(entries);
		locationCombo.setModel(model);
		if (!entries.isEmpty()) {
			locationCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Dropped locations that are null or empty are ignored.
	 */
	private void selectLocation(String location) {
		if (Checks.isNullOrEmpty(location)) {
			return;
		}
		loadProject(Paths.get(location));
	}

	private void loadProject(Path path) {
		currentProject = ProjectFolder.open(path, false);
		// isNew must be computed before getOrCreateEntry, because that call returns an entry even
		// for a project not yet stored. Only entries that already existed restore their saved
		// custom path and radio choice.
		boolean isNew = projectStore.findEntry(projectManager.getEntryName(), currentProject) == null;
		ComicBookInfo entry = projectStore.getOrCreateEntry(projectManager, currentProject);
		entry.setFolderName(currentProject.getId());
		if (!isNew) {
			customPath = entry.getCustomPath();
			defaultRadio.setSelected(entry.isEnabled());
			customRadio.setSelected(!entry.isEnabled());
		}
		// keep the combo listener quiet while the entry is moved to the top
		initialized = false;
		try {
			locationCombo.removeItem(entry);
			locationCombo.insertItemAt(entry, 0);
		} finally {
			initialized = true;
		}
		// Runs after initialized is restored, so selecting the moved entry goes through the normal
		// combo listener.
		locationCombo.setSelectedIndex(0);
	}

	/**
	 * Starts at the current location. The chosen file must pass Flags4.load; then the file
	 * resolved by a new Flags4 for it is opened.
	 */
	private boolean browseForProjectFile() {
		Path path = getLocationPath();
		File file = FileDialogs.openSelection(DialogMode.OPEN_ONE, path.toFile(), new LocalizedString(STRINGS[110]));
		if (file == null) {
			return false;
		}
		if (Flags4.load(file, file.isDirectory()) == null) {
			return false;
		}
		openProjectFile(new Flags4(file, file.isDirectory(), false).getFile());
		return true;
	}

	private void openProjectFile(File file) {
		if (file == null) {
			return;
		}
		// The project opened here is replaced when loadProject(parent) opens the parent folder, so
		// currentProject ends up as the folder-opened project, which is then refreshed.
		currentProject = ProjectFolder.open(file.toPath(), true);
		Path parent = file.toPath().getParent();
		locationCombo.getEditor().setItem(parent.toString());
		loadProject(parent);
		currentProject.refresh();
		updatePathFields();
	}

	/**
	 * The chooser offers a single localized extension filter. If the user picks a directory, it is
	 * resolved through Flags4 to the project file inside it before being opened.
	 */
	private boolean browseForProject() {
		Path path = getLocationPath();
		List filters = new ArrayList<>();
		filters.add(new FileChooser.ExtensionFilter(LocalizedMessage.get(STRINGS[82]), new String[] { STRINGS[5] }));
		FileSelection result = FileDialogs.showDialog(DialogMode.OPEN_ONE, path.toFile(), "", filters, null,
				new LocalizedString(STRINGS[78]));
		if (!result.hasFile()) {
			return false;
		}
		File file = result.getFirstFile();
		if (file.isDirectory()) {
			file = new Flags4(file, true, false).getFile();
		}
		openProjectFile(file);
		return true;
	}

	/**
	 * True only for a path that is not empty, is an existing directory, and has a Flags4 project
	 * file that exists; a path to a plain file gives false.
	 */
	private boolean containsProject(Path path) {
		if (!Checks.isEmpty(path)) {
			File folder = path.toFile();
			if (folder.isDirectory()) {
				File projectFile = new Flags4(folder, true, false).getFile();
				if (projectFile == null || !projectFile.exists()) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads the project only when containsProject accepts the current location, then refreshes it
	 * and the path fields; the result tells refreshState whether a project was found.
	 */
	private boolean loadSelectedLocation() {
		Path path = getLocationPath();
		if (containsProject(path)) {
			loadProject(path);
			currentProject.refresh();
			updatePathFields();
			return true;
		}
		return false;
	}

	@NonNull
	private Path getLocationPath() {
		ComicBookInfo entry = getSelectedEntry();
		Path path = Paths.get(locationCombo.getEditor().getItem().toString());
		if (!Checks.isEmpty(path)) {
			return path;
		}
		if (entry != null) {
			return entry.getFolderPath();
		}
		return FileUtils2.EMPTY_PATH;
	}

	/**
	 * After the user types into the editable combo the selected item may be a String rather than
	 * an entry, and then this returns null.
	 */
	private ComicBookInfo getSelectedEntry() {
		ComicBookInfo entry = null;
		Object selectedItem = locationCombo.getSelectedItem();
		if (selectedItem instanceof ComicBookInfo) {
			entry = (ComicBookInfo) selectedItem;
		}
		return entry;
	}

	/**
	 * A found project turns the label black and shows its name and version, with the project
	 * summary on the edit icon. Otherwise the label and combo turn red, show a localized not-found
	 * text, and the edit icon is hidden.
	 */
	private void showLocationStatus(boolean projectFound) {
		String tooltip;
		Color color;
		if (projectFound) {
			tooltip = LocalizedMessage.get(STRINGS[101]);
			color = Color.BLACK;
			statusIconLabel.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
			locationText = currentProject.getName() + STRINGS[14] + currentProject.getVersion();
			editIconLabel.setVisible(true);
			editIconLabel.setToolTipText(currentProject.getSummary(true));
		} else {
			tooltip = LocalizedMessage.get(STRINGS[18]);
			color = Color.RED;
			statusIconLabel.setIcon(Icons.get(STRINGS[45], STRINGS[91], 12));
			locationText = LocalizedMessage.get(STRINGS[75]);
			editIconLabel.setVisible(false);
		}
		statusIconLabel.setToolTipText(tooltip);
		locationLabel.setForeground(color);
		locationLabel.setText(locationText);
		locationLabel.setToolTipText(tooltip);
		locationCombo.setForeground(color);
		locationCombo.setToolTipText(tooltip);
	}

	/**
	 * The name field is editable unless projectManager locks the name. The default radio follows
	 * projectManager.isEnabled(currentProject), and when path choice is locked, the panel of the
	 * option not in use is hidden.
	 */
	private void updateModeSelection() {
		if (!initialized) {
			return;
		}
		nameField.setEditable(!projectManager.isNameLocked());
		boolean useDefault = projectManager.isEnabled(currentProject);
		defaultRadio.setSelected(useDefault);
		if (useDefault) {
			customPanel.setVisible(!projectManager.isPathChoiceLocked());
		} else {
			defaultPanel.setVisible(!projectManager.isPathChoiceLocked());
		}
	}

	/**
	 * Steps run in order: field enablement, loading the location, status display, path fields,
	 * name validation (which may rewrite the name field), then the path check. The path controls
	 * are enabled only when both a project and a valid name exist, and OK needs all three results.
	 */
	private void refreshState() {
		if (initialized) {
			defaultPathField.setEnabled(defaultRadio.isSelected());
			customPathField.setEnabled(customRadio.isSelected());
			browseButton.setEnabled(customRadio.isSelected());
			boolean projectFound = loadSelectedLocation();
			showLocationStatus(projectFound);
			updatePathFields();
			boolean nameValid = validateName();
			boolean pathValid = updatePathOptions(projectFound && nameValid);
			okButton.setEnabled(projectFound && nameValid && pathValid);
		}
	}

	/** Re-checks the form after a key was typed: name, location and the OK button. */
	final void refreshValidity() {
		refreshState();
	}

	/**
	 * Rechecks the name and target path without reloading the project or changing the location
	 * status; the OK state is left to updatePathOptions.
	 */
	final void revalidateForm() {
		boolean nameValid = validateName();
		updatePathOptions(nameValid && containsProject(getLocationPath()));
	}

	/**
	 * Returns false without touching anything before initialization. With enabled true, both
	 * radios become active, only the selected option's status label is shown, and OK follows the
	 * target check. With enabled false, every path control and OK are disabled.
	 */
	private boolean updatePathOptions(boolean enabled) {
		boolean valid = false;
		if (!initialized) {
			return valid;
		}
		defaultPathField.setEnabled(defaultRadio.isSelected());
		customPathField.setEnabled(customRadio.isSelected());
		browseButton.setEnabled(customRadio.isSelected());
		if (enabled) {
			defaultRadio.setEnabled(true);
			customRadio.setEnabled(true);
			boolean useDefault = defaultRadio.isSelected();
			defaultStatusLabel.setVisible(useDefault);
			customStatusLabel.setVisible(!useDefault);
			disableModeFields(!useDefault);
			if (useDefault) {
				valid = checkTargetPath(useDefault, defaultStatusLabel);
			} else {
				valid = checkTargetPath(useDefault, customStatusLabel);
			}
			okButton.setEnabled(valid);
			return valid;
		}
		valid = false;
		defaultRadio.setEnabled(false);
		defaultPathField.setEnabled(false);
		defaultStatusLabel.setVisible(false);
		customRadio.setEnabled(false);
		customPathField.setEnabled(false);
		browseButton.setEnabled(false);
		customStatusLabel.setVisible(false);
		okButton.setEnabled(valid);
		return valid;
	}

	/**
	 * true disables the default option's field and hides its status label; false disables the
	 * custom field, its browse button and its status label.
	 */
	private void disableModeFields(boolean disableDefault) {
		if (disableDefault) {
			defaultPathField.setEnabled(false);
			defaultStatusLabel.setVisible(false);
			return;
		}
		customPathField.setEnabled(false);
		browseButton.setEnabled(false);
		customStatusLabel.setVisible(false);
	}

	/**
	 * A target that does not exist counts as valid, because createProject creates it with mkdirs;
	 * an existing target is valid only if it can be written. An existing read-only folder
	 * therefore ends with the error icon and tooltip.
	 */
	private boolean checkTargetPath(boolean useDefault, JLabel statusLabel) {
		boolean valid = false;
		File target;
		if (useDefault) {
			target = getDefaultTargetPath().toFile();
		} else {
			target = getCustomTargetPath().toFile();
		}
		if (target != null) {
			String okText;
			if (advancedMode) {
				okText = LocalizedMessage.get(STRINGS[115]);
			} else {
				okText = LocalizedMessage.get(STRINGS[108]);
			}
			// This overwrites the OK text set in applyLanguage, because refreshState runs after
			// applyLanguage sets it.
			okButton.setText(okText);
			if (target.exists()) {
				statusLabel.setIcon(Icons.get(STRINGS[25], STRINGS[6], 12));
				statusLabel.setToolTipText(LocalizedMessage.get(STRINGS[68]));
				okButton.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
				valid = target.canWrite();
			} else {
				statusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[23], 12));
				statusLabel.setToolTipText(LocalizedMessage.get(STRINGS[114]));
				okButton.setIcon(Icons.get(STRINGS[45], STRINGS[52], 12));
				valid = true;
			}
		}
		if (!valid) {
			statusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[87], 12));
			statusLabel.setToolTipText(LocalizedMessage.get(STRINGS[69]));
		}
		return valid;
	}

	/**
	 * A blank or whitespace-only name fails and returns before any state changes. Otherwise the
	 * sanitized name is pushed to projectManager and written back into the field, so characters
	 * removed by FileNames.sanitize disappear as the user types.
	 */
	private boolean validateName() {
		String text = nameField.getText();
		if (text.trim().equals("")) {
			nameStatusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[91], 12));
			nameStatusLabel.setToolTipText(LocalizedMessage.get(STRINGS[27]));
			return false;
		}
		folderName = FileNames.sanitize(text);
		projectManager.setName(folderName);
		nameField.setText(folderName);
		// Chooses between two icon and tooltip pairs depending on whether EntryStore already has a
		// file for this entry name and project; both cases count as valid.
		if (currentProject != null
				&& EntryStore.fileExists(projectManager.getEntryDirectory(), projectManager.getEntryName(), currentProject)) {
			nameStatusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[64], 12));
			nameStatusLabel.setToolTipText(LocalizedMessage.get(STRINGS[44]) + folderName + LocalizedMessage.get(STRINGS[71]));
		} else {
			nameStatusLabel.setIcon(Icons.get(STRINGS[45], STRINGS[52], 12));
			nameStatusLabel.setToolTipText(LocalizedMessage.get(STRINGS[97]) + folderName + LocalizedMessage.get(STRINGS[112]));
		}
		updatePathFields();
		return true;
	}

	private void updatePathFields() {
		customPathField.setText(getCustomTargetPath().toString());
		defaultPathField.setText(getDefaultTargetPath().toString());
	}

	/**
	 * With no project the default target is EMPTY_PATH; otherwise projectManager resolves it from
	 * the project's id.
	 */
	private Path getDefaultTargetPath() {
		if (currentProject == null) {
			return FileUtils2.EMPTY_PATH;
		}
		return projectManager.resolvePath(currentProject, false, currentProject.getId().toString());
	}

	private Path getCustomTargetPath() {
		String basePath = getCustomBasePath();
		return projectManager.resolvePath(currentProject, false, basePath);
	}

	/**
	 * A custom path the user browsed to, or one restored from an entry, takes priority over
	 * projectManager's stored custom base path.
	 */
	private String getCustomBasePath() {
		if (!Checks.isNullOrEmpty(customPath)) {
			return customPath;
		}
		return projectManager.getCustomBasePath();
	}

	private void applyLanguage() {
		// Uses the dialog's own locale; when its language is empty, a fixed table entry is used
		// instead.
		languageCode = getLocale().getLanguage();
		if (languageCode.equals("")) {
			languageCode = STRINGS[7];
		}
		selectedLanguage = languageCode;
		String title;
		if (advancedMode) {
			title = LocalizedMessage.get(STRINGS[22]);
		} else {
			title = LocalizedMessage.get(STRINGS[113]);
		}
		setTitle(title);
		String headerText = LocalizedMessage.get(STRINGS[24]);
		LicenseManager3 licenseSettings = projectManager.getSettings();
		// The header's format string receives the license edition's localized name, or a fixed
		// fallback name when no settings or license are present.
		LicenseManager2 license = licenseSettings != null ? licenseSettings.getLicense4j() : null;
		if (license != null) {
			Edition edition = license.getEdition();
			headerText = String.format(headerText, LocalizedText.format(edition.getNameKey(), new Object[0]) + " ");
		} else {
			headerText = String.format(headerText, LocalizedText.format(STRINGS[12], new Object[0]) + " ");
		}
		headerLabel.setText(headerText);
		versionLabel.setToolTipText(LocalizedMessage.get(STRINGS[26]) + projectManager.getSummary(true));
		browseDirButton.setToolTipText(LocalizedMessage.get(STRINGS[21]));
		if (browseFileButton != null) {
			browseFileButton.setToolTipText(LocalizedMessage.get(STRINGS[42]));
		}
		nameField.setToolTipText(LocalizedMessage.get(STRINGS[9]));
		nameLabel.setText(LocalizedMessage.get(STRINGS[35]));
		defaultPathField.setToolTipText(LocalizedMessage.get(STRINGS[38]));
		browseButton.setToolTipText(LocalizedMessage.get(STRINGS[111]));
		customPathField.setToolTipText(LocalizedMessage.get(STRINGS[116]));
		cancelButton.setText(LocalizedMessage.get(STRINGS[50]));
		okButton.setText(LocalizedMessage.get(STRINGS[89]));
		defaultRadio.setText(LocalizedMessage.get(STRINGS[47]));
		customRadio.setText(LocalizedMessage.get(STRINGS[117]));
		// Revalidates at the end, so icons and the OK text and state reflect the newly applied
		// language.
		refreshState();
	}

	/**
	 * Saves the language and settings, and reads the name as trimmed field text without sanitizing
	 * it again. A missing target folder is created. If the folder has contents and projectManager
	 * asks for a warning, choosing Cancel empties targetPath and the dialog stays open.
	 */
	private void createProject() {
		try {
			if (!selectedLanguage.equals("")) {
				AppEnvironment.setLanguage(selectedLanguage);
			}
			projectManager.saveSettings();
			folderName = nameField.getText().trim();
			projectStore.setName(folderName);
			Path targetPath;
			if (defaultRadio.isSelected()) {
				targetPath = getDefaultTargetPath();
			} else {
				targetPath = getCustomTargetPath();
			}
			File targetFolder = targetPath.toFile();
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			} else if (targetFolder.list().length > 0 && projectManager.shouldWarnNonEmpty()) {
				String message = LocalizedMessage.get(STRINGS[40]) + "\n" + targetPath + "\n" + LocalizedMessage.get(STRINGS[102]);
				System.out.println(message);
				if (JOptionPane.showConfirmDialog(this, message, LocalizedMessage.get(STRINGS[59]),
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION) {
					targetPath = FileUtils2.EMPTY_PATH;
				}
			}
			// Reached with a non-empty path only when no warning was needed or OK was chosen. The
			// entry then gets the folder, the mode, and either a fixed base path (default mode) or
			// the current custom base path before the dialog closes as confirmed.
			if (!Checks.isEmpty(targetPath)) {
				projectStore.setName(folderName);
				ComicBookInfo entry = projectStore.getOrCreateEntry(projectManager, currentProject);
				entry.setFolderPath(targetPath);
				entry.setEnabled(defaultRadio.isSelected());
				if (defaultRadio.isSelected()) {
					projectManager.setCustomBasePath(STRINGS[8]);
				} else {
					String basePath = getCustomBasePath();
					projectManager.setCustomBasePath(basePath);
					entry.setCustomPath(basePath);
				}
				confirmed = true;
				setVisible(false);
				dispose();
			}
		} catch (HeadlessException headless) {
			setVisible(false);
			Logs.LOG.debug(Logs.stackTraceOf(headless));
			System.exit(-1);
		}
	}

	@Override
	public void onPayload(EventPayload reply) {
	}
}
