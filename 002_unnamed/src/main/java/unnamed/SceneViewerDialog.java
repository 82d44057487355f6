/*
 * Modeless dialog that puts a data table with a filter panel beside a 3D viewer and a layer
 * display panel, arranged in nested split panes. The constructor takes the view model from the
 * controller, subscribes to its layer events, and builds the viewer, handing it back to the
 * controller. When a layer loads, loadDocument stores the layer and its model. updateScene then
 * turns each model item into a Java3D BranchGroup, sends the set to the view and focuses the
 * camera on the layer's bounds. Payload events set the modified flag unless the dialog is updating
 * itself, and pass any newly chosen path to the controller. close, which Escape also triggers,
 * asks for confirmation when there are modifications.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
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

import geometry.Matrix4dExt;
import org.jogamp.java3d.BranchGroup;

public class SceneViewerDialog extends JDialog 
	implements 
	PayloadListener, 
	LayerListener, 
	PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Bound at construction and registered on the root pane for the Escape key, so Escape closes
	 * the dialog.
	 */
	ActionListener escapeAction = this::onEscapePressed;
	private boolean modified = false;

	private AppContext3 controller = null;

	/**
	 * Static and overwritten by every constructor, so all instances share the locator passed last.
	 */
	static ResourceLocator preferences;

	private AppEnvironment workspace;

	// Set while the dialog updates its own state, so that changes are not counted as modifications.
	boolean updating = false;

	private PathChooserPanel pathField;

	JPanel infoPanel;

	private LayerDisplayPanel statusPanel;

	protected ViewModel viewModel = null;

	/**
	 * Starts at the EMPTY_PATH constant; loadDocument replaces it with the project path only while
	 * it still holds that constant.
	 */
	private Path lastPath = FileUtils2.EMPTY_PATH;
	
	private Layer3 currentDocument = null;
	
	private boolean loaded = false;
	
	private OptionFilterPanel selectionPanel = null;

	private JPanel emptyPanel = null;
	
	private Listenable viewer;
	
	public static final String defaultKey;

	private JRadioButton radioButton = null;

	private ProgressPanel state = new ProgressPanel();
	
	private Analysis2 scene;
	
	private static final String[] stringTable;

	// Decodes the string table used by this class.
	static 
	{
		String[] table = new String[17];
		int tableIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		int segmentLength = 13;
		int position = -1;
		int xorKey = 51;
		boolean lastBlock = false;
		while (true)
		{
			position++;
			char[] segment = encoded.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 3;
						break;
					case 2:
						mask = 79;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 107;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 86;
						break;
				}
				segment[index] = (char) (segment[index] ^ (xorKey ^ mask));
				index++;
			}
			while (index < segment.length);

			table[tableIndex++] = new String(segment).intern();
			position += segmentLength;
			if (position < encodedLength)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}

			if (lastBlock)
				break;

			encoded = "";
			encodedLength = "".length();
			segmentLength = 15;
			position = -1;
			xorKey = 64;
			lastBlock = true;
		}

		stringTable = table;
		// Assigned only after the table is built, because this public constant is read from it.
		defaultKey = stringTable[0];
	}
	
	
	/**
	 * Constructs a new SceneViewerDialog.
	 *
	 * @param parent      The owner window.
	 * @param controller  The application context that supplies the table and the viewer.
	 * @param workspace   The environment providing the project path.
	 * @param preferences The shared resource locator.
	 */
	public SceneViewerDialog(Window parent, AppContext3 controller, AppEnvironment workspace, ResourceLocator preferences)
	{
		super(parent, Dialog.ModalityType.MODELESS);

		// The icon is loaded as a resource relative to this class.
		setIconImage(Toolkit.getDefaultToolkit().getImage(SceneViewerDialog.class.getResource(stringTable[5])));
		addWindowListener(new HideOnCloseListener(this));
		addComponentListener(new VisibleRefreshListener(this));

		SceneViewerDialog.preferences = preferences;
		this.controller = controller;
		this.workspace = workspace;

		KeyStroke closeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().registerKeyboardAction(escapeAction, closeStroke,
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		this.setTitle(stringTable[12]);
		this.viewModel = controller.getViewModel();
		// Registers this dialog so that onLayerLoaded receives newly loaded layers.
		viewModel.addLayerListener(this);

		//Create the components.
		this.viewer = createViewer();
		this.controller.setViewer(viewer);
		
		JPanel tablePanel = createTablePanel();
		this.statusPanel = new LayerDisplayPanel(this);
		JSplitPane contentPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewer, statusPanel);
		contentPanel.addPropertyChangeListener(stringTable[2], new ThemeChangeListener(this));
		contentPanel.setOneTouchExpandable(true);
		contentPanel.setContinuousLayout(true);

		JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePanel, contentPanel);
		splitPanel.addPropertyChangeListener(stringTable[15], new ThemeChangeWatcher(this));
		splitPanel.setOneTouchExpandable(true);
		splitPanel.setContinuousLayout(true);
		// The divider starts at 60 percent of the width. The resize weight of .25 gives the table
		// side a quarter of any extra space when the dialog grows.
		splitPanel.setDividerLocation(.6d);
		splitPanel.setResizeWeight(.25);
		
		this.getContentPane().add(stringTable[7], splitPanel);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.pack();
		// Replaces the packed size with a fixed 800 by 500.
		setSize(800, 500);
		this.setLocationRelativeTo(controller.getMainFrame());
	}

	// Creates the panel holding the table and its filter panel.
	private JPanel createTablePanel()
	{
		int demoMode = DisplaySettingsDialog.isThemeDefault();
		DataTable table = controller.getTable();
		JPanel panel = new JPanel(new BorderLayout());
		if (table == null)
		{
			Log.logger.error(stringTable[10]);
			// With no table, the empty panel is returned early only when isThemeDefault gives a
			// nonzero value; otherwise the method goes on.
			if(demoMode != 0) return panel;
		}
		table.setDataModel(controller.getTableModel());
		table.setAutoCreateRowSorter(true);
		String[] groups = controller.getFilterGroups();
	    OptionFilterPanel filterPanel = new OptionFilterPanel(controller, groups);
	    // The table listens to the filter panel so that filter changes reach it.
	    filterPanel.addListener(table);	    
	    
	    panel.add(filterPanel, stringTable[1]);

		panel.add(new JScrollPane(table), stringTable[3]);

		return panel;
	}
	
	private Listenable createViewer()
	{
		WalkFlyView view = new NoOpInteractor(this, controller, LayoutMode.MANUAL, true, null);
		view.putSetting(stringTable[11]);
		view.setToolbarVisible(false);
		view.setScanType(ScanType.SCAN, false, true);
		view.setScanType(ScanType.UHD, false, true);
		view.setScanType(ScanType.SCANUHD, false, true);
		view.setGridVisible(false);
		view.setStatusBar(false);
		view.setScaleVisible(false);
		view.setCompass(false);
		view.setMinimumSize(new Dimension(300, 300));
		view.setHelpText(stringTable[14]);
		view.setIconName(stringTable[8]);
		view.setMenuEnabled(false);
		
		// Focuses the renderer on the bounds of the current layer.
		Consumer<HitInfo> action = info -> {
			BoundingBox2 bounds = currentDocument.getBounds();
			if (!BoundingBox2.isValid(bounds)) return;
			viewer.getSceneContext().focusOn(bounds, scene.getConfig(), true);
		};

		NavigationToolbar.addButtonTo(null, view, stringTable[16], stringTable[13], stringTable[4],
														action).setActive(true);
		
		view.getSceneContext().setLighting(LightingMode.ESON);
		view.getSceneContext().setAntialiasing(false);
		
		return view;
	}
	
	public void refreshView()
	{
		// Does nothing until a layer and its model have been loaded.
		if (this.currentDocument == null || this.scene == null) return;
			
		// Copies mode, fill and visibility from the status panel onto the layer, then rebuilds the
		// scene and refocuses.
		this.currentDocument.setMode(statusPanel.getMode());
		this.currentDocument.setFilled(statusPanel.isFilled());
		this.currentDocument.setVisible(statusPanel.isShown());
		updateScene(true);
	}

	private void updateScene(boolean reset)
	{
		// A HashSet adds a BranchGroup returned for several items only once. Items whose load
		// gives null data or a null binding are skipped. With no scene, an empty collection is
		// passed on.
		Collection<BranchGroup> bgs = new HashSet<>();

		if(scene != null)
			scene.visitItems(element -> 
			{
				Binding3 data = SceneGraphUtils.loadScene(element, viewer.getSceneContext());
				if(data != null && data.binding != null)
					bgs.add(data.binding);
			});

		// Top-down layers pass null; all other layers pass a fresh copy of the flip matrix.
		Matrix4dExt flip = currentDocument.isTopDown() ? null : TransformUtil.copyFlipMatrix4dAlt();
		setBranchGroups(bgs, flip, reset);
	}
	
	private void setBranchGroups(Collection<BranchGroup> bgs, Matrix4dExt flip, boolean reset)
	{
		viewer.getSceneContext().getView().setItems(bgs, flip);

		// The items are set first, so invalid bounds skip only the camera focus and not the new
		// scene content.
		if(reset)
		{
			BoundingBox2 bounds = currentDocument.getBounds();

			if (!BoundingBox2.isValid(bounds)) return;
			viewer.getSceneContext().focusOn(bounds, scene.getConfig(), true);
		}
	}
	
		
	/**
	 * Returns whether the last layer was loaded successfully.
	 *
	 * @return Whether a layer was loaded.
	 */
	public boolean isLoaded()
	{
		return this.loaded;
	}
	
	public Layer3 getDocument()
	{
		return currentDocument;
	}
	
	/**
	 * Checks if the path in the path panel has changed and if so, stores it
	 * and passes it on to the controller.
	 */
	public void checkPathChanged()
	{
		// Only a real change of path reaches the controller, so repeated payload events with the
		// same path do not reopen the file.
		if (!pathField.getSelectedPath().equals(this.lastPath)) 
		{
			this.lastPath = pathField.getSelectedPath();
			setPath(lastPath);
		}
	}
				
	/**
	 * Passes the given path to the controller.
	 *
	 * @param path Location of file to open
	 */
	public void setPath(Path path)
	{
		controller.openPath(path.toString(), true);
	}

	/**
	 * Resets the path panel to the project path of the workspace.
	 */
	final void reload() 
	{
		try 
		{
			// While updating is set, payload events fired by changing the path field do not mark
			// the dialog as modified.
			updating = true;
			modified = false;

			pathField.setAppendProjectName(false);
			pathField.setPath(workspace.getProjectPath());

			updating = false;
		}
		catch(Exception e) 
		{
			Log.logger.debug(Log.format(e));
		}
	}
	
	/**
	 * Closes the dialog, asking for confirmation first if there are
	 * unsaved modifications.
	 */
	final void close() 
	{
		// Starting at YES_OPTION lets an unmodified dialog close without a prompt. With
		// OK_CANCEL_OPTION, OK returns the same value as YES_OPTION.
		int confirm = JOptionPane.YES_OPTION;

		if(modified)
			confirm = JOptionPane.showConfirmDialog(this, stringTable[9], stringTable[6], JOptionPane.OK_CANCEL_OPTION);
		
		if (confirm == JOptionPane.YES_OPTION) 
		{
			modified = false;
			loaded = false;

			if (infoPanel!=null) 
				infoPanel.setVisible(false);

			workspace.setViewState(AppContext4.getInstance().getViewState());
			if(selectionPanel!=null) 
				selectionPanel.reset();

			// Hides the dialog and deactivates the viewer before the controller is told the viewer
			// has closed.
			setShown(false);
			controller.onViewerClosed();
		}

		dispose();
	}

	public void setShown(boolean b)
	{
		// Switches the viewer's activity together with the dialog's visibility so that both stay
		// in step.
		this.viewer.setViewActive(b);
		this.setVisible(b);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
	}

	/**
	 * Marks the dialog as modified unless it is updating itself, then
	 * checks whether the path has changed.
	 * 
	 * @param event the event fired
	 */
	@Override
	public void onPayload(EventPayload event) 
	{
		if (!updating) 
			this.modified = true;

		checkPathChanged();
	}

	// Sets the current layer and its model; takes the project path if no path was set yet.
	private void loadDocument(Layer3 doc)
	{
		try
		{
			// Paths.get throws InvalidPathException for a malformed project path; the catch below
			// then clears loaded.
			Path path = java.nio.file.Paths.get(workspace.getProjectPath());
			if (this.lastPath.equals(FileUtils2.EMPTY_PATH))
			{
				this.lastPath = path;
			}
			
			this.currentDocument = doc;
			statusPanel.setDocument(currentDocument);
			
			// The model is taken only from a non-null layer; a null layer leaves scene null, so
			// refreshView then does nothing.
			scene = currentDocument != null ? doc.getModel(): null;

			this.loaded = true;
		}
		catch (Exception e)
		{
			this.loaded = false;
			Log.logger.debug(Log.format(e));
		}
	}

	@Override
	public void onLayerLoaded(LayerEvent event)
	{
		// The event's layer must be a Layer3, otherwise the cast fails. The scene is rebuilt with
		// reset so that the camera focuses on the new layer.
		this.loadDocument((Layer3)event.getLayer());
		this.updateScene(true);
	}

	@Override
	public void onLayerChanged(LayerEvent event)
	{
	}

	@Override
	public void onLayerRemoved(LayerEvent event)
	{
	}

	private void onEscapePressed(ActionEvent e)
	{
		close();
	}
}
