/*
 * Dockable panel that hosts a WalkView 3D view, with a render options panel above it, a control
 * panel below it and a row of reset, toggle, export, center, settings and extra actions. load and
 * refresh are both guarded by the busy flag: load saves the camera state and tears the view down,
 * while refresh rebuilds the view through applyState, restores that state and gives it the active
 * geometry. Labels, icon keys and log messages are taken from the strings table that the static
 * initializer fills. dock and undock move the panel between its home station and a screen station.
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
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Transform3D;

public class ViewDockable extends BaseDockable
{
	/**
	 * Saved camera transform, target and scale, written by captureViewState or applyState and put
	 * back onto each rebuilt view; the transform and target stay null until first captured.
	 */
	private Matrix4dExt cameraTransform = null;
	private Point3dExt viewSettings = null;
	private double scale = 20.0;
	/**
	 * Boxed so that applyState can skip restoring it when it is null; it is applied only after the
	 * camera's next update.
	 */
	private Boolean antiAliasing = true;
	WalkView view = null;
	/**
	 * Stops load and refresh from running on top of one another; each sets it before its work and
	 * clears it at the end.
	 */
	private boolean busy = false;
	SimpleSelectableAction toggleAction = null;
	private String selectedIconKey;
	private String iconKey;
	private static final String[] strings;

	@Override
	protected final DefaultDockActionSource createActionSource()
	{
		return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL));
	}

	public WalkView getView()
	{
		return view;
	}

	public WalkView getActiveView()
	{
		return getView();
	}

	public boolean isBusy()
	{
		return busy;
	}

	public void setBusy(boolean value)
	{
		busy = value;
	}

	public ViewDockable(AppContext5 appContext5, String text, String key2, int overrideDefaultWindowSize,
			String dataPath2)
	{
		super(appContext5, new Path(dataPath2));
		// The icon keys must be set before addActions, because addToggleAction reads them.
		selectedIconKey = strings[14];
		iconKey = strings[4];
		prepare();
		DefaultDockActionSource action = createActionSource();
		setActionOffers(action);
		setLayout(new BorderLayout());
		createView(text, key2, overrideDefaultWindowSize);
		addActions(action);
	}

	private void addActions(DefaultDockActionSource action)
	{
		addResetAction(action);
		addToggleAction(action);
		addExportAction(action);
		// The lambda reads view at click time, so centering acts on whichever view applyState
		// created most recently.
		DockActions.addButtonAction(action, strings[16], strings[13], 18, (ActionListener) (e) -> view.centerView());
		addSettingsAction(action);
		addExtraActions(action);
	}

	private void addResetAction(DefaultDockActionSource action)
	{
		SimpleButtonAction resetAction = new SimpleButtonAction();
		resetAction.setText(SwingLocalizedString.getMessage(strings[3]));
		resetAction.setIcon(IconLoader.loadIcon("", strings[21], 18));
		resetAction.addActionListener((e) -> getContext().reset());
		action.add(resetAction);
	}

	private void addToggleAction(DefaultDockActionSource action)
	{
		toggleAction = new SimpleSelectableAction.Check();
		toggleAction.setText(SwingLocalizedString.getMessage(strings[12]));
		toggleAction.setIcon(IconLoader.loadIcon("", iconKey, 18));
		toggleAction.setSelectedIcon(IconLoader.loadIcon("", selectedIconKey, 18));
		toggleAction.addSelectableListener(new SelectionListener(this));
		action.add(toggleAction);
	}

	final void updateToggleText()
	{
		toggleAction
				.setText(toggleAction.isSelected() ? SwingLocalizedString.getMessage(strings[18]) : SwingLocalizedString.getMessage(strings[19]));
	}

	private void addSettingsAction(DefaultDockActionSource action)
	{
		SimpleButtonAction settingsAction = new SimpleButtonAction();
		settingsAction.setText(SwingLocalizedString.getMessage(strings[10]));
		settingsAction.setIcon(IconLoader.loadIcon(strings[20], strings[8], 18));
		settingsAction.addActionListener((e) ->
		{
			SettingsDialog2 dialog = getManager().getSettingsDialog();
			// Tab index 2 is the third tab; flipping the visibility lets a second click close the
			// dialog.
			dialog.selectTab(2);
			dialog.setLocationRelativeTo(getController().findRootWindow());
			dialog.setVisible(!dialog.isVisible());
		});
		action.add(settingsAction);
	}

	private void addExportAction(DefaultDockActionSource action)
	{
		SimpleButtonAction exportAction = new SimpleButtonAction();
		exportAction.setText(SwingLocalizedString.getMessage(strings[0]));
		exportAction.setIcon(IconLoader.loadIcon(strings[6], strings[2], 18));
		exportAction.addActionListener((e) -> onExport(e));
		action.add(exportAction);
	}

	@Override
	public synchronized void load()
	{
		// The work runs later on the Swing event thread, and busy stays set until that task
		// finishes, so load or refresh calls made in between are ignored.
		if (isBusy())
			return;
		setBusy(true);
		SwingUtilities.invokeLater(() ->
		{
			try
			{
				super.load();
			} catch (Exception e)
			{
				Logs.logger.error(strings[24]);
				return;
			}

			// The camera state is captured before the view is released and disposed, so the next
			// refresh can restore it.
			if (view != null && view.isInitialized())
			{
				view.setEditable(false);
				captureViewState();
				view.release();
				disposeView();
			}

			getManager().setLoaded(this, false);
			setBusy(false);
		});
	}

	/**
	 * Needs a non-null view; it copies the camera transform into a new matrix so the saved copy is
	 * kept apart from the live camera.
	 */
	public void captureViewState()
	{
		antiAliasing = view.isAntiAliasing();
		Transform3D transform3D = view.getCamera().getTransform();
		cameraTransform = new Matrix4dExt();
		transform3D.get(cameraTransform);
		viewSettings = view.getCamera().getTarget((Projector3) null);
		scale = view.getCamera().getScale();
	}

	@Override
	public void refresh()
	{
		// applyState rebuilds the view before setGeometry, so the geometry goes to the new view,
		// not the discarded one.
		if (isBusy() || !getContext().isModelLoaded())
			return;
		setBusy(true);
		super.refresh();
		applyState();
		view.setEditable(true);
		Geometry2 modelDocument = SelectionManager.getActiveDocument();
		view.setGeometry(modelDocument);
		updateContent();
		getManager().setLoaded(this, true);
		getContext().fireEvent(ActionType.UPDATE_3DVIEW, null);
		setBusy(false);
	}

	public boolean isReady()
	{
		return view.isInitialized();
	}

	@Override
	public String getDescription()
	{
		return buildTitle((List) null);
	}

	@Override
	public String getTitleText()
	{
		// Uses the document of any projector that has one; while it is still loading, the title
		// shows its progress as a percentage, for example progress 0.42 gives 42.0 to the message
		// pattern.
		ModelDocument document = App.getInstance().getProjectors().stream().map(Projector3::getDocument)
				.filter(Objects::nonNull).findAny().orElse(null);
		List titleFragments;
		WalkView walkView = getView();
		if (document != null && !document.isLoaded())
		{
			titleFragments = new ArrayList();
			titleFragments.add(MessageFormat.format(SwingLocalizedString.getMessage(strings[23]),
					Float.valueOf(document.getProgress() * 100.0F)));
		}
		else
		{
			titleFragments = walkView.getTitleFragments();
			if (document == null)
			{
				// With no document, the last two fragments are replaced by a single fixed one, so
				// the view must return at least two fragments.
				titleFragments.remove(titleFragments.size() - 1);
				titleFragments.remove(titleFragments.size() - 1);
				titleFragments.add(strings[7]);
			}
		}

		return buildTitle(titleFragments);
	}

	public String buildTitle(List<String> titleFragments)
	{
		// Uses the view's title or a localized fallback; a non-empty fragment list is appended
		// after one separator and joined by another, for example title T with fragments a and b
		// gives T, separator, a, joiner, b.
		String title = getView().getTitle() != null ? getView().getTitle() : LocalizedString.format(strings[9]);
		if (!CollectionUtil.isEmpty(titleFragments))
			title = title + strings[15] + String.join(strings[22], titleFragments);

		return title;
	}

	@Override
	protected boolean canShow()
	{
		if (!super.canShow())
			return false;
		// The view shows only when the base check passes, the cache level is not VERY_LOW and a
		// model is loaded.
		boolean isFast = getContext().getCacheLevel() != CacheLevel.VERY_LOW;
		boolean isLoaded = getContext().isModelLoaded();
		return isFast && isLoaded;
	}

	@Override
	protected boolean isAvailable()
	{
		// Unavailable only when no model is loaded while FeatureFlags reports ready.
		if (!getContext().isModelLoaded() && FeatureFlags.isReady())
			return false;
		return true;
	}

	@Override
	protected java.nio.file.Path getDataPath()
	{
		return Paths.get(strings[11], strings[1]);
	}

	@Override
	protected String getDisabledReason()
	{
		// A VERY_LOW cache level takes priority; next comes the no-model case with flags not
		// ready, whose message includes the default screen device's ID; otherwise the base reason
		// is used.
		if (!(getContext().getCacheLevel() != CacheLevel.VERY_LOW))
			return LocalizedString.format(strings[5]);
		else
		{
			return !getContext().isModelLoaded() && !FeatureFlags.isReady()
					? LocalizedString.format(strings[17],
					java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getIDstring())
					: super.getDisabledReason();
		}
	}

	private synchronized WalkView createView(String value, String value2,
			int defaultSize)
	{
		// Disposing first keeps the context from holding the old view as a view or model listener
		// twice, and clears the content pane before new components are added.
		disposeView();
		view = new WalkView(getContext(), RefreshMode.AUTOMATIC, true, null);
		view.setNavigable(true);
		view.setLinked(true);
		view.setLayerEnabled(ScanLayer.SCAN, true, true);
		view.setLayerEnabled(ScanLayer.UHD, true, true);
		view.setLayerEnabled(ScanLayer.SCANUHD, true, true);
		view.setOverlayVisible(false);
		view.setStatusVisible(false);
		view.setMinimumSize(new Dimension(20, 20));
		view.setViewName(value);
		view.setTitle(value2);
		view.setDefaultSize(defaultSize);
		view.initialize();
		getContext().addView(view);
		getContext().addModelListener((ModelListener) view);
		view.getCamera().attach();
		// With no constraint, BorderLayout places the view in the center.
		add(view);
		add(new ControlPanel(getContext(), null, view), BorderLayout.SOUTH);
		add(new RenderOptionsPanel(getContext(), 18), BorderLayout.NORTH);
		return view;
	}

	public void applyState()
	{
		// Saves the current camera into the fields, reusing cameraTransform, then builds a
		// replacement view with the same name, title and default size; with no view it passes
		// null, null and -1.
		if (view != null)
		{
			if (cameraTransform == null)
				cameraTransform = new Matrix4dExt();

			view.getCamera().getTransform().get(cameraTransform);
			viewSettings = view.getCamera().getTarget((Projector3) null);
			scale = view.getCamera().getScale();
		}

		createView(view != null ? view.getViewName() : null,
				view != null ? view.getTitle() : null,
				view != null ? view.getDefaultSize() : -1);
		if (cameraTransform != null)
			view.getCamera().setTransform(cameraTransform, null, false);

		if (viewSettings != null)
			view.getCamera().setTarget(viewSettings, null);

		// The scale is stored as a double and narrowed to float for the camera.
		view.getCamera().setScale((float) scale);
		if (antiAliasing != null)
			view.getCamera().runAfterUpdate(true, () -> view.setAntiAliasing(antiAliasing));
	}

	private synchronized void disposeView()
	{
		// Undoes the registrations made by createView; it does nothing when there is no view, and
		// a failure to clear the content pane is logged rather than thrown.
		if (view == null)
			return;
		getContext().removeView(view);
		getContext().removeModelListener((ModelListener) view);
		view.getCamera().detach();

		try
		{
			getContentPane().removeAll();
		} catch (Exception e)
		{
			Logs.logger.error(strings[25]);
		}
	}

	@Override
	public AppContext getViewModel()
	{
		return getView();
	}

	@Override
	public Component getDisplayComponent()
	{
		return getActiveView();
	}

	static
	{
		// Fills the 26-entry strings table in two passes, each with its own key and first segment
		// length; every character is XORed with the key combined with one of seven masks chosen by
		// position modulo 7, and the character after each segment gives the next segment's length.
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '\u0018';
		int key = 14;
		boolean lastBlock = false;
		int index = -1;
		// each block is a run of segments, every segment after the first preceded by its length
		while (true)
		{
			index++;
			char[] chars = data.substring(index, index + segmentLength).toCharArray();
			int position = 0;
			// characters are masked by the block key and a position-dependent value
			do
			{
				int mask;
				switch (position % 7)
				{
					case 0:
						mask = 33;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 123;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 24;
						break;
					default:
						mask = 103;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			}
			while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			index += segmentLength;
			if (index < dataLength)
			{
				segmentLength = data.charAt(index);
				continue;
			}
			// Once the first pass runs out of data, the second pass starts with new data, a new
			// length and a new key; it ends the loop when its own data runs out.
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			segmentLength = '\u001b';
			key = 12;
			lastBlock = true;
			index = -1;
		}
		strings = decoded;
	}

	/** The station the view was in before it was taken out to float; null while it was never taken out. */
	private bibliothek.gui.DockStation homeStation;

	/** Puts the floating view back into the station it was taken from. */
	public void dock()
	{
		bibliothek.gui.DockStation parent = getDockParent();
		// Does nothing if the panel was never undocked or is already back in its home station;
		// otherwise it leaves its current parent before dropping into the home station.
		if (homeStation == null || parent == homeStation)
		{
			return;
		}
		if (parent != null)
		{
			parent.drag(this);
		}
		homeStation.drop(this);
		getContext().setDockState(true);
	}

	/** Takes the view out of its station to float in its own window (the controller's screen station). */
	public void undock()
	{
		bibliothek.gui.DockStation parent = getDockParent();
		// Does nothing without a controller or when the panel already floats; it takes the first
		// registered ScreenDockStation, records the current parent as home, and leaves everything
		// unchanged if none is registered.
		if (getController() == null || parent instanceof bibliothek.gui.dock.ScreenDockStation)
		{
			return;
		}
		for (bibliothek.gui.DockStation station : getController().getRegister().listDockStations())
		{
			if (station instanceof bibliothek.gui.dock.ScreenDockStation)
			{
				homeStation = parent;
				if (parent != null)
				{
					parent.drag(this);
				}
				station.drop(this);
				getContext().setDockState(false);
				return;
			}
		}
	}
}
