/*
 * Builds the main explorer window: a tree table of the controller's items under an option filter
 * panel, a toolbar of visibility toggles and an export button, and, when scanning is enabled, an
 * embedded viewer beside it in a split pane. Selection flows from view events into
 * setSelectedItem, which stores the item and its parent and calls refreshSelection to push the
 * chosen set to the viewer. Progress events queue window updates onto the Swing event thread. A
 * static mode value, set to 112 while the string table loads and possibly changed at the end of
 * the constructor, steers the startup flag used by the constructor, onProgress and setVisible.
 */
package unnamed;

import layer.IsolationMode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class MainFrame extends JFrame implements ChainListener, KeyFilter, ChangeObserver, SelectionStateListener {
	public static final int ZERO = 0;
	public static final double SCALE_HALF = 0.5;
	public static final String STRINGS_TITLE;

	/**
	 * Points at the most recently constructed frame; getInstance returns null until a constructor
	 * has run.
	 */
	private static MainFrame instance;

	public Item5 getSelectedItem() {
		return selectedItem;
	}

	public static MainFrame getInstance() {
		return instance;
	}
	private WalkFlyView scanPanel;
	Item5 selectedItem;
	private Item5 selectedParent;
	public Controller controller;

	AppContext2 app = null;
	MultiValueStore tracker = new MultiValueStore();
	private String title = "";
	ProgressPanel model = new ProgressPanel();
	/**
	 * Only read by accepts, where it decides whether navigation keys are reported.
	 */
	boolean navigationKeysBlocked = false;
	long lastUpdate;
	private PropertyMap props = new PropertyMap();
	private JRadioButton firstRadio = null, secondRadio = null, thirdRadio = null;
	private boolean selectedVisible = true; // whether to show selected item in
											// viewer
	private boolean otherVisible = true; // whether to show other items in viewer
	private boolean parentSelectable = true; // when selecting an item in the
												// explorer, select parent

	public AppContext2 getApp() {
		return app;
	}

	public String getTitleText() {
		return title;
	}

	public boolean isSelectedVisible() {
		return selectedVisible;
	}

	public boolean isOtherVisible() {
		return otherVisible;
	}

	public boolean isParentSelectable() {
		return parentSelectable;
	}

	public void setSelectedVisible(boolean selectedVisible) {
		this.selectedVisible = selectedVisible;
	}

	public void setOtherVisible(boolean otherVisible) {
		this.otherVisible = otherVisible;
	}

	public void setParentSelectable(boolean parentSelectable) {
		this.parentSelectable = parentSelectable;
	}

	public MainFrame(AppContext2 app, PropertyMap settings, String title, PropertyMap tags) {
		// With the static mode at 112 this is 0; it is 114 only when mode has been set to 0.
		int flag = getStartupCode();

		ModelSettings modelSettings = AppContext7.getCurrentMaterial().getSettings();
		Log.logger.info(strings[20]);

		// Published before the rest of construction, so getInstance can return a frame that is not
		// yet laid out.
		instance = this;
		setAlwaysOnTop(false);

		MainFrame.this.app = app;

		MainFrame.this.title = title;
		MainFrame.this.props = tags;

		this.addWindowFocusListener(new FocusTracker(this));
		URL iconURL = ResourceLocator.getResource(strings[11]);

		this.setIconImage(Toolkit.getDefaultToolkit().getImage(iconURL));

		// initialize controller
		controller = new Controller(MainFrame.this.app, this);
		// The controller is shared with the application context, registered as a project listener
		// and attached to this frame before its root node is read for the table model.
		MainFrame.this.app.setController(controller);

		AppContext4.getInstance().addProjectListener((ProjectListener) controller);

		controller.attach(this);

		controller.applySettings(modelSettings);

		TreeNode3 rootNode = controller.getRootNode();

		// log the loaded settings
		String[] settingList = SettingsLoader.loadSettings();
		// Every entry ends up on its own line either way: for [a, b, c] the result is a\nb\nc\n
		// whether the first entry is taken before the loop or inside it; a null list leaves it
		// empty.
		String result = "";

		if (settingList != null) {
			int index = 0;
			// with a startup flag set, the first entry is taken without a bounds check
			if (flag != 0) {
				result += settingList[index++] + "\n";
			}
			for (; index < settingList.length; index++) {
				result += settingList[index] + "\n";
			}
		}
		Log.logger.info(strings[27] + result);

		boolean useErm = SettingsLoader.isErmEnabled();
		int computeTime = SettingsLoader.getComputeTime();

		PropertyMap ermRules = ErmParser.parseRules(settingList);

		PropertyMap ermTalentReqs = ErmParser.parseTalentRequirements(settingList);

		ArrayList<String> props = SettingsLoader.getProperties();

		PropertyMap intelPropReqs = SettingsLoader.getIntelRequirements();

		TreeModelView outlineModel = new TreeModelView(rootNode, settingList);

		outlineModel.addTreeModelListener(new TreeListener());

		SelectableTreeTable treetable = new SelectableTreeTable(controller, outlineModel, MainFrame.this.props, useErm,
				computeTime, ermRules, ermTalentReqs, props, intelPropReqs);

		controller.setTreeTable(treetable);

		AppContext7.getInstance().registerTable(treetable);

		treetable.applyTableSettings(MainFrame.this.app.getTableSettings());

		treetable.setAutoCreateRowSorter(true);

		String[] optionLabels = MainFrame.this.app.getOptionLabels();
		String entryToSplit = SettingsLoader.getOptionEntry();

		// A non-null option entry replaces the labels from the application; splitting on the empty
		// pattern yields one label per character, so "abc" gives a, b and c.
		if (entryToSplit != null) {
			String content = entryToSplit;
			optionLabels = content.split("");
		}

		OptionFilterPanel optionsPanel = new OptionFilterPanel(app, optionLabels);
		optionsPanel.setTable(treetable);

		JPanel left = new JPanel(new BorderLayout());

		left.add(optionsPanel, strings[4]);
		left.add(new JScrollPane(treetable), strings[2]);

		JToolBar toolBar = createToolBar();

		getContentPane().add(strings[5], toolBar);

		// The split pane puts the table panel left and the viewer right; the divider starts at 60
		// percent of the width and the left side takes a quarter of any later extra space.
		if (SettingsLoader.scanEnabled) {

			initScanPanel();

			JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, scanPanel);
			splitPanel.setOneTouchExpandable(true);
			splitPanel.setDividerLocation(0.6);
			splitPanel.setResizeWeight(0.25);

			getContentPane().add(strings[16], splitPanel);

			// A Swing component has only one parent, so adding left again here moves it out of the
			// split pane into the content pane.
			if (flag != 0) {
				getContentPane().add(strings[16], left);
			}
		} else {

			getContentPane().add(strings[16], left);
		}
		setTitle(LocalizedMessage.format(strings[9], new Object[0]));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		// The fixed 1300 by 800 size overrides the size that pack computed.
		setSize(1300, 800);
		setLocationRelativeTo(app.getMainWindow());

		// A nonzero counter raises the startup flag by one and stores it as the mode, e.g. flag 0
		// becomes mode 1, after which getStartupCode still returns 0.
		if (Counter2.getCount() != 0) {
			flag++;
			setStartupCode(flag);
		}
	}

	/**
	 * Turns off the viewer's toolbar, status bar, menu and full-screen mode, disables the three
	 * scan types, then registers it with the application as notification listener, scene and view
	 * and adds an image overlay to the dispatcher. Only called when scanning is enabled, so
	 * scanPanel stays null otherwise and the methods below test for that.
	 */
	private void initScanPanel() {

		scanPanel = new WalkFlyPanel(this, app, ViewMode.MANUAL, true, null);

		scanPanel.setViewTitle(strings[0]);
		scanPanel.setToolBarShown(false);
		scanPanel.setScanTypeEnabled(ScanType.SCAN, false, true);
		scanPanel.setScanTypeEnabled(ScanType.UHD, false, true);
		scanPanel.setScanTypeEnabled(ScanType.SCANUHD, false, true);

		scanPanel.setStatusShown(false);

		scanPanel.setMenuShown(false);
		scanPanel.setEmbedded(true);

		scanPanel.setFullscreenAllowed(false);

		// The small minimum size lets the split pane divider shrink the viewer almost away.
		scanPanel.setMinimumSize(new Dimension(20, 20));

		scanPanel.setPreferencesKey(strings[12]);
		scanPanel.setLayoutKey(strings[14]);
		scanPanel.setCompact(true);
		{
			app.addNotificationListener((NotificationListener) scanPanel);
		}

		scanPanel.getViewer().setLightingMode(LightingMode.ESON);
		scanPanel.getViewer().setAutoZoom(false);

		app.addScene(scanPanel.getViewer().getScene());

		app.addView(scanPanel);

		ImageOverlay overlayRenderer = new ImageOverlay(scanPanel);

		AppContext2.getDispatcher().addOverlay(overlayRenderer);
	}

	/**
	 * Resets the walk that the viewer's scene keeps for the item's material; with no viewer, no
	 * item or no such walk it does nothing.
	 */
	private void clearHighlight(Item5 selected) {
		if (scanPanel == null)
			return;

		if (selected == null)
			return;

		Walk setPersister = scanPanel.getViewer().getScene()
				.findWalk(selected.getMaterial());

		if (setPersister != null) {

			setPersister.reset();
		}
	}

	/**
	 * Resets the item's walk like clearHighlight, then grows the item's bounds by SCALE_HALF, fits
	 * a camera to them and adds an isolating clip rule with that camera. An unusable box or a null
	 * or invalid camera stops after the reset.
	 */
	private void applyIsolation(Item5 item) {
		if (scanPanel == null)
			return;

		if (item == null)
			return;

		Walk setPersister = scanPanel.getViewer().getScene()
				.findWalk(item.getMaterial());

		if (setPersister != null) {

			setPersister.reset();

			BoundingBox2 bounds = item.getBounds();
			if (BoundingBox2.isUsable(bounds)) {
				bounds.expand(SCALE_HALF);
				Camera camera = Camera.fitTo(bounds, item.getMaterial());
				if (camera != null && camera.isValid()) {

					ClipRule rule = new ClipRule(item.getMaterial().getId(), null, true, strings[19]);
					rule.setCamera(camera, IsolationMode.ISOLATE);

					setPersister.addClipRule(rule, true);
				}
			}
		}
	}

	/**
	 * Apply a filter rule to the scan panel, if there is one.
	 */
	public void applyFilter(FilterRule filter) {
		if (scanPanel != null) {
			scanPanel.applyFilter(filter);
		}
	}

	/**
	 * Showing loads the current material into an active viewer; hiding leaves the viewer as it is
	 * and only hides the frame, while the setVisible override handles dispatcher registration.
	 */
	public void setScanVisible(boolean value) {
		Material3 material = AppContext7.getCurrentMaterial();

		if (value && this.scanPanel != null) {
			scanPanel.setActive(value);
			scanPanel.setMaterial(material);
		}
		setVisible(value);
	}

	/**
	 * Builds two bordered groups: three radio buttons that start from the show-selected,
	 * show-other and select-parent flags and run actions given this frame, and an export button.
	 */
	private JToolBar createToolBar() {
		final JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
		toolbar.setFloatable(false);
		String dummyGroupName = strings[25];
		LocalizedMessage tooltip = null;

		// add visibility toggles

		JToolBar showGroup = new JToolBar();
		showGroup.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

		firstRadio = ButtonFactory.createRadioButton(LocalizedMessage.DEFAULT, strings[23],
				strings[13], strings[13],
				strings[13], dummyGroupName, null, new ShowSelectedAction(this, ""), tooltip, 26);
		showGroup.add(firstRadio);
		firstRadio.setSelected(isSelectedVisible());

		secondRadio = ButtonFactory.createRadioButton(LocalizedMessage.DEFAULT, strings[1],
				strings[1], strings[1],
				strings[1], dummyGroupName, null, new ShowOtherAction(this, ""), tooltip, 26);
		showGroup.add(secondRadio);
		secondRadio.setSelected(isOtherVisible());

		thirdRadio = ButtonFactory.createRadioButton(LocalizedMessage.DEFAULT, strings[26],
				strings[10], strings[21],
				strings[18], dummyGroupName, null, new SelectParentAction(this, ""), tooltip, 26);
		showGroup.add(thirdRadio);
		thirdRadio.setSelected(isParentSelectable());

		toolbar.add(showGroup);
		toolbar.addSeparator();
		
		JToolBar actionGroup = new JToolBar();
		actionGroup.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

		ExportAction exportAction = new ExportAction(this, "");

		actionGroup.add(ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[] {strings[6]}), dummyGroupName, null, exportAction, tooltip, 26));


		toolbar.add(actionGroup);
		toolbar.addSeparator();
		toolbar.invalidate();
		return toolbar;
	}

	@Override
	public void onProgress(ChainEvent progressEvent) {
		PropertyMap tags = progressEvent.getProperties();
		TaskChain spender = (TaskChain) tags.get(strings[17]);
		int index = ((Integer) tags.get(strings[8])).intValue();
		int flag = getStartupCode();
		int status = ((Integer) tags.get(strings[3])).intValue();
		int delta = ((Integer) tags.get(strings[7])).intValue();
		double progress = ((Double) tags.get(strings[22])).doubleValue();

		if (model != null) {
			// Status 3 queues an export task; when the startup flag is 0, which holds while mode
			// is nonzero, it stops there without showing the window or setting the bar.
			if (status == 3) {
				SwingUtilities.invokeLater(new ExportTask3(this));
				if (flag == 0) {
					tags.put(strings[15], Double.valueOf(progress));
					return;
				}
			}
			SwingUtilities.invokeLater(new ShowWindowTask(this));
			// Progress becomes a whole percentage by truncation, e.g. 0.427 gives 42; both tasks
			// run later on the Swing event thread.
			SwingUtilities.invokeLater(new SetValueTask(this, (int) (100.0 * progress)));
		}
		tags.put(strings[15], Double.valueOf(progress));
	}

	@Override
	public void setVisible(boolean value) {
		// Showing registers the frame with the dispatcher but undoes it at once when mode is 0, so
		// it stays registered only while shown with a nonzero mode; hiding always unregisters.
		int currentMode = getMode();
		if (value) {
			AppContext2.getDispatcher().register(this);
			if (currentMode == 0) {
				AppContext2.getDispatcher().unregister(this);
			}
		} else {
			AppContext2.getDispatcher().unregister(this);
		}
		super.setVisible(value);
	}

	@Override
	public boolean accepts(KeyEvent e) {
		if (navigationKeysBlocked) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_HOME:
			case KeyEvent.VK_END:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * A null or non-selectable item clears both the selection and its parent; the viewer is then
	 * refreshed with zoom.
	 */
	public void setSelectedItem(Item5 item) {
		selectedItem = (item != null && item.isSelectable()) ? item : null;
		selectedParent = (selectedItem != null) ? selectedItem.getParentItem() : null;

		refreshSelection(true);
	}

	/**
	 * Builds the set shown in the viewer from the toggles: with selectedVisible off and
	 * parentSelectable on, only the parent is shown. Without a selection the set is empty and the
	 * current material is used instead of the item's.
	 */
	public void refreshSelection(boolean shouldZoom) {
		if (scanPanel == null)
			return;

		// update selection
		Set<Item5> selection = new HashSet<>();

		if (selectedItem != null) {
			if (selectedVisible) {
				selection.add(selectedItem);
			}

			// add the parent if enabled
			if (parentSelectable && selectedParent != null) {
				selection.add(selectedParent);
			}
		}

		Material3 activeTransaction = null;
		if (selectedItem != null) {
			activeTransaction = selectedItem.getMaterial();
		} else {
			activeTransaction = AppContext7.getCurrentMaterial();
		}

		scanPanel.showItems(selection, activeTransaction, false);

		if (shouldZoom) {
			scanPanel.getViewer().zoomToSelection(true);
		}
	}

	@Override
	public void onViewChanged(ViewEvent event) {
		// Only selection changes matter; the first object of the event becomes the new selection.
		switch (event.getType()) {
		case SELECTION_CHANGED:
			setSelectedItem(CollectionUtil.first(event.getObjects()));
			break;
		default:
			break;
		}
	}

	@Override
	public void onOpen(ModelEvent event) {
	}

	@Override
	public void onClose(ModelEvent event) {
	}

	@Override
	public void onReady(ModelEvent event) {
	}

	@Override
	public void onError(ModelEvent event) {
	}

	@Override
	public void onChange(ModelEvent event) {
	}

	/**
	 * Shared startup state, written by the static initializer and the constructor and read by
	 * getStartupCode and setVisible.
	 */
	private static int mode;

	private static final String[] strings;

	// decode the packed string table
	static {
		String[] decoded = new String[28];
		int count = 0;
		// Sets the mode nonzero before any frame exists, so getStartupCode returns 0 unless the
		// mode is later set to 0.
		setStartupCode(112);
		int[] mask = {103, 86, 23, 52, 105, 98, 92};
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 12;
		int offset = -1;
		int key = 46;
		boolean lastBlock = false;

		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask[index % 7];
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();

			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			chunkLength = 18;
			offset = -1;
			key = 27;
			lastBlock = true;
		}
		strings = decoded;
		// Taken from the finished table, so it must follow the loop that fills it.
		STRINGS_TITLE = strings[24];
	}

	public static void setStartupCode(int value) {
		MainFrame.mode = value;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * Returns 114 when mode is 0 and 0 for any other mode, e.g. 0 for the initial 112.
	 */
	public static int getStartupCode() {
		if (getMode() == 0) {
			return 114;
		}

		return ZERO;
	}
}
