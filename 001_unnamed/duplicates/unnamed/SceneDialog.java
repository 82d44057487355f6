package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import org.jogamp.java3d.BranchGroup;

import geometry.Matrix4dExt;

public class SceneDialog extends JDialog implements ChangeListener2, TreeListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	ActionListener escapeAction = e -> close();
	private boolean dirty = false;
	private AppContext4 session = null;
	static ResourceLoader settings;
	private FolderSpec settingsSource;
	boolean ignoreChanges = false;
	private PathChooserPanel pathChooser;
	JPanel infoPanel;
	private DesignDisplayPanel sideBar;
	private Path selectedPath = FileUtils2.EMPTY_PATH;
	protected FileTreeModel view = null;
	private DesignNode currentScene = null;
	private boolean loaded = false;
	private OptionFilterPanel table = null;
	private JPanel tablePanel = null;
	private WalkView viewer;
	private static final String[] strings;
	public static final String TITLE;

	static {
		// the string table is stored XOR-encoded as length-prefixed chunks in two blocks
		String[] decoded = new String[17];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 'U';
		int pos = -1;
		int key = 116;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 10;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 127;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 58;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			pos = -1;
			key = 12;
			lastBlock = true;
		}
		strings = decoded;
		TITLE = strings[6];
	}

	private JRadioButton scanButton = null;
	private ProgressPanel selection = new ProgressPanel();
	private FileNode scene;

	public SceneDialog(Window owner, AppContext4 session, FolderSpec settingsSource, ResourceLoader settings) {
		super(owner, Dialog.ModalityType.MODELESS);
		setIconImage(Toolkit.getDefaultToolkit().getImage(SceneDialog.class.getResource(strings[1])));
		addWindowListener(new WindowClosingHideListener(this));
		addComponentListener(new ShownRefreshListener(this));
		SceneDialog.settings = settings;
		this.session = session;
		this.settingsSource = settingsSource;
		final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.registerKeyboardAction(escapeAction, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setTitle(strings[10]);
		view = session.getTreeModel();
		view.addListener(this);
		viewer = createViewer();
		this.session.setDesignViewer(viewer);
		final JPanel leftPanel = createTablePanel();
		sideBar = new DesignDisplayPanel(this);
		final JSplitPane rightSplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewer, sideBar);
		rightSplitpane.addPropertyChangeListener(strings[11], new OwnerPropertyListener(this));
		rightSplitpane.setOneTouchExpandable(true);
		rightSplitpane.setContinuousLayout(true);
		final JSplitPane centerPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightSplitpane);
		centerPane.addPropertyChangeListener(strings[14], new OwnerPropertyListenerCopy(this));
		centerPane.setOneTouchExpandable(true);
		centerPane.setContinuousLayout(true);
		centerPane.setDividerLocation(0.6d);
		centerPane.setResizeWeight(0.25d);
		getContentPane().add(strings[15], centerPane);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setSize(800, 500);
		setLocationRelativeTo(session.getMainFrame());
	}

	private JPanel createTablePanel() {
		final FileDropTree fileTree = session.getFileTree();
		final JPanel panel = new JPanel(new BorderLayout());
		if (fileTree == null) {
			Log.Logs.error(strings[9]);
			return panel;
		}
		fileTree.setTreeTableModel(session.getSceneModel());
		fileTree.setAutoCreateRowSorter(true);
		final String[] filterNames = session.getFilterNames();
		final OptionFilterPanel filterField = new OptionFilterPanel(session, filterNames);
		filterField.addListener(fileTree);
		panel.add(filterField, strings[3]);
		panel.add(new JScrollPane(fileTree), strings[13]);
		return panel;
	}

	private WalkView createViewer() {
		final WalkView viewerPanel = new NullPickTool(this, session, RefreshMode.MANUAL, true, null);
		viewerPanel.enableSetting(strings[16]);
		viewerPanel.setToolbarVisible(false);
		viewerPanel.setScanOption(ScanMode.SCAN, false, true);
		viewerPanel.setScanOption(ScanMode.UHD, false, true);
		viewerPanel.setScanOption(ScanMode.SCANUHD, false, true);
		viewerPanel.setShowGrid(false);
		viewerPanel.setShowAxes(false);
		viewerPanel.setToolbarVisible(false);
		viewerPanel.setStatusVisible(false);
		viewerPanel.setMinimumSize(new Dimension(300, 300));
		viewerPanel.setTooltip(strings[4]);
		viewerPanel.setViewName(strings[12]);
		viewerPanel.setPicking(false);
		Consumer<KeyAction> zoomAction = e -> {
			final BoundingBox2 bounds = currentScene.getBounds();
			if (!BoundingBox2.isValid(bounds))
				return;
			viewer.getRenderer().fitToBounds(bounds, scene.getSize(), true);
		};
		NavigationMenu.addButton(null, viewerPanel, strings[2], strings[5], strings[8], zoomAction).setActive(true);
		viewerPanel.getRenderer().setRenderStyle(Projection4.ESON);
		viewerPanel.getRenderer().setAntialias(false);
		return viewerPanel;
	}

	public void refresh() {
		if (currentScene != null && scene != null) {
			currentScene.setScale(sideBar.getScale());
			currentScene.setLocked(sideBar.isLocked());
			currentScene.setEnabled(sideBar.isSelectable());
			updateSelection(true);
		}
	}

	private void updateSelection(boolean doZoom) {
		final Collection<BranchGroup> branches = new HashSet<>();
		if (scene != null) {
			scene.forEachNode(node -> node.forEachEntity(bn -> {
				final SceneEntry pr = SceneGraphUtil.buildNode(bn, viewer.getRenderer());
				if (pr != null && pr.behavior != null)
					branches.add(pr.behavior);
			}));
		}
		final Matrix4dExt trf = currentScene != null && !currentScene.isVisible() ? ArrayUtil.multiply(new Matrix4dExt[] { FlipTransform.getMatrix() }) : null;
		applyCollection(branches, trf, doZoom && currentScene != null);
	}

	private void applyCollection(Collection<BranchGroup> branches, Matrix4dExt worldXform, boolean doZoom) {
		final SceneManager sceneGraph = viewer.getRenderer() != null ? viewer.getRenderer().getBatches() : null;
		if (sceneGraph != null)
			sceneGraph.setContent(branches, worldXform);
		if (doZoom) {
			final BoundingBox2 bounds = currentScene.getBounds();
			if (!BoundingBox2.isValid(bounds))
				return;
			viewer.getRenderer().fitToBounds(bounds, scene.getSize(), true);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public DesignNode getCurrentScene() {
		return currentScene;
	}

	public void checkPathChange() {
		if (!pathChooser.getSelectedPath().equals(selectedPath)) {
			this.selectedPath = pathChooser.getSelectedPath();
			setPath(selectedPath);
		}
	}

	public void setPath(Path path) {
		this.session.openPath(path.toString(), true);
	}

	final void applySettings() {
		try {
			ignoreChanges = true;
			dirty = false;
			pathChooser.setAppendProjectName(false);
			pathChooser.setPath(String.valueOf(this.settingsSource.getSettingsPath()));
			ignoreChanges = false;
		} catch (Exception e) {
			Log.Logs.debug(Log.describe(e));
		}
	}

	final void close() {
		int result = 0;
		if (dirty) {
			result = JOptionPane.showConfirmDialog(this, strings[0], strings[7], JOptionPane.OK_CANCEL_OPTION);
		}
		if (result == 0) {
			dirty = false;
			loaded = false;
			if (infoPanel != null)
				infoPanel.setVisible(false);
			settingsSource.saveSettings(App.getCurrent().getSettings());
			if (table != null) {
				table.reset();
			}
			setViewVisible(false);
			session.setDesignViewer(null);
		}
		this.dispose();
	}

	public void setViewVisible(boolean val) {
		viewer.setEditable(val);
		setVisible(val);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

	@Override
	public void onChange(ChangeEvent3 evt) {
		if (!ignoreChanges)
			dirty = true;
		checkPathChange();
	}

	private void loadScene(DesignNode root) {
		try {
			Path p = this.settingsSource.getSettingsPath();
			try {
				if (selectedPath.equals(FileUtils2.EMPTY_PATH))
					selectedPath = p;
			} catch (Exception e) {
				throw unwrap(e);
			}
			FileNode tdoc = null;
			try {
				currentScene = root;
				sideBar.setScene(currentScene);
				if (currentScene != null) {
					tdoc = root.getDocument();
				}
			} catch (Exception e) {
				throw unwrap(e);
			}
			scene = tdoc;
			loaded = true;
		} catch (Exception e) {
			Log.Logs.debug(Log.describe(e));
			loaded = false;
		}
	}

	@Override
	public void onAdded(Quad2 args) {
		DesignNode root = (DesignNode) args.getFirst();
		loadScene(root);
		updateSelection(true);
	}


	@Override
	public void onChanged(Quad2 args) {

	}

	@Override
	public void onRemoved(Quad2 args) {

	}

	private static Exception unwrap(Exception of) {
		return of;
	}

}
