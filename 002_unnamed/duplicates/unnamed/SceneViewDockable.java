/*
 * Wraps an embedded 3D walk/fly view in a dockable panel with a row of toolbar actions, and
 * rebuilds that view each time the panel is shown. The constructor creates the view through
 * createCanvas and then fills the action source. open() captures the camera rotation, center, zoom
 * and mode flag and then tears the view down on the Swing event thread. show() calls
 * applyViewState, which builds a fresh view and puts the stored camera values back. The running
 * flag keeps open() and show() from overlapping, and the title, availability and disabled-message
 * overrides all read the shared context's readiness and render quality.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import geometry.Matrix4dExt;
import geometry.Point3dExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Transform3D;

public class SceneViewDockable extends DockableBase2 {
	private Matrix4dExt viewRotation = null;
	private Point3dExt viewSettings = null;
	/**
	 * Zoom used by applyViewState if no view state has been captured or read yet.
	 */
	private double zoomLevel = 20.0;
	/**
	 * Boxed so applyViewState can skip restoring the mode when it is null; it starts as true.
	 */
	private Boolean savedFlag = true;
	WalkFlyView canvas = null;
	/**
	 * Guard set during open() and show() so that a second call made while one is in progress
	 * returns without doing anything.
	 */
	private boolean running = false;
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[26];
		// The first call returns the next free slot, so the second call appends its strings after
		// the first batch in the same array.
		int count = decodeStrings(decoded, 0, "", '!', 29);
		decodeStrings(decoded, count, "", '\'', 115);
		STRINGS = decoded;
	}

	@Override
	protected final DefaultDockActionSource createActionSource() {
		return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL));
	}

	public WalkFlyView getCanvas() {
		return canvas;
	}

	public WalkFlyView getCanvasView() {
		return getCanvas();
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	SimpleSelectableAction toggleAction = null;
	/**
	 * Instance initializers run after super(...) but before the constructor body, so both icon
	 * names are set by the time addToggleAction reads them.
	 */
	private String selectedIconName = STRINGS[6];
	private String iconName = STRINGS[24];

	public SceneViewDockable(AppContext5 context, String viewerTitle, String canvasTitle, int flags, String title) {
		super(context, new Path(title));

		// The action source must be created and offered before the canvas and actions are added.
		// The layout is set before createCanvas so that add(canvas) places the view under
		// BorderLayout.
		initialize();
		DefaultDockActionSource actionSource = createActionSource();
		setActionOffers(actionSource);
		this.setLayout(new BorderLayout());
		this.createCanvas(viewerTitle, canvasTitle, flags);
		this.populateActions(actionSource);
	}

	private void populateActions(DefaultDockActionSource actionSource) {
		this.addPrimaryButton(actionSource);
		this.addToggleAction(actionSource);
		this.addActionButton(actionSource);
		// The reset lambda reads this.canvas at click time, so it always acts on whichever view
		// applyViewState created last.
		ActionFactory.addButton(actionSource, STRINGS[21], STRINGS[16], 18, (ActionListener) e -> this.canvas.resetView());
		this.addInfoButton(actionSource);
		addActions(actionSource);
	}

	private void addPrimaryButton(DefaultDockActionSource actionSource) {
		SimpleButtonAction primaryAction = new SimpleButtonAction();
		primaryAction.setText(SwingLocalizedMessage.getLocalString(STRINGS[7]));
		primaryAction.setIcon(ImageIcons.loadIcon("", STRINGS[11], 18));
		primaryAction.addActionListener(e -> getContext().performPrimaryAction());
		actionSource.add(primaryAction);
	}

	private void addToggleAction(DefaultDockActionSource actionSource) {
		toggleAction = (new SimpleSelectableAction.Check());
		toggleAction.setText(SwingLocalizedMessage.getLocalString(STRINGS[12]));
		toggleAction.setIcon(ImageIcons.loadIcon("", iconName, 18));
		toggleAction.setSelectedIcon(ImageIcons.loadIcon("", selectedIconName, 18));
		// SelectionSyncListener gets this dockable, so it can read toggleAction and call
		// refreshToggleText when the selection changes.
		toggleAction.addSelectableListener(new SelectionSyncListener(this));
		actionSource.add(toggleAction);
	}

	final void refreshToggleText() {
		// Requires addToggleAction to have run; the label follows the current check state.
		toggleAction.setText(toggleAction.isSelected() ? SwingLocalizedMessage.getLocalString(STRINGS[13])
				: SwingLocalizedMessage.getLocalString(STRINGS[20]));
	}

	private void addInfoButton(DefaultDockActionSource actionSource) {
		SimpleButtonAction infoAction = new SimpleButtonAction();
		infoAction.setText(SwingLocalizedMessage.getLocalString(STRINGS[10]));
		infoAction.setIcon(ImageIcons.loadIcon(STRINGS[22], STRINGS[14], 18));
		infoAction.addActionListener(e -> {
			DisplaySettingsDialog dialog = getDockManager().getDisplaySettingsDialog();
			dialog.selectTab(2);
			dialog.setLocationRelativeTo(getController().findRootWindow());
			// Flips visibility, so a second click hides the dialog that the first click opened.
			dialog.setVisible(!dialog.isVisible());
		});
		actionSource.add(infoAction);
	}

	private void addActionButton(DefaultDockActionSource actionSource) {
		SimpleButtonAction actionButton = new SimpleButtonAction();
		actionButton.setText(SwingLocalizedMessage.getLocalString(STRINGS[18]));
		actionButton.setIcon(ImageIcons.loadIcon(STRINGS[25], STRINGS[23], 18));
		actionButton.addActionListener(this::onActionButton);
		actionSource.add(actionButton);
	}

	@Override
	public synchronized void open() {
		// Returns at once if another open() or show() is still in progress.
		if (this.isRunning()) {
			return;
		}

		this.setRunning(true);

		// The teardown is deferred to the event thread; running stays true until the task ends, so
		// a show() called in the meantime does nothing.
		SwingUtilities.invokeLater(() -> {
			try {
				super.open();
			} catch (Exception ex) {
				Log.logger.error(STRINGS[2]);
				return;
			}

			if (this.canvas != null) {
				// View state is captured only from a ready view; a view that is not ready is left
				// in place and not destroyed.
				if (this.canvas.isReady()) {
					this.canvas.setAxesVisible(false);
					this.captureViewState();
					this.canvas.cleanup();
					this.destroyCanvas();
				}
			}

			this.getDockManager().setDockableShown(this, false);
			this.setRunning(false);
		});
	}

	public void captureViewState() {
		// Requires a non-null canvas. The mode, transform, center and zoom saved here are what
		// applyViewState puts back on the rebuilt view.
		this.savedFlag = this.canvas.isModeActive();
		Transform3D transform = this.canvas.getViewController().getViewTransform();
		this.viewRotation = new Matrix4dExt();
		transform.get(this.viewRotation);
		this.viewSettings = this.canvas.getViewController().getViewCenter((AppConfig) null);
		this.zoomLevel = this.canvas.getViewController().getZoom();
	}

	@Override
	public void show() {
		if (!this.isRunning()) {
			// Nothing happens while the context is not ready, so running is left untouched.
			if (this.getContext().isReady()) {
				this.setRunning(true);
				super.show();
				// applyViewState builds a fresh view, so the axes, material and refresh calls
				// after it act on the new canvas.
				this.applyViewState();
				this.canvas.setAxesVisible(true);

				Material3 material = Registry2.getDefaultMaterial();
				this.canvas.setMaterial(material);
				this.canvas.refresh();
				this.getDockManager().setDockableShown(this, true);
				this.getContext().fireEvent(ActionType.UPDATE_3DVIEW, null);
				this.setRunning(false);
			}
		}
	}

	public boolean isCanvasReady() {
		return this.canvas.isReady();
	}

	@Override
	public String getTitle() {
		return this.buildTitle((List) null);
	}

	@Override
	public String getTitleText() {
		// Takes any config that is a Material3 with a non-null scene project; if there is none,
		// sceneProject stays null.
		SceneProject sceneProject = AppContext4.getInstance()
				.getConfigs().stream().filter(Material3.class::isInstance).map(c -> ((Material3) c).getSceneProject())
				.filter(Objects::nonNull).findAny().orElse(null);

		List<String> titleParts = null;

		WalkFlyView view = this.getCanvas();
		if (sceneProject == null || sceneProject.isLoaded()) {
			titleParts = view.getTitleParts();

			if (sceneProject == null) {
				// With no project the last two parts of the view title are replaced by one fixed
				// part. This requires at least two parts, and it changes the list that
				// getTitleParts returned.
				titleParts.remove(titleParts.size() - 1);
				titleParts.remove(titleParts.size() - 1);
				titleParts.add(STRINGS[9]);
			}
		} else {
			titleParts = new ArrayList<>();
			// A scale of 0.5 is formatted as 50 in the localized message.
			titleParts.add(MessageFormat.format(SwingLocalizedMessage.getLocalString(STRINGS[0]), sceneProject.getScale() * 100.0F));
		}

		return this.buildTitle(titleParts);
	}

	public String buildTitle(List<String> list) {
		// Falls back to a localized default when the view has no title. The parts are appended
		// after a separator only when the list is non-empty, so getTitle(), which passes null,
		// returns just the base title.
		String title = this.getCanvas().getCanvasTitle() != null ? this.getCanvas().getCanvasTitle()
				: LocalizedMessage.format(STRINGS[15], new Object[0]);

		if (!CollectionUtil.isEmpty((Collection) list)) {
			title = title + STRINGS[17] + String.join(STRINGS[4], list);
		}

		return title;
	}

	@Override
	protected boolean isAvailable() {
		if (!super.isAvailable()) {
			return false;
		}

		boolean robotsAvailable = this.getContext().getRenderQuality() != Priority.VERY_LOW;
		boolean working = this.getContext().isReady();

		// Available only when the superclass allows it, the render quality is above VERY_LOW, and
		// the context is ready.
		return robotsAvailable && working;
	}

	@Override
	protected boolean isSupported() {
		// Unsupported only when the context is not ready while feature flags are configured.
		if (!this.getContext().isReady() && FeatureFlags.isConfigured()) {
			return false;
		}

		return true;
	}

	@Override
	protected java.nio.file.Path getPath() {
		return Paths.get(STRINGS[8], STRINGS[1]);
	}

	@Override
	protected String getDisabledMessage() {
		// Low render quality is checked first. The product-name message is used only when the
		// context is not ready and the flags are not configured, which is the case isSupported
		// still lets through.
		if (this.getContext().getRenderQuality() == Priority.VERY_LOW) {
			return LocalizedMessage.format(STRINGS[3], new Object[0]);
		} else {
			if (!this.getContext().isReady() && !FeatureFlags.isConfigured()) {
				return LocalizedMessage.format(STRINGS[19],
						AppEnvironment.getInstance().getSettings().getProduct().getName());
			} else {
				return super.getDisabledMessage();
			}
		}
	}

	private synchronized WalkFlyView createCanvas(String viewerTitle, String canvasTitle, int flags) {
		// Any earlier view is unregistered and detached first, so the context never holds two
		// listeners for this dockable.
		this.destroyCanvas();
		this.canvas = new WalkFlyView(this.getContext(), LayoutMode.AUTOMATIC, true, null);
		this.canvas.setEmbedded(true);
		this.canvas.setInteractive(true);
		this.canvas.setScanType(ScanType.SCAN, true, true);
		this.canvas.setScanType(ScanType.UHD, true, true);
		this.canvas.setScanType(ScanType.SCANUHD, true, true);
		this.canvas.setToolbarVisible(false);
		this.canvas.setStatusBar(false);
		this.canvas.setMinimumSize(new Dimension(20, 20));
		this.canvas.setViewerTitle(viewerTitle);
		this.canvas.setCanvasTitle(canvasTitle);
		this.canvas.setFlags(flags);
		this.canvas.finishSetup();
		// Registration, the notification listener and attach() are undone step by step in
		// destroyCanvas.
		this.getContext().register(this.canvas);
		this.getContext().addNotificationListener((NotificationListener) this.canvas);
		this.canvas.getViewController().attach();
		this.add(this.canvas);
		return this.canvas;
	}

	public void applyViewState() {
		if (this.canvas != null) {
			// If a view still exists, its current transform, center and zoom overwrite the stored
			// values before the view is rebuilt. destroyCanvas does not clear the field, so the
			// old view can still be read here.
			if (this.viewRotation == null) {
				this.viewRotation = new Matrix4dExt();
			}

			Transform3D transform = this.canvas.getViewController().getViewTransform();
			transform.get(this.viewRotation);
			this.viewSettings = this.canvas.getViewController().getViewCenter((AppConfig) null);
			this.zoomLevel = this.canvas.getViewController().getZoom();
		}

		// Without a previous view, createCanvas gets null titles and flags of -1.
		this.createCanvas(this.canvas != null ? this.canvas.getViewerTitle() : null,
				this.canvas != null ? this.canvas.getCanvasTitle() : null,
				this.canvas != null ? this.canvas.getFlags() : -1);

		if (this.viewRotation != null) {
			this.canvas.getViewController().setRotation(this.viewRotation, null, false);
		}

		if (this.viewSettings != null) {
			this.canvas.getViewController().setViewCenter(this.viewSettings, null);
		}

		this.canvas.getViewController().setZoom((float) this.zoomLevel);

		if (this.savedFlag != null) {
			// The mode is set only once the view controller reports it is ready, because the new
			// view may not have finished starting.
			this.canvas.getViewController().runWhenReady(true, () -> {
				canvas.setModeActive(this.savedFlag.booleanValue());
			});
		}
	}

	private synchronized void destroyCanvas() {
		if (this.canvas != null) {
			this.getContext().unregister(this.canvas);
			this.getContext().removeNotificationListener((NotificationListener) this.canvas);
			this.canvas.getViewController().detach();

			try {
				// Removes the old view from the content pane; a failure is logged and not
				// rethrown, so the rest of the teardown still counts as done.
				this.getContentPane().removeAll();
			} catch (Exception ex) {
				Log.logger.error(STRINGS[5]);
			}
		}
	}

	@Override
	public Listenable getModel() {
		return this.getCanvas();
	}

	@Override
	public Component getViewComponent() {
		return getCanvasView();
	}

	// Reads length-prefixed segments; the first segment's length is passed in
	private static int decodeStrings(String[] target, int index, String data, int length, int key) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int position = 0;
			do {
				// Each char is XORed with key ^ mask(position). The mask repeats every seven
				// positions, so position 8 uses the same value as position 1.
				chars[position] = (char) (chars[position] ^ (key ^ mask(position)));
				position++;
			} while (position < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return index;
			}
			// The char that follows each segment gives the length of the next segment, and the
			// loop ends once pos reaches the end of the data.
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 92;
			case 1:
				return 67;
			case 2:
				return 51;
			case 3:
				return 93;
			case 4:
				return 6;
			case 5:
				return 11;
			default:
				return 98;
		}
	}

	/** Writes what the view shows to a PNG file the user picks. */
	private void onActionButton(java.awt.event.ActionEvent event) {
		Component view = getCanvas();
		// BufferedImage rejects a width or height of zero, so a view that has never been laid out
		// is skipped.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PNG", "png"));
		if (chooser.showSaveDialog(SwingUtilities.getWindowAncestor(view)) != javax.swing.JFileChooser.APPROVE_OPTION) {
			return;
		}
		java.io.File file = chooser.getSelectedFile();
		// The check ignores case, so "a.PNG" is kept as it is and "a" becomes "a.png".
		if (!file.getName().toLowerCase().endsWith(".png")) {
			file = new java.io.File(file.getParentFile(), file.getName() + ".png");
		}
		// TYPE_INT_RGB has no alpha channel, so transparent areas of the view come out opaque.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(view.getWidth(), view.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		try {
			view.paint(g);
		} finally {
			// The graphics context is disposed even if paint throws.
			g.dispose();
		}
		try {
			javax.imageio.ImageIO.write(image, "png", file);
		} catch (java.io.IOException e) {
			Log.logger.error("Cannot write " + file + ": " + e.getMessage());
		}
	}
}
