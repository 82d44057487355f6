/*
 * Builds the context-menu entries that locate, show, hide or isolate a list of items in the POV,
 * top, 3D and group-browser views. buildEntries is the entry point: for each action it creates one
 * short-lived ItemCollector per view, all sharing one entry list, and run dispatches first on the
 * action and then on the view to a handler that appends zero or more menu items. isApplicable
 * decides each collector's enabled flag from where the menu was opened, and that flag becomes the
 * enabled state of the items the handler adds. Every menu task is a closure that reads the
 * singleton AppContext5 when it is clicked, not when the menu is built.
 */
package unnamed;

import annotations.Bound;
import annotations.Injected;

import geometry.NavPoint3d;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jogamp.vecmath.Tuple3f;

import rv3D.Nullable;

/**
 * One menu-building request: a target view, an action, the shared output list, the items acted on,
 * the component the menu came from, whether its entries are enabled, and an optional context
 * refreshed after browser selection.
 */
public record ItemCollector(
        ViewType view,
        ActionType2 action,
        List<MenuEntry> entries,
        List<Item> elements,
        Component component,
        boolean enabled,
        @Bound @Nullable AppContext3 core
) {
    /**
     * Canonical constructor: view, action, entries and elements must be non-null, while component
     * and core may be null.
     */
    public ItemCollector(final ViewType view, final ActionType2 action, final List<MenuEntry> entries, final List<Item> elements, final Component component, final boolean enabled,
                         @Bound final AppContext3 core) {
        this.view = Objects.requireNonNull(view);
        this.action = Objects.requireNonNull(action);
        this.entries = Objects.requireNonNull(entries);
        this.elements = Objects.requireNonNull(elements);
        this.component = component;
        this.enabled = enabled;
        this.core = core;
    }

    /**
     * Derives the enabled flag from isApplicable, so only the entries that fit the originating
     * view are enabled; the others are still added, but disabled.
     */
    public ItemCollector(
            final ViewType view, final ActionType2 action, final List<MenuEntry> entries, final List<Item> elements, final Component component,
            final ViewType viewFrom, final AppContext3 core
    ) {
        this(view, action, entries, elements, component, isApplicable(action, view, viewFrom), core);
    }

    /** Dispatches to the handler of this collector's action. */
    public boolean run() {
        return switch (action) {
            case LOCATE -> runForView();
            case SHOW -> runShow();
            case HIDE -> runHide();
            case ISOLATE -> runIsolate();
            default -> {
                // Actions without a handler, such as UNKNOWN, only log and add nothing.
                Log.logger.debug(strings[4], action);
                yield false;
            }
        };
    }

    /**
     * For LOCATE, each view maps to its own builder; EXPLORE builds the open-folder entry, and any
     * other view adds nothing.
     */
    private boolean runForView() {
        return switch (view) {
            case POV -> runSingleOrMulti();
            case TOP_VIEW -> canRunElements();
            case VIEW3D -> runGroupSelection();
            case GROUP_BROWSER -> runEditSelection();
            case ALL -> runLocateAll();
            case EXPLORE -> runOpenFolder();
            default -> false;
        };
    }

    /**
     * Several elements share one focus entry whose task centres the view on all of them; otherwise
     * the factory builds a focus entry for the first element alone.
     */
    private boolean canRunElements() {
        return elements.size() > 1 ?
                ItemFactory.addFocusEntries(enabled, entries, (Runnable) () -> {
                    focusOn(elements);
                }) : ItemFactory.addFocusEntry(elements.get(0), enabled, entries);
    }

    /**
     * Makes each item visible in the top view, merges the transformed centres of the items' valid
     * bounding boxes into one box, and moves the view to that box's centre. An empty or null list
     * returns at once, before any view change.
     */
    public void focusOn(final List<Item> items) {
        if(CollectionUtil.isEmpty((Collection<?>)items)) return;
        final BoundingBox2 bb = new BoundingBox2();
        for(final Item item : items) {
            item.setTopViewVisible(true, true);
            // only items with a valid bounding box contribute
            final BoundingBox2 localBB = item.getBoundingBox();
            if(BoundingBox2.isValid(localBB)) {
                bb.add(Transformer2.apply(localBB.getCenter(), item.getTransform()));
            }
        }
        final NavPoint3d point = new NavPoint3d(bb.getCenter());
        AppContext5.getInstance().getView().moveTo(point, (AppConfig) null, -1);
        // The views are refreshed only after the move, so they redraw at the new position.
        if(AppContext5.getInstance() instanceof AppContext5 context6) {
            context6.refreshViews();
        }
    }

    /**
     * Each task reads elements() when it is clicked and switches the chosen view's visibility on
     * for every element; the 3D entry is only offered while the 3D view is enabled.
     */
    private boolean runShow() {
        return switch (view) {
            case ALL -> addEntry(strings[15], strings[0], (Runnable) () -> {
                for(final Item item : elements()) item.setVisibleInAllViews(true, true);
            });
            case POV -> addEntry(strings[27], strings[0], (Runnable) () -> {
                for(final Item item : elements()) item.setPovVisible(true, true);
            });
            case TOP_VIEW -> addEntry(strings[10], strings[2], (Runnable) () -> {
                for(final Item item : elements()) item.setTopViewVisible(true, true);
            });
            case VIEW3D -> appContext().isView3dEnabled() ? addEntry(strings[17], strings[6], (Runnable) () -> {
                for(final Item item : elements()) item.setView3dVisible(true, true);
            })
                    : false;
            default -> false;
        };
    }

    /**
     * Mirror of runShow with the visibility set to false, using its own labels and the same 3D
     * view gate.
     */
    private boolean runHide() {
        return switch (view) {
            case ALL -> addEntry(strings[9], strings[8], (Runnable) () -> {
                for(final Item item : elements()) item.setVisibleInAllViews(false, true);
            });
            case POV -> addEntry(strings[26], strings[11], (Runnable) () -> {
                for(final Item item : elements()) item.setPovVisible(false, true);
            });
            case TOP_VIEW -> addEntry(strings[12], strings[18], (Runnable) () -> {
                for(final Item item : elements()) item.setTopViewVisible(false, true);
            });
            case VIEW3D -> appContext().isView3dEnabled() ? addEntry(strings[22], strings[21], (Runnable) () -> {
                for(final Item item : elements()) item.setView3dVisible(false, true);
            })
                    : false;
            default -> false;
        };
    }

    /**
     * The project is fetched while the menu is built, so the tasks act on that project's
     * documents. Each task first hides every document root in the affected views and only then
     * shows the elements, so the elements' visibility is the last one set.
     */
    private boolean runIsolate() {
        final Document5 doc = appContext().getProject();
        return switch (view) {
            // ALL isolates in the POV, top and 3D views at once; the other cases touch only their
            // own view.
            case ALL -> addEntry(strings[30], strings[0], (Runnable) () -> {
                for(final Document5 doci: doc.getDocuments()) {
                    doci.getRoot().setPovVisible(false, true);
                    doci.getRoot().setTopViewVisible(false, true);
                    doci.getRoot().setView3dVisible(false, true);
                }
                for(final Item elem : elements) {
                    elem.setPovVisible(true, true);
                    elem.setTopViewVisible(true, true);
                    elem.setView3dVisible(true, true);
                }
            });
            case POV -> addEntry(strings[3], strings[1], (Runnable) () -> {
                for(final Document5 doci: doc.getDocuments()) {
                    doci.getRoot().setPovVisible(false, true);
                }
                for(final Item elem : elements) {
                    elem.setPovVisible(true, true);
                }
            });
            case TOP_VIEW -> addEntry(strings[23], strings[0], (Runnable) () -> {
                for(final Document5 doci: doc.getDocuments()) {
                    doci.getRoot().setTopViewVisible(false, true);
                }
                for(final Item elem : elements) {
                    elem.setTopViewVisible(true, true);
                }
            });
            case VIEW3D -> appContext().isView3dEnabled() ? addEntry(strings[32], strings[0], (Runnable) () -> {
                for(final Document5 doci: doc.getDocuments()) {
                    doci.getRoot().setView3dVisible(false, true);
                }
                for(final Item elem : elements) {
                    elem.setView3dVisible(true, true);
                }
            }) : false;
            default -> false;
        };
    }

    /**
     * Offers a 3D locate entry only while a walk/fly view exists and the 3D view is enabled. On
     * click, several elements are located together, and a single element is located with no start
     * point.
     */
    private boolean runGroupSelection() {
        final WalkFlyView action = appContext().getWalkFlyView();
        if(action == null || !appContext().isView3dEnabled()) return false;
        final String tooltip = strings[35];
        final String text = strings[29];
        return switch (elements) {
            case Mesh mesh -> addSelectableEntry(mesh, entries, text, tooltip, enabled);
            default -> addEntry(tooltip, text, () -> {
                if(elements.size() > 1) {
                    appContext().locateAllIn3d(action, elements);
                } else appContext().locateIn3d(elements.get(0), action, null);
            });
        };
    }

    /**
     * No entry is added when there is no browser or when the menu was opened from the browser
     * itself, since selecting there would have no effect. After the selection, core is refreshed
     * only when one was supplied.
     */
    private boolean runEditSelection() {
        final ItemTreeTable browser = appContext().getBrowser();
        if(browser == null || browser == component) return false;
        final String tooltip = strings[16];
        final String text = strings[36];
        return addEntry(tooltip, text, () -> {
            browser.selectActiveObject();
            if(core != null) core.refresh();
        });
    }

    /**
     * The task for several elements locates them in 3D when possible, then locates all of them
     * using the first element's transform and centres on them with focusOn. A single element is
     * located in 3D when possible, then located with default settings and selected.
     */
    private boolean runLocateAll() {
        final String text = strings[14];
        final String tooltip = strings[13];
        return addEntry(text, tooltip, () -> {
            if(elements.size() > 1) {
                final WalkFlyView action = appContext().getWalkFlyView();
                if(action != null && appContext().isView3dEnabled()) {
                    appContext().locateAllIn3d(action, elements);
                }
                appContext().locateAll(elements, elements.get(0).getTransform());
                focusOn(elements);
            }else {
                final WalkFlyView action = appContext().getWalkFlyView();
                if(action != null && appContext().isView3dEnabled()) {
                    appContext().locateIn3d(elements.get(0), action, null);
                }
                appContext().locate(elements.get(0), null, false, SettingsManager.DEFAULT);
                elements.get(0).select();
            }
        });
    }

    /**
     * The entry is offered only when a path can be resolved, and its task opens the directory that
     * contains that path.
     */
    private boolean runOpenFolder() {
        final Path dest = (elements instanceof Element4) ? ((Element4)elements).getPath() : null;
        if(dest == null) return false;
        final String text = strings[20];
        final String tooltip = strings[36];
        return addEntry(text, tooltip, () -> FileBrowser.open(dest.getParent()));
    }

    /**
     * Every call fetches the singleton again, so closures that call it see whichever instance is
     * current when they run.
     */
    @Deprecated
    private static AppContext5 appContext() {
        return AppContext5.getInstance();
    }

    /**
     * Appends one item carrying this collector's enabled flag and always returns true, so a
     * handler reports success whenever it added an entry.
     */
    private boolean addEntry(@Injected final String name, @Bound final String tooltip, @Bound final Runnable task) {
        final MenuItem item = new MenuItem(new LocalizedMessage(name), enabled, tooltip, task);
        entries().add(item);
        return true;
    }

    /**
     * Static hook that runs a collector; buildEntries ignores the result because entries are
     * detected through the shared list.
     */
    static boolean execute(@Injected final ItemCollector driver) {
        return driver.run();
    }

    /**
     * For each action except UNKNOWN, the collectors for POV, top, 3D, group browser (only when
     * there is exactly one element), all views and explore append into one list. A submenu is
     * added only when that list is non-empty. The result is true if any submenu was added, and a
     * separator is appended in every case.
     */
    public static boolean buildEntries(@Injected final List<MenuEntry> entries, @Injected final List<Item> elements,
                                    @Bound final ActionContext presentation, @Bound final AppContext3 core) {
        final Component component = presentation.getComponent();
        // When the presentation has no component, the view is taken from the application's own
        // component.
        final ViewType viewFrom = ViewUtil.viewOf((component != null) ? component : appContext().getComponent());
        boolean lastEnabled = false;
        for(ActionType2 action : ActionType2.values()) {
            if(action == ActionType2.UNKNOWN) continue;
            final MenuNode drop = MenuFactory.createSubmenu(action.getLabel(), action.getTooltip());
            final List<MenuEntry> all = new ArrayList<>();
            // view drivers
            execute(new ItemCollector(ViewType.POV, action, all, elements, component, viewFrom, core));
            execute(new ItemCollector(ViewType.TOP_VIEW, action, all, elements, component, viewFrom, core));
            execute(new ItemCollector(ViewType.VIEW3D, action, all, elements, component, viewFrom, core));
            if(elements.size() == 1) execute(new ItemCollector(ViewType.GROUP_BROWSER, action, all, elements, component, viewFrom, core));

            // all views
            execute(new ItemCollector(ViewType.ALL, action, all, elements, component, viewFrom, core));
            // browse local context menu
            execute(new ItemCollector(ViewType.EXPLORE, action, all, elements, component, viewFrom, core));

            // The LOCATE submenu is made bold and also receives the children of the group browse
            // menu when one can be built.
            if(action == ActionType2.LOCATE) {
                ((StyledMenu) drop).setBold(true);
                final MenuNode browse = createBrowseMenu(elements, component);
                if(browse != null) {
                    MenuFactory.addItems(all, browse.getChildren());
                }
            }
            if(!all.isEmpty()) {
                drop.addChildren(all);
                entries.add(drop);
                lastEnabled = true;
            }
        }
        entries.add(new MenuSeparator());
        return lastEnabled;
    }

    /**
     * Worked cases: for LOCATE, isLane is false and allowPOV is true, so only POV is enabled. For
     * SHOW from GROUP_BROWSER or UNKNOWN, only ALL is enabled. For SHOW from TOP_VIEW, only
     * TOP_VIEW is enabled. For SHOW from POV, only POV is enabled. GROUP_BROWSER and any other
     * view are never enabled.
     */
    public static boolean isApplicable(final ActionType2 action, final ViewType view, final ViewType viewFrom) {
        final boolean isBrowserLocate = (action == ActionType2.LOCATE);
        final boolean isLane = !isBrowserLocate && (viewFrom == ViewType.GROUP_BROWSER || viewFrom == ViewType.UNKNOWN);
        final boolean allowPOV = (isBrowserLocate || (!isLane && viewFrom == ViewType.POV));
        return switch (view) {
            case ALL -> isLane;
            case GROUP_BROWSER -> false;
            case POV -> allowPOV;
            case TOP_VIEW -> viewFrom == view && !allowPOV && !isLane;
            case VIEW3D -> viewFrom == view && !allowPOV && !isLane;
            default -> false;
        };
    }

    /**
     * Returns false, and adds nothing, when there is no walk/fly view. An expanded GroupSelectable
     * gets a submenu of whole, start and end entries, and the result is true even when that
     * submenu turns out empty and is not added. Any other mesh gets a single 3D locate item.
     */
    protected static boolean addSelectableEntry(@Injected final Mesh group, @Injected final List<MenuEntry> entries, final String tooltip,
            final String name, final boolean enabled) {
        final AppContext5 context = appContext();
        final WalkFlyView action = context.getWalkFlyView();
        if(action == null) return false;
        if(group instanceof GroupSelectable selectables && !selectables.isCollapsed()) {
            final MenuNode drop = MenuFactory.createSubmenu(new LocalizedMessage(name), tooltip);
            addGroupEntries(selectables, action, drop);
            if(drop.isEmpty()) return true;
            entries.add(drop);
            return true;
        }

        entries.add(new MenuItem(new LocalizedMessage(name), enabled, tooltip, () -> context.locateMeshIn3d(group, action, null)));
        return true;
    }

    /**
     * The 3D view's entries for the whole of the one open group among the elements and for its start and end, when
     * the menu was opened in a view and the 3D view is open; null otherwise.
     */
    private static MenuNode createBrowseMenu(final List<Item> elements, final Component component) {
        // A null result, when there is not exactly one expanded group, when the menu was not
        // opened from a known view, or when 3D is unavailable, tells buildEntries to add nothing.
        if(elements.size() != 1 || !(elements.get(0) instanceof GroupSelectable group) || group.isCollapsed()
                || ViewUtil.viewOf(component) == ViewType.UNKNOWN) return null;
        final WalkFlyView action = appContext().getWalkFlyView();
        if(action == null || !appContext().isView3dEnabled()) return null;
        final MenuNode drop = MenuFactory.createSubmenu(new LocalizedMessage(strings[29]), strings[35]);
        addGroupEntries(group, action, drop);
        return drop.isEmpty() ? null : drop;
    }

    /**
     * Needs at least two points, so start and end differ; with fewer, the menu is left unchanged.
     * Of the three items, only the whole-group item is created enabled. For five points, start is
     * points[0] and end is points[4].
     */
    protected static void addGroupEntries(@Injected final GroupSelectable group, @Bound final WalkFlyView action, @Injected final MenuNode drop) {
        final List<?> points = group.getPoints(false);
        if(CollectionUtil.isEmpty((Collection<?>)points)) return;
        if(points.size() < 2) return;
        final List<MenuEntry> items = new ArrayList<>();
        final AppContext5 core = appContext();
        final String s = strings[33];
        items.add(new MenuItem(new LocalizedMessage(strings[31]), true, s, () -> core.locateMeshIn3d(group, action, null)));
        // Points are expected to be Tuple3f values; any other type fails the cast when the menu is
        // built.
        final NavPoint3d start = new NavPoint3d((Tuple3f) points.get(0));
        items.add(new MenuItem(new LocalizedMessage(strings[7]), false, s, () -> core.locateMeshIn3d(group, action, start)));
        final NavPoint3d end = new NavPoint3d((Tuple3f) points.get(points.size() - 1));
        items.add(new MenuItem(new LocalizedMessage(strings[19]), false, s, () -> core.locateMeshIn3d(group, action, end)));
        drop.addChildren(items);
    }

    /**
     * Several elements get one entry locating all of them with the first element's transform. A
     * single Mesh is handled by addSingleEntry, and anything else gets a plain locate entry with
     * default settings.
     */
    protected boolean runSingleOrMulti() {
        final String type = strings[24];
        if(elements.size() > 1) {
            return addEntry(type, strings[36], () -> appContext().locateAll(elements, elements.get(0).getTransform()));
        }
        final Object first = elements.get(0);
        if(first instanceof Mesh group) {
            return addSingleEntry(group, entries, type, strings[36], enabled);
        }
        return addEntry(type, strings[36], () -> appContext().locate(elements.get(0), null, false, SettingsManager.DEFAULT));
    }

    /**
     * An expanded group is given the whole/start/end submenu through addGroupMenu, and the result
     * is then that method's result. Any other mesh gets one locate item.
     */
    protected static boolean addSingleEntry(final Mesh group, final List<MenuEntry> entries,
                                             final String name, final String tooltip, final boolean enabled) {
        final AppContext5 core = AppContext5.getInstance();
        if(group instanceof GroupSelectable selectables && !selectables.isCollapsed()) {
            final MenuNode drop = MenuFactory.createSubmenu(new LocalizedMessage(name), tooltip);
            return addGroupMenu(selectables, entries, drop);
        }
        entries.add(new MenuItem(new LocalizedMessage(name), enabled, tooltip, () -> core.locate(group, null, false, SettingsManager.DEFAULT)));
        return true;
    }

    /**
     * Returns false and adds nothing when the group has fewer than two points, so the caller
     * learns that no entry was made. Otherwise it adds a bold submenu whose whole-group item is
     * enabled and whose start and end items locate at the first and last points.
     */
    protected static boolean addGroupMenu(final GroupSelectable selectables, final List<MenuEntry> entries, final MenuNode drop) {
        final List<?> points = selectables.getPoints(false);
        if(CollectionUtil.isEmpty((Collection<?>)points)) return false;
        if(points.size() < 2) return false;
        final AppContext5 core = AppContext5.getInstance();
        final List<MenuEntry> items = new ArrayList<>();
        ((StyledMenu) drop).setBold(true);
        final String s = strings[28];
        items.add(new MenuItem(new LocalizedMessage(strings[5]), true, s, () -> core.locate(selectables, null, false, SettingsManager.DEFAULT)));
        final NavPoint3d start = new NavPoint3d((Tuple3f) points.get(0));
        items.add(new MenuItem(new LocalizedMessage(strings[34]), false, s, () -> core.locate(selectables, start, false, SettingsManager.DEFAULT)));
        final NavPoint3d end = new NavPoint3d((Tuple3f) points.get(points.size() - 1));
        items.add(new MenuItem(new LocalizedMessage(strings[25]), false, s, () -> core.locate(selectables, end, false, SettingsManager.DEFAULT)));
        drop.addChildren(items);
        entries.add(drop);
        return true;
    }

    /**
     * Label and tooltip texts, filled once by the static initializer; the handlers choose texts by
     * fixed index.
     */
    private static final String[] strings;
    private static final String fallbackName;

    static {
        // Fills a 37-slot array from segments read from a source string, where each segment's
        // length is given by the character that follows it. Each character is transformed with a
        // key combined with a value that cycles every seven positions.
        final String[] array = new String[37];
        int n6 = 0;
        String blob = "";
        int n = blob.length();
        char length = '\u001d';
        int key = 69;
        boolean lastBlob = false;
        int n3 = -1;
        while (true) {
            final char[] charArray = blob.substring(++n3, n3 + length).toCharArray();
            // the first character is decoded before the length is checked
            int j = 0;
            do {
                final int n8;
                switch (j % 7) {
                    case 0:
                        n8 = 65;
                        break;
                    case 1:
                        n8 = 27;
                        break;
                    case 2:
                        n8 = 20;
                        break;
                    case 3:
                        n8 = 82;
                        break;
                    case 4:
                        n8 = 91;
                        break;
                    case 5:
                        n8 = 74;
                        break;
                    default:
                        n8 = 14;
                        break;
                }
                charArray[j] = (char)(charArray[j] ^ (key ^ n8));
                ++j;
            } while (j < charArray.length);
            array[n6++] = new String(charArray).intern();
            if ((n3 += length) < n) {
                length = blob.charAt(n3);
                continue;
            }
            // After the first source is used up, the loop switches once to a second source with
            // its own start length and key, then stops at the end of that source.
            if (lastBlob) {
                break;
            }
            blob = "";
            n = blob.length();
            length = '&';
            key = 46;
            lastBlob = true;
            n3 = -1;
        }
        // The array is published only after every slot has been filled.
        strings = array;
        fallbackName = strings[36];
    }

}
