/*
 * Shows a modal dialog for picking a node from a project's tree. It combines a search filter, a
 * sortable tree table, a status area describing the current pick, and three radio buttons that set
 * the row height and a stored view mode. Callers construct it, call initialize to build the
 * components and optionally preselect the node named by the InitialSelection, then call
 * showDialog, which restores stored settings, blocks while visible and returns the selected node
 * only when confirmed is set. The confirmed flag is shared: refreshSelection and the select button
 * set it and cancel clears it. Preferences are saved on both confirm and cancel.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class ProjectPickerDialog extends JDialog implements MouseListener, KeyFilter {

	private static final String resourceKey;
	private static final long serialVersionUID = 1L;


	/**
	 * Bound to the Escape key in initialize, so Escape behaves exactly like the cancel button.
	 */
	ActionListener cancelListener = e -> this.cancel();


	private final AppContext4 project;
	private final ResourceLocator2 context;
	private final AppConfig preferences;


	private JLabel iconLabel;
	private JLabel nameLabel;
	private JLabel pathLabel;


	private JRadioButton radioFirst;
	private JRadioButton radioSecond;
	private JRadioButton radioThird;


	/**
	 * Never null; it starts as FileUtils2.EMPTY_PATH, and refreshSelection replaces it with the
	 * base path while CollectionUtil reports it empty.
	 */
	@NonNull
	private Path selectedPath = FileUtils2.EMPTY_PATH;
	private boolean confirmed = false;
	private SearchFilterPanel pathPanel = null;
	private JPanel tablePanel = null;
	private final ButtonGroup radioGroup = new ButtonGroup();
	private JTextField pathField;


	/**
	 * When null, the dialog shows no select button and makes no preselection, so only cancelling
	 * is possible.
	 */
	@Nullable2
	private InitialSelection selection;
	@Nullable2
	protected SelectableTree treeTable = null;

	private static final String[] strings;


	/**
	 * Null project, preferences or context fail at once with a NullPointerException, while owner
	 * and selection may be null; APPLICATION_MODAL makes setVisible block and locks the
	 * application's other windows until dispose.
	 */
	public ProjectPickerDialog(@Nullable2 Window owner, @NonNull AppContext4 project, @NonNull AppConfig preferences,
							   @NonNull ResourceLocator2 context, @Nullable2 InitialSelection selection) {
		super(owner, ModalityType.APPLICATION_MODAL);
		this.context = Objects.requireNonNull(context);
		this.project = Objects.requireNonNull(project);
		this.preferences = Objects.requireNonNull(preferences);
		this.selection = selection;
	}


	/**
	 * Must be called once before showDialog, because it creates pathField, tablePanel, pathPanel
	 * and the radio buttons that showDialog and the handlers use.
	 */
	public ProjectPickerDialog initialize() {

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ProjectPickerDialog.class.getResource(strings[64])));
		setTitle(SwingLocalizedString.getMessage(strings[43]));
		addWindowListener(new WindowClosingUpdateListener(this));


		var mapLoader = project.getMapLoader();
		// The tree table is built before the content panel because createTreePanel and
		// createTablePanel both hand treeTable to other components.
		var treeTableModel = createTreeTable(mapLoader);

		var stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(this.cancelListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		

		setBounds(100, 100, 700, 600);

		getContentPane().setLayout(new MigLayout(strings[17], strings[66], strings[30]));

		getContentPane().add(createPathRow(), strings[41]);
		getContentPane().add(createContentPanel(), strings[37]);

		// The node key is resolved through the map loader and then into a tree path, and that path
		// is selected; refreshSelection then fills the status labels and sets confirmed.
		if (selection != null) {
			var lastPath = mapLoader.findNode(selection.getNodeKey());
			var treePath = treeTableModel.findNode(lastPath, null);
			treeTable.selectNode(treePath);
			refreshSelection();
		}

		return this;
	}

	private JPanel createPathRow() {

		JPanel fileRow = new JPanel();
		fileRow.setLayout(new MigLayout(strings[17], strings[18], strings[47]));

		pathField = new JTextField();
		pathField.setEditable(false);
		fileRow.add(pathField, strings[4]);


		var buttonBrowse = new JButton();
		buttonBrowse.setIcon(IconLoader.loadIcon(strings[50], strings[10], 24));
		buttonBrowse.setMaximumSize(new Dimension(30, 30));
		buttonBrowse.addActionListener(e -> Browser.open(getPath()));
		buttonBrowse.setToolTipText(LocalizedString.format(strings[3]));
		fileRow.add(buttonBrowse, strings[27]);


		return fileRow;

	}

	private JPanel createContentPanel() {
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		contentPanel.setLayout(new MigLayout("", strings[1], strings[11]));



		contentPanel.add(createTreePanel(), strings[34]);

		createTablePanel();
		contentPanel.add(tablePanel, strings[42]);

		contentPanel.add(createStatusPanel(), strings[46]);
		contentPanel.add(createModePanel(), strings[28]);

		return contentPanel;
	}

	private JPanel createTreePanel() {
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new MigLayout(strings[17], strings[61], strings[33]));

		pathPanel = new SearchFilterPanel(project, SelectableTree.labels2);
		pathPanel.addFilterListener(treeTable);
		treePanel.add(pathPanel, strings[22]);

		return treePanel;
	}

	private void createTablePanel() {
		tablePanel = new JPanel();
		tablePanel.setLayout(new MigLayout(strings[49], strings[69], strings[2]));

		var scrollPane = new JScrollPane(treeTable);
		treeTable.setHorizontalScrollEnabled(true);

		tablePanel.add(scrollPane, strings[41]);
		treeTable.addMouseListener(new DoubleClickMouseListener(this));
	}

	private JPanel createStatusPanel() {
		JPanel statusPanel = new JPanel();
		statusPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		statusPanel.setLayout(new MigLayout(strings[17], strings[66], strings[29]));

		nameLabel = new JLabel(strings[38]);
		nameLabel.setFont(new Font(strings[31], Font.BOLD, 11));
		statusPanel.add(nameLabel, strings[48]);

		pathLabel = new JLabel(strings[24]);
		pathLabel.setFont(new Font(strings[0], Font.ITALIC, 10));
		statusPanel.add(pathLabel, strings[13]);

		iconLabel = new JLabel(LocalizedString.format(strings[45]));
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);

		statusPanel.add(iconLabel, strings[39]);

		var buttonPanel = createButtonPanel();
		statusPanel.add(buttonPanel, strings[23]);
		return statusPanel;
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout(strings[8], strings[9], strings[36]));

		// The cancel button's label depends on hasSelection, and only then does it get an icon.
		var buttonCancel = new JButton(LocalizedString.format((hasSelection() ? strings[20] : strings[65])));

		if (hasSelection())
			buttonCancel.setIcon(IconLoader.loadIcon(strings[26], strings[57], 16));

		buttonPanel.add(buttonCancel, strings[67]);

		buttonCancel.addActionListener(e -> this.cancel());
		buttonCancel.setActionCommand(strings[51]);
		if (hasSelection()) {
			var buttonSelect = new JButton(LocalizedString.format(strings[54]));
			buttonSelect.setIcon(IconLoader.loadIcon(strings[26], strings[52], 16));
			buttonPanel.add(buttonSelect, strings[68]);

			buttonSelect.addActionListener(e->this.confirmSelection());
			buttonSelect.setActionCommand(strings[58]);
			// Making the select button the default lets Enter confirm the current pick.
			getRootPane().setDefaultButton(buttonSelect);
		}
		return buttonPanel;
	}

	private JPanel createModePanel() {
		JPanel modePanel = new JPanel();
		modePanel.setLayout(new MigLayout(strings[6], strings[60], strings[59]));


		JLabel modeLabel = new JLabel(SwingLocalizedString.getMessage(strings[35]));
		modePanel.add(modeLabel, strings[32]);


		radioFirst = new JRadioButton(SwingLocalizedString.getMessage(strings[40]));

		// Each radio button only recomputes the row height when clicked; the mode itself is stored
		// later by saveMode or confirmSelection.
		radioFirst.addActionListener(e -> updateRowHeight());
		radioFirst.setSelected(true);
		radioGroup.add(radioFirst);
		modePanel.add(radioFirst, strings[7]);

		radioSecond = new JRadioButton(SwingLocalizedString.getMessage(strings[14]));

		radioSecond.addActionListener(e -> updateRowHeight());
		radioGroup.add(radioSecond);
		modePanel.add(radioSecond, strings[70]);

		radioThird = new JRadioButton(SwingLocalizedString.getMessage(strings[63]));

		radioThird.addActionListener(e -> updateRowHeight());
		radioGroup.add(radioThird);
		modePanel.add(radioThird, strings[44]);
		return modePanel;
	}

	final boolean hasSelection() {
		return (selection != null);
	}

	/**
	 * Returns the selected node if the dialog was confirmed, or null otherwise. Setup failures are
	 * logged and the dialog still returns whatever was confirmed.
	 */
	public final ProjectNode showDialog() {
		try {
			try {
				// Reset first, because earlier refreshSelection calls from preselection may
				// already have set confirmed to true.
				confirmed = false;
				restoreState();
				applyPathField();
				setLocationRelativeTo(getParent());

				// Registered here and removed in dispose, so the key filter is active only while
				// the dialog is open.
				AppContext3.getInstance().addKeyFilter(this);

				tablePanel.requestFocus();

				// Blocks here until dispose is called by confirmSelection, cancel or the window
				// close.
				setVisible(true);

			} catch (Exception e1) {
				Log.Logs.error(strings[15], e1.getMessage());
			}
			try {
				return (confirmed) ? getResult() : null;
			} catch (Exception e2) {
				throw unwrapException(e2);
			}
		} catch (Throwable thrown) {
			// Any Throwable leaves through rethrowUnchecked unchanged and unwrapped, so checked
			// exceptions can escape without being declared.
			throw rethrowUnchecked(thrown);
		}
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public ProjectNode getResult() {
		return treeTable.getSelectedItem();
	}

	@NonNull
	protected Path getPath() {
		return Paths.get(pathField.getText());
	}

	/**
	 * Returns false and leaves the field unchanged when given null; otherwise replaces the text.
	 */
	private boolean setPathText(@Nullable2 String path) {
		if (path == null)
			return false;
		pathField.setText(path);
		return true;
	}


	/**
	 * Returns true without reloading when the field already names selectedPath, and false when the
	 * file does not exist. Otherwise it loads the path and returns loadPath's result. An empty
	 * field gives an empty Path.
	 */
	public boolean applyPathField() {
		Path path = getPath();
		if (path.equals(selectedPath))
			return true;
		var file = path.toFile();
		if (!file.exists())
			return false;
		return loadPath(file.toPath());
	}

	/**
	 * Shows the wait cursor only around loadModel; the result is always true.
	 */
	public boolean loadPath(Path path) {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		loadModel(path);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return true;
	}
	private void restoreState() {
		try {
			restoreMode();
			updateRowHeight();
		} catch (Exception e) {
			Log.Logs.error(strings[16], e.getMessage());
		}
	}

	/**
	 * With shared strings available, the first button yields one mode value, the third another,
	 * and the second a third value. When getSharedStrings returns null, every selection falls
	 * through to the last value.
	 */
	private String selectedMode() {
		var xs = SettingsDialog2.getSharedStrings();
		String mode = "";
		if (radioFirst.isSelected()) {
			mode = strings[53];
			if (xs != null)
				return mode;
		}
		if (radioThird.isSelected()) {
			mode = strings[12];
			if (xs != null)
				return mode;
		}
		mode = strings[19];
		return mode;
	}
	private void saveMode() {
		var mode = this.selectedMode();
		preferences.setViewMode(mode);
	}

	/**
	 * Row height is the base plus half of it. The first button gives 16+8=24, the third 26+13=39,
	 * and the second 20+10=30. The first button yields 24 whether or not shared strings exist.
	 */
	private void updateRowHeight() {
		var xs = SettingsDialog2.getSharedStrings();
		int rowHeight = 20;
		if (radioFirst.isSelected()) {
			rowHeight = 16;
			if (xs != null) {
				treeTable.setRowHeight(rowHeight + rowHeight / 2);
				return;
			}
		}
		if (radioThird.isSelected()) {
			rowHeight = 26;
		}
		treeTable.setRowHeight(rowHeight + rowHeight / 2);
	}
	/**
	 * Also restores the path field from the last path stored for the active context. When shared
	 * strings are missing, a matched mode is overwritten because the code falls through to
	 * selecting the second button.
	 */
	private void restoreMode() {

		var xs = SettingsDialog2.getSharedStrings();
		AppContext5 ctx;

		{
			ctx = App.getInstance().getActiveContext();
		}

		{
			setPathText(preferences.getLastPath(ctx));
		}

		var mode = this.preferences.getViewMode();
		if (mode.equals(strings[62])) {
			radioFirst.setSelected(true);
			if (xs != null)
				return;
		}

		if (mode.equals(strings[5])) {
			radioThird.setSelected(true);
			if (xs != null)
				return;
		}

		radioSecond.setSelected(true);
	}

	@Override
	public void dispose() {
		AppContext3.getInstance().removeKeyFilter(this);
		super.dispose();
	}

	@Override
	public boolean matchesKey(KeyEvent e) {
		return true;
	}

	/**
	 * dispose ends the blocking setVisible in showDialog. refreshSelection then runs again and
	 * clears confirmed if reading the selection throws.
	 */
	final void confirmSelection() {
		confirmed = true;
		var mode = this.selectedMode();
		preferences.setViewMode(mode);
		AppContext5 ctx;
		ctx = App.getInstance().getActiveContext();
		preferences.save();
		dispose();
		pathPanel.reset();
		refreshSelection();
	}

	/**
	 * The string from project.load, when not null, becomes the path field's text.
	 */
	public void loadModel(Path path) {
		var i = project.load(path);
		setPathText(i);
	}

	/**
	 * On the first call this builds and configures treeTable, registers it as a map-loader
	 * listener and as a mouse source for this dialog, and sets the row height to 32+5=37. On later
	 * calls it only swaps in the new model and renderer and resets the column width.
	 */
	private FilteredTreeTableModel createTreeTable(MapLoader mapLoader)
	{
		String[] name = { strings[21] };
		String[] width = { (strings[25]) };
		var tree = mapLoader.getSnapshot();
		var xs = SettingsDialog2.getSharedStrings();
		var treeTableModel = new FilteredTreeTableModel(tree, Arrays.asList(name), Arrays.asList(width));
		treeTableModel.addTreeModelListener(new TreeModelWatcher());

		int imageSize = 32;

		var labels = new ArrayList<String>();
		labels.add(strings[56]);

		IconTreeCellRenderer renderer = new IconTreeCellRenderer(labels, strings[55], 500, imageSize);
		if (treeTable == null) {
			treeTable = new SelectableTree(treeTableModel, renderer, imageSize + 5);
			treeTable.setSortable(true);

			treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			treeTable.setAutoResizeMode(0);
			treeTable.setRowHeight(imageSize + 5);

			mapLoader.addListener(treeTable);

			treeTable.loadIcons(project.getSettings());
			treeTable.addMouseListener(this);
			if (xs != null)
				return treeTableModel;
		}
		treeTable.setTreeTableModel(treeTableModel);
		treeTable.setTreeCellRenderer(renderer);
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);

		return treeTableModel;
	}

	/**
	 * Clears confirmed so showDialog returns null, yet still saves the current mode and
	 * preferences before closing.
	 */
	final void cancel() {
		this.confirmed = false;
		saveMode();
		var ctx = App.getInstance().getActiveContext();
		preferences.save();
		pathPanel.reset();
		dispose();
	}

	/**
	 * Fills the status labels from the tree's selected item, or hides them when there is none.
	 * Example: base path /work and item path a/b give the tooltip /work/a/b, while the label shows
	 * a/b. Any exception is logged at debug level and clears confirmed.
	 */
	private void refreshSelection() {
		try {
			AppContext5 ctx;
			ctx = App.getInstance().getActiveContext();
			var basePath = preferences.getBasePath(ctx);
			{
				if (CollectionUtil.isEmpty(selectedPath)) {
					this.selectedPath = basePath;
				}
			}
			var item = getResult();
			boolean notEmpty = (item != null);

			nameLabel.setVisible(notEmpty);
			pathLabel.setVisible(notEmpty);
			iconLabel.setVisible(notEmpty);

			if (notEmpty) {
				var childPath = item.getFullPath();
				var fullPath = basePath.resolve(childPath).toString();
				nameLabel.setText(item.getDisplayName());
				pathLabel.setText(childPath.toString());
				pathLabel.setToolTipText(fullPath);
				iconLabel.setText("");
				iconLabel.setIcon(item.getIcon());
				iconLabel.setToolTipText(fullPath);
				// A visible selection counts as confirmed, so a plain close after picking can
				// still return it.
				confirmed = true;
			}

		} catch (Exception e) {
			Log.Logs.debug(Log.describe(e));
			confirmed = false;
		}

	}

	@Override
	public void mouseReleased(MouseEvent mouseEvent) {
		refreshSelection();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	// Decodes the packed string table: two packed sections, each part XOR-ed with a section key and a 7-entry mask.
	static {
		String[] decoded = new String[71];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each part's length is read from the character just before it, and position then skips
		// past that length character. Only the first part of each section uses the preset length.
		char partLength = 6;
		int position = -1;
		int key = 54;
		boolean secondSection = false;
		while (true) {
			position++;
			String part = packed.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 47;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 100;
						break;
				}
				// The effective XOR value per character is the section key combined with the mask
				// chosen by the character's index modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			// After the first section runs out, the loop restarts on the second section with its
			// own key and first-part length; after the second section it stops.
			if (secondSection) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 18;
			position = -1;
			key = 48;
			secondSection = true;
		}
		// resourceKey is taken from the finished table, so it must be assigned after strings.
		strings = decoded;
		resourceKey = ProjectPickerDialog.strings[26];
	}

	private static Exception unwrapException(final Exception ex) {
		return ex;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T {
		throw (T) t;
	}
}
