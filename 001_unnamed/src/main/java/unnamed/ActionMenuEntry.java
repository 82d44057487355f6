/*
 * Builds the context-menu entries that locate, show, hide or isolate a set of models in the
 * point-of-view, top, 3D and other views. buildMenu is the entry point: for each action kind
 * except UNKNOWN it creates one record per view type, all sharing one fresh entry list. run then
 * dispatches on the action and then on the view type to a method that appends zero or more entries
 * to that list. Most entries hold a Runnable that captures the elements and acts through the
 * current AppContext3 only when the item is chosen, not while the menu is built. Labels come from
 * a static table filled once at class load.
 */
package unnamed;

import geometry.Point2;
import geometry.Point3dExt;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jogamp.vecmath.Tuple3f;

import rv3D.Nullable;

/**
 * One menu contribution for one view and one action. Every branch that reads elements.get(0) needs
 * at least one element, because get(0) throws on an empty list. component and core may be null.
 */
public record ActionMenuEntry(ViewType viewType, ActionKind action,
		List<MenuEntry2> entries, List<ActiveModel> elements, Component component,
		boolean selectedOnly, @Nullable2 @Nullable AppContext3 core) {

	private static final String defaultLabel;
	/**
	 * Label table read by index throughout the class; the static block fills its 37 slots in
	 * order.
	 */
	private static final String[] labels;

	static {
		// Fills labels from two encoded blocks, each read as length-prefixed segments; the first
		// length and the mask are set before each block.
		String[] strings2 = new String[37];
		int i = 0;
		String chars01 = "";
		int length = chars01.length();
		char c = (char) 38;
		int j = -1;
		int mask = 63;
		boolean lastBlock = false;
		while (true) {
			j++;
			// j was just advanced past the length character, so the segment is the next c
			// characters.
			char[] chars = chars01.substring(j, j + c).toCharArray();
			for (int i1 = 0; i1 < chars.length; i1++) {
				int key;
				switch (i1 % 7) {
					case 0:
						key = 78;
						break;
					case 1:
						key = 125;
						break;
					case 2:
						key = 102;
						break;
					case 3:
						key = 53;
						break;
					case 4:
						key = 101;
						break;
					case 5:
						key = 27;
						break;
					default:
						key = 7;
						break;
				}
				// Each character is XORed with mask ^ key, and the key cycles every seven
				// positions, so position 7 reuses the key of position 0.
				chars[i1] = (char) (chars[i1] ^ (mask ^ key));
			}
			strings2[i++] = new String(chars).intern();
			// The character right after a segment gives the next segment's length; once a block is
			// used up, the second block is processed once with its own length and mask, and then
			// the loop exits.
			if ((j += c) < length) {
				c = chars01.charAt(j);
				continue;
			}
			if (lastBlock)
				break;
			// switch to the second encoded block
			chars01 = "";
			length = chars01.length();
			c = (char) 29;
			j = -1;
			mask = 18;
			lastBlock = true;
		}
		labels = strings2;
		defaultLabel = labels[20];
	}

    /**
     * Rejects null for the first four components; component and core may be null.
     */
    public ActionMenuEntry {
        Objects.requireNonNull(viewType);
        Objects.requireNonNull(action);
        Objects.requireNonNull(entries);
        Objects.requireNonNull(elements);
    }

	public ActionMenuEntry(ViewType eView, ActionKind eAction,
                           List<MenuEntry2> entries,
                           List<ActiveModel> elements, Component comp,
                           ViewType eFromView,
                           AppContext3 core) {
		// selectedOnly is computed rather than passed in: for example, action SHOW opened from
		// TOP_VIEW yields true only for the TOP_VIEW record, as traced in isVisibleFor.
		this(eView, eAction, entries, elements, comp, isVisibleFor(eAction, eView, eFromView),
			 core);
	}

	/**
	 * Returns true when an entry was appended to entries; buildMenu ignores the result and checks
	 * whether the shared list is non-empty instead.
	 */
	public boolean run() {
		return switch (action) {
			case LOCATE -> runOnView();
			case SHOW -> runShow();
			case HIDE -> runHide();
			case ISOLATE -> runIsolate();
			default -> {
				// Any other action kind is only logged and contributes no entry.
				Log.logger.debug(labels[6], action);
				yield false;
			}
		};
	}

	/**
	 * For LOCATE, each view type maps to a different entry kind; GROUP_BROWSER and EXPLORE are
	 * handled only here, and the show, hide and isolate methods return false for them.
	 */
	private boolean runOnView() {
		return switch (viewType) {
			case POV -> runDefault();
			case TOP_VIEW -> runOnElements();
			case VIEW3D -> runGoto();
			case GROUP_BROWSER -> runExplore();
			case ALL -> runOpenFolder();
			case EXPLORE -> runOpenParentFolder();
			default -> false;
		};
	}

	private boolean runOnElements() {
		// Several elements use the callback variant, which runs applyToElements on the whole list;
		// a single element is passed directly.
		if (elements.size() > 1)
			return DepthMapRenderer.addViewActionWithCallback(selectedOnly, entries, () -> this.applyToElements(elements));
		else
			return DepthMapRenderer.addViewAction(elements.get(0), selectedOnly, entries);
	}

	/**
	 * Returns early when CollectionUtil reports the list empty. Otherwise it makes each model
	 * visible in the top view, adds the centre of each valid bounding box, projected with that
	 * model's own projection, to one box, and moves the camera to that box's centre.
	 */
	public void applyToElements(List<ActiveModel> ents) {
		if (CollectionUtil.isEmpty(ents))
			return;
		BoundingBox2 bb = new BoundingBox2();
		for (ActiveModel p : ents) {
			p.setVisibleInTopView(true, true);
			BoundingBox2 db = p.getBounds();
			if (BoundingBox2.isValid(db))
				bb.add((Point2) Projector3.project(db.center(), p.getProjection()));
		}
		Point3dExt pp = bb.center();
		currentApp().getView().moveCameraTo(pp, (AppConfig) null, -1.0);
		// Only an AppContext4 can refresh its views; other contexts keep the camera move without a
		// refresh.
		if (currentApp() instanceof AppContext4 pr) {
			pr.refreshViews();
		}
	}

	private boolean runShow() {
		return switch (viewType) {
			case POV -> addCommand(labels[3], labels[35], () -> {
                for (ActiveModel p : elements)
                    p.setVisibleInPov(true, true);
			});
			case TOP_VIEW -> addCommand(labels[36], labels[27], () -> {
				for (ActiveModel p : elements)
					p.setVisibleInTopView(true, true);
			});
			// The && short-circuits, so no entry is added when the 3D view is absent; the same
			// guard appears in runHide and runIsolate.
			case VIEW3D -> currentApp().has3DView() &&
					addCommand(labels[14], labels[9], () -> {
                for (ActiveModel p : elements)
                    p.setVisibleIn3D(true, true);
            });
			case ALL -> addCommand(labels[5], labels[35], () -> {
				for (ActiveModel p : elements)
					p.setVisibleEverywhere(true, true);
			});
			default -> false;
		};
	}

	private boolean runHide() {
		return switch (viewType) {
			case POV -> addCommand(labels[2], labels[30], () -> {
				for (ActiveModel p : elements)
					p.setVisibleInPov(false, true);
			});
			case TOP_VIEW -> addCommand(labels[10], labels[25], () -> {
				for (ActiveModel p : elements)
					p.setVisibleInTopView(false, true);
			});
			case VIEW3D -> currentApp().has3DView() &&
					addCommand(labels[12], labels[18], () -> {
                for (ActiveModel p : elements)
                    p.setVisibleIn3D(false, true);
            });
			case ALL -> addCommand(labels[15], labels[11], () -> {
                for (ActiveModel p : elements)
                    p.setVisibleEverywhere(false, true);
            });
			default -> false;
		};
	}

	private boolean runIsolate() {
		// The root context is resolved when the menu is built, even for view types that add
		// nothing, and the lambdas below capture it.
		final Context3 context = SelectionManager.getActiveDocument().getPathResource().getRootContext();
		return switch (viewType) {
			case POV -> addCommand(labels[24], labels[17], () -> {
				// Hides every child of the root first and then shows the elements, so an element
				// that is also a root child ends up visible.
				for (Context3 sp : context.children())
					sp.element().setVisibleInPov(false, true);
				for (ActiveModel p : elements)
					p.setVisibleInPov(true, true);
			});
			case TOP_VIEW -> addCommand(labels[32], labels[35], () -> {
				for (Context3 sp : context.children())
					sp.element().setVisibleInTopView(false, true);
				for (ActiveModel p : elements)
					p.setVisibleInTopView(true, true);
			});
			case VIEW3D -> currentApp().has3DView() &&
					addCommand(labels[22], labels[35], () -> {
                for (Context3 sp : context.children())
                    sp.element().setVisibleIn3D(false, true);
                for (ActiveModel p : elements)
                    p.setVisibleIn3D(true, true);
            });
			case ALL -> addCommand(labels[8], labels[35], () -> {
				// ALL isolates in all three views at once, using the same hide-then-show order.
				for (Context3 sp : context.children()) {
					sp.element().setVisibleInPov(false, true);
					sp.element().setVisibleInTopView(false, true);
					sp.element().setVisibleIn3D(false, true);
				}
				for (ActiveModel p : elements) {
					p.setVisibleInPov(true, true);
					p.setVisibleInTopView(true, true);
					p.setVisibleIn3D(true, true);
				}
			});
			default -> false;
		};
	}

	private boolean runGoto() {
		WalkView l = currentApp().getWalkView();
		// Requires both a walk view and an open 3D view; otherwise no entry is added.
		if (l != null && currentApp().has3DView() ) {
			String label = labels[4];
			String descr = labels[1];
			if (elements instanceof Entity2 q)
				return addSingleEntry(q, entries, descr, label, selectedOnly);
			else
				return addCommand(label, descr, () -> {
					// Evaluated when the item is chosen: several elements are visited together,
					// and one element is visited through gotoElement.
					if (elements.size() > 1) {
						currentApp().gotoElements(l, elements);
						return;
					}
					currentApp().gotoElement(elements.get(0), l, null);
				});
		}
		return false;
	}

	private boolean runExplore() {
		StructureTreePanel pm = currentApp().structureTreePanel();
		// Skipped when there is no tree panel or when the menu was opened from the panel itself;
		// core is refreshed after selecting only if it was given.
		if (pm != null && pm != component) {
			return addCommand(labels[28], labels[20], () -> {
				pm.selectCurrent();
				if (core != null) core.refresh();
			});
		}
		return false;
	}

	private boolean runOpenFolder() {
		return addCommand(labels[19], labels[20], () -> {
			WalkView l = currentApp().getWalkView();
			// With several elements, the 3D goto is optional, then a zoom uses the first element's
			// transform, and applyToElements also recentres the top view; the single-element path
			// instead locates and activates.
			if (elements.size() > 1) {
				if (l != null && currentApp().has3DView())
					currentApp().gotoElements(l, elements);
				currentApp().zoomTo(elements, elements.get(0).getTransform());
				applyToElements(elements);
				return;
			}
			if (l != null && currentApp().has3DView())
				currentApp().gotoElement(elements.get(0), l, null);
			currentApp().locate(elements.get(0), null, false, SettingsManager.DEFAULT);
			elements.get(0).activate();
		});
	}

	private boolean runOpenParentFolder() {
		// Only a FileElementList carries a source path; any other list, or a null path, adds
		// nothing.
		Path path = elements instanceof FileElementList files ? files.sourcePath() : null;
		if (path == null)
			return false;
		return addCommand(labels[31], labels[7], () -> DesktopUtil.openDirectory(path.getParent()));
	}

	protected boolean runDefault() {
		String descr = labels[23];
		// Several elements get one zoom command using the first element's transform; a single
		// Entity2 is delegated to addEntry, and any other single element gets a plain locate.
		if (elements.size() > 1)
           return addCommand(descr, labels[20], () ->  currentApp().zoomTo(
					elements, elements.get(0).getTransform()));
        Object qObj = elements.get(0);
        if (qObj instanceof Entity2 q)
            return addEntry(q, entries, descr, labels[20], selectedOnly);
        return addCommand(descr, labels[20],
				  () -> currentApp().locate(elements.get(0), null, false, SettingsManager.DEFAULT));
    }

	@Deprecated
	private static AppContext3 currentApp() {
		return AppContext3.current();
	}

	/**
	 * Wraps the label in a LocalizedString, passes this record's selectedOnly flag, and appends
	 * the item to the shared entries list. It always returns true.
	 */
	private boolean addCommand(@NonNull String label, @Nullable2 String desc,
									  @Nullable2 Runnable runnable) {
		MenuEntry2 action = new ActionItem2(new LocalizedString(label), selectedOnly,
				desc, runnable);
		entries().add(action);
		return true;
	}

	static boolean executeAction(@NonNull ActionMenuEntry v) {
		return v.run();
	}

	/**
	 * Adds a submenu for every action kind that has entries for the given elements,
	 * followed by a separator.
	 * @param entries menu entries to add to
	 * @param ents elements the actions apply to
	 * @param hw source of the component the menu was opened from
	 * @param y context refreshed by the explore action
	 * @return true if at least one submenu was added
	 */
	public static boolean buildMenu(@NonNull List<MenuEntry2> entries,
									@NonNull List<ActiveModel> ents,
									@Nullable2 MouseTarget hw,
									@Nullable2 AppContext3 y) {
		// ok becomes true once any action kind contributes a non-empty group.
		boolean ok = false;
		Component comp = hw != null ? hw.getComponent() : null;
		// Falls back to the current application's component when no mouse target supplied one.
		ViewType eFromView = AppUtils.viewTypeOf(comp != null ? comp : currentApp().getComponent());
		for (ActionKind eAction : ActionKind.values()) {
			if (eAction == ActionKind.UNKNOWN)
				continue;
			SubMenu group = MenuBuilder.createGroup(eAction.title(), eAction.description());
			List<MenuEntry2> actions = new ArrayList<>();
			executeAction(new ActionMenuEntry(ViewType.POV, eAction, actions, ents, comp, eFromView, y));
			executeAction(new ActionMenuEntry(ViewType.TOP_VIEW, eAction, actions, ents, comp, eFromView, y));
			executeAction(new ActionMenuEntry(ViewType.VIEW3D, eAction, actions, ents, comp, eFromView, y));
			// The GROUP_BROWSER record is built only for a single element.
			if (ents.size() == 1)
				executeAction(new ActionMenuEntry(ViewType.GROUP_BROWSER, eAction, actions, ents, comp, eFromView, y));
			executeAction(new ActionMenuEntry(ViewType.ALL, eAction, actions, ents, comp, eFromView, y));
			executeAction(new ActionMenuEntry(ViewType.EXPLORE, eAction, actions, ents, comp, eFromView, y));
			// LOCATE's group is shown inline, and for a single open surface it also receives the
			// 3D goto entries for the whole path, its first point and its last point.
			if (eAction == ActionKind.LOCATE) {
				group.setInline(true);
				SubMenu group2 = findPointAction(ents, comp);
				if (group2 != null)
					MenuBuilder.addNonNull(actions, group2.getEntries());
			}
			if (!actions.isEmpty()) {
				group.setEntries(actions);
				entries.add(group);
				ok = true;
			}
		}
		// The separator is appended even when no group was added.
		entries.add(new SeparatorEntry());
		return ok;
	}

	/**
	 * Example: LOCATE sets forGroup and forPOV, so only the POV record is true. SHOW opened from
	 * GROUP_BROWSER sets forOther, so only ALL is true. SHOW opened from VIEW3D leaves all three
	 * flags false, so only the VIEW3D record, which matches the origin, is true.
	 */
	public static boolean isVisibleFor(ActionKind action, ViewType cmpActionView, ViewType viewType) {
		boolean forGroup = action == ActionKind.LOCATE, forOther = !forGroup && (viewType == ViewType.GROUP_BROWSER || viewType == ViewType.UNKNOWN), forPOV = forGroup || !forOther && viewType == ViewType.POV;
		return switch (cmpActionView) {
			case POV -> forPOV;
			case TOP_VIEW, VIEW3D -> viewType ==
                    cmpActionView && !forPOV && !forOther;
			case GROUP_BROWSER -> false;
			case ALL -> forOther;
			default -> false;
		};
	}

	/**
	 * Returns false only when there is no walk view. An open surface yields a submenu of point
	 * entries, and true is returned even when that submenu is hidden and not added; anything else
	 * gets one orient item.
	 */
	protected static boolean addSingleEntry(@NonNull Entity2 entity, @NonNull List<MenuEntry2> entries,
											String desc, String label, boolean selectedOnly) {
		AppContext3 app = currentApp();
		WalkView l = app.getWalkView();
		if (l == null)
			return false;
		if (entity instanceof Surface2 u && !u.isClosed()) {
			SubMenu group = MenuBuilder.createGroup(new LocalizedString(label), desc);
			addPointEntries(u, l, group);
			if (group.isHidden())
				return true;
			entries.add(group);
			return true;
		}
		Runnable runnable = () -> app.orientItem(entity, l, null);
		entries.add(new ActionItem2(new LocalizedString(label), selectedOnly, desc, runnable));
		return true;
	}

	/**
	 * The 3D view's goto entries for the whole of the one open path among the elements and for its first and last
	 * point, when the menu was opened in a view and the 3D view is open; null otherwise.
	 */
	private static SubMenu findPointAction(List<ActiveModel> ents, Component comp) {
		// Applies only to exactly one open surface, and only when the menu's component maps to a
		// known view.
		if (ents.size() != 1 || !(ents.get(0) instanceof Surface2 u) || u.isClosed()
				|| AppUtils.viewTypeOf(comp) == ViewType.UNKNOWN)
			return null;
		WalkView l = currentApp().getWalkView();
		if (l == null || !currentApp().has3DView())
			return null;
		SubMenu group = MenuBuilder.createGroup(new LocalizedString(labels[4]), labels[1]);
		addPointEntries(u, l, group);
		// A hidden group, such as one for a path with fewer than two points, is reported as null
		// so that buildMenu adds nothing.
		return group.isHidden() ? null : group;
	}

	// Goto entries for the whole path and for its first and last point.
	protected static void addPointEntries(@NonNull Surface2 u, @Nullable2 WalkView l, @NonNull SubMenu group) {
		// Points must be Tuple3f instances for the casts below. With fewer than two points the
		// group's entries are left unchanged.
		List<?> points = u.getPoints(false);
		if (!CollectionUtil.isEmpty(points) && points.size() >= 2) {
			List<MenuEntry2> list1 = new ArrayList<>();
			AppContext3 app = currentApp();
			String desc = labels[21];
			LocalizedString wholeLabel = new LocalizedString(labels[33]);
			Runnable runnable = () -> app.orientItem(u, l, null);
			list1.add(new ActionItem2(wholeLabel, true, desc, runnable));
			LocalizedString firstLabel = new LocalizedString(labels[29]);
			Point3dExt first = new Point3dExt((Tuple3f) points.get(0));
			Runnable runnable1 = () -> app.orientItem(u, l, first);
			list1.add(new ActionItem2(firstLabel, false, desc, runnable1));
			// For five points, first is index 0 and last is index 4; only the whole-path item
			// carries a true flag.
			Point3dExt last = new Point3dExt((Tuple3f) points.get(points.size() - 1));
			LocalizedString lastLabel = new LocalizedString(labels[13]);
			Runnable runnable2 = () -> app.orientItem(u, l, last);
			list1.add(new ActionItem2(lastLabel, false, desc, runnable2));
			group.setEntries(list1);
		}
	}

	/**
	 * An open surface is delegated to addLocateEntries, which returns false and adds nothing when
	 * the path has fewer than two points; any other entity gets one locate item.
	 */
	protected static boolean addEntry(Entity2 entity, List<MenuEntry2> entries, String label,
									  String desc, boolean selectedOnly) {
		AppContext3 app = currentApp();
		if (entity instanceof Surface2 u && !u.isClosed()) {
			return addLocateEntries(u, entries, MenuBuilder.createGroup(new LocalizedString(label), desc));
		}
		Runnable runnable = () -> app.locate(entity, null, false, SettingsManager.DEFAULT);
		entries.add(new ActionItem2(new LocalizedString(label), selectedOnly, desc, runnable));
		return true;
	}

	/**
	 * Builds the same whole/first/last triple as addPointEntries, but with locate calls, and the
	 * inline group is appended only when there are at least two points.
	 */
	protected static boolean addLocateEntries(Surface2 u, List<MenuEntry2> entries, SubMenu group) {
		List<?> points = u.getPoints(false);
		if (!CollectionUtil.isEmpty(points) && points.size() >= 2) {
			AppContext3 app = currentApp();
			List<MenuEntry2> list2 = new ArrayList<>();
			group.setInline(true);
			String desc = labels[26];
			LocalizedString wholeLabel = new LocalizedString(labels[16]);
			Runnable runnable = () -> app.locate(u, null, false, SettingsManager.DEFAULT);
			list2.add(new ActionItem2(wholeLabel, true, desc, runnable));
			LocalizedString firstLabel = new LocalizedString(labels[0]);
			Point3dExt first = new Point3dExt((Tuple3f) points.get(0));
			Runnable runnable1 = () -> app.locate(u, first, false, SettingsManager.DEFAULT);
			list2.add(new ActionItem2(firstLabel, false, desc, runnable1));
			Point3dExt last = new Point3dExt((Tuple3f) points.get(points.size() - 1));
			LocalizedString lastLabel = new LocalizedString(labels[34]);
			Runnable runnable2 = () -> app.locate(u, last, false, SettingsManager.DEFAULT);
			list2.add(new ActionItem2(lastLabel, false, desc, runnable2));
			group.setEntries(list2);
			entries.add(group);
			return true;
		}
		return false;
	}

	public ViewType viewType() {
		return viewType;
	}

	public ActionKind action() {
		return action;
	}

	public List<MenuEntry2> entries() {
		return entries;
	}

	public List<ActiveModel> elements() {
		return elements;
	}

	public Component component() {
		return component;
	}

	public boolean selectedOnly() {
		return selectedOnly;
	}

	/**
	 * May be null; runExplore checks it before calling refresh.
	 */
	@Nullable2
	public AppContext3 core() {
		return core;
	}
}
