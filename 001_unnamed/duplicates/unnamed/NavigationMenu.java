/*
 * Builds a navigation toolbar of icon buttons for an AppContext view. Callers get a top-level menu
 * from create or addButton; addButtons turns each NavigationItem into one or more buttons through
 * the private add helpers. The move items get a hidden sub-menu from createGroup plus a toggle
 * button that shows or hides it. Click handlers read menu.getContext() when they run, not when
 * they are built. The static block fills the strings table and then the icon folder and paints,
 * and every button builder depends on both.
 */
package unnamed;

import annotations.NonNull;

import app.render.CachePolicy;
import app.render.Cached;
import app.render.ClassNames;
import app.render.ImagePaint;
import app.render.Labelled;
import app.render.PaintUtils;
import app.render.ToggleButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * A Cached panel that holds navigation buttons. The same class serves as the top-level menu and as
 * the hidden sub-menus made by createGroup.
 */
public class NavigationMenu extends Cached
{

    /**
     * Edge length passed to every loadImagePaint call and to the CachePolicy(int, label)
     * constructor, so all icons share this size.
     */
    private static final int ICON_SIZE = 30;
    /**
     * Folder that every icon file name is resolved against. It is set at the end of the static
     * block from entries 36 and 45 of strings, so it is only usable after strings is filled.
     */
    private static final Path iconDir;
    /**
     * Opaque grey (alpha 250) used as a new menu's background.
     */
    private static final Paint normalPaint;
    /**
     * Same grey at alpha 150, assigned to the border field by the view constructor.
     */
    private static final Paint pressedPaint;
    /**
     * Lighter grey at alpha 250, assigned to the foreground field by the view constructor.
     */
    private static final Paint hoverPaint;
    /**
     * Scales the vertical offset in getShape. It stays 0 for sub-menus, so they sit at the top,
     * and create sets it to 1 so the top-level menu is centred.
     */
    private float progress = 0;

    /**
     * Builds an empty menu for the given view, with the three static paints as background,
     * foreground and border.
     */
    NavigationMenu(AppContext view)
    {
        super(view);
        background = normalPaint;
        foreground = hoverPaint;
        border = pressedPaint;
    }

    /**
     * Copies the context, paints and elements from an existing menu; createGroup uses it to make
     * sub-menus. elements is a reference assignment, so both menus refer to the same object.
     * progress is not copied and keeps its initial 0.
     */
    NavigationMenu(NavigationMenu deserialized)
    {
        super(deserialized.context);
        background = deserialized.background;
        foreground = deserialized.foreground;
        border = deserialized.border;
        elements = deserialized.elements;
    }

    @Override
    protected boolean isActive()
    {
        // Reports the menu as never active, whatever its contents.
        return false;
    }

    @Override
    protected int getEventMask()
    {
        // The menu listens for mouse press combined with mouse release, the same pair each button
        // is built with.
        return EventType.EVT_TYPE_MOUSE_PRESSED.maskWith(new EventType[]{EventType.EVT_TYPE_MOUSE_RELEASED});
    }

    /**
     * @return height
     */
    @Override
    public int getHeight()
    {
        return super.getHeight();
    }

    private Integer getLayer()
    {
        // Horizontal offset taken from the parent's width through ClassNames::getWidth. The third
        // argument, 0, is the fallback handed to applyOrDefault.
        return CollectionUtil.applyOrDefault(parent, ClassNames::getWidth, 0);
    }

    /**
     * Override shape
     */
    @Override
    public RoundRectangle2D getShape(Dimension rect)
    {
        // Shape size comes from the menu's own width and height; only the position depends on rect
        // and progress.
        final int height = getHeight();
        final int width = getWidth();
        // Shifted right by the parent-derived layer offset plus one pixel.
        final int x = 1 + getLayer();
        // Vertical offset is progress times half the free space. For example, with rect.height
        // 400, height 100 and progress 1, y = 1 * (300 / 2) = 150, which centres the menu; with
        // progress 0 it is 0.
        final int y = (int) (this.progress * ((float) (rect.height - height) / 2f));
        // The two 10s are the arc width and height, so corners are rounded with a 10-pixel arc.
        return new RoundRectangle2D.Double(x, y, width, height, 10, 10);
    }

    /**
     * Creates a Container group holding the buttons of an item
     *
     * @param globalMenu    global menu
     * @param navigationItem item
     * @return new subgroup of globalMenu
     */
    private static NavigationMenu createGroup(NavigationMenu globalMenu, NavigationItem navigationItem)
    {
        // The sub-menu shares the parent's context and paints through the copy constructor.
        final NavigationMenu navigationMenu = new NavigationMenu(globalMenu);
        // The sub-menu starts hidden; only the toggle button added by addMoveAroundMenu or
        // addLegacyMoveMenu flips its visibility.
        navigationMenu.setVisible(false); // by default secondary Group is hidden
        // Buttons come from buildButtons for this item, using the parent's context as the view the
        // handlers act on.
        List<CachePolicy> buttons = buildButtons(globalMenu.getContext(), navigationItem);
        for (CachePolicy button : buttons)
        {
            navigationMenu.add(button);
        }
        return navigationMenu;
    }

    private static List<CachePolicy> buildButtons(AppContext view, NavigationItem item)
    {
        final List<CachePolicy> buttons = new ArrayList<>();
        // This flag decides whether the MOVE_AROUND case stops after its own buttons or runs on
        // into the later cases.
        int dz = AppContext.modeFlag();
        // Cases without a break fall through. MOVE_AROUND gives 8 buttons when the flag is 0, and
        // 8 + 4 + 2 = 14 otherwise. MOVE_LEGACY always continues into ZOOM and gives 4 + 2 = 6.
        // ZOOM alone gives 2, and any other item gives an empty list.
        switch (item)
        {
            // Eight buttons, each wired to an AppContext.execute call with its CommandAction.
            case MOVE_AROUND:
            {
                buttons.add(buildDirectionButton(view, CommandAction.FRONT, strings[1]));
                buttons.add(buildDirectionButton(view, CommandAction.RIGHT, strings[52]));
                buttons.add(buildDirectionButton(view, CommandAction.BACK, strings[9]));
                buttons.add(buildDirectionButton(view, CommandAction.LEFT, strings[21]));
                buttons.add(buildDirectionButton(view, CommandAction.UP, strings[50]));
                buttons.add(buildDirectionButton(view, CommandAction.DOWN, strings[58]));
                buttons.add(buildDirectionButton(view, CommandAction.LEFT_45, strings[60]));
                buttons.add(buildDirectionButton(view, CommandAction.RIGHT_45, strings[7]));
                if (dz == 0)
                {
                    return buttons;
                }
            }
            // Four buttons that apply a MoveDirection to the view. There is no break, so ZOOM's
            // two buttons are appended too.
            case MOVE_LEGACY:
            {
                buttons.add(buildMoveButton(view, MoveDirection.MOVE_RIGHT, strings[53]));
                buttons.add(buildMoveButton(view, MoveDirection.MOVE_LEFT, strings[32]));
                buttons.add(buildMoveButton(view, MoveDirection.MOVE_UP, strings[12]));
                buttons.add(buildMoveButton(view, MoveDirection.MOVE_DOWN, strings[15]));
            }
            // Forward and backward buttons; this is the only case that ends with break.
            case ZOOM:
            {
                buttons.add(buildMoveButton(view, MoveDirection.MOVE_FORWARD, strings[6]));
                buttons.add(buildMoveButton(view, MoveDirection.MOVE_BACKWARD, strings[62]));
                break;
            }
            default:
                break;
        }
        return buttons;
    }

    /**
     * Move Button builder
     *
     * @param view   view
     * @param action action
     * @param path   icon path
     * @return button for this view
     */
    private static CachePolicy buildDirectionButton(AppContext view, CommandAction action, String path)
    {
        // The same image serves as both the inactive and the active icon, so the button looks the
        // same in either state.
        final ImagePaint tiltIcon = PaintUtils.loadImagePaint(
                iconDir.resolve(path),
                ICON_SIZE,
                view);
        // The label is a fixed prefix from strings plus the enum constant's name, so each
        // direction gets a distinct label.
        final CachePolicy moveButton =
                new CachePolicy(tiltIcon, tiltIcon, Color.DARK_GRAY.brighter(),
                        new LocalizedString(strings[29] + action.name()),
                        EventType.EVT_TYPE_MOUSE_PRESSED, EventType.EVT_TYPE_MOUSE_RELEASED);
        // The click runs the CommandAction through view.execute, on the view captured when the
        // button was built.
        moveButton.onActivate(event -> view.execute(action));
        return moveButton;
    }

    /**
     * Move Button builder
     *
     * @param view   view
     * @param action action
     * @param path   icon path
     * @return button for this view
     */
    private static CachePolicy buildMoveButton(AppContext view, MoveDirection action, String path)
    {
        // Same layout as buildDirectionButton but with a different label prefix. The click calls
        // MoveDirection.apply with the view instead of going through execute.
        final ImagePaint tiltIcon = PaintUtils.loadImagePaint(
                iconDir.resolve(path),
                ICON_SIZE,
                view);
        final CachePolicy moveButton =
                new CachePolicy(tiltIcon, tiltIcon, Color.DARK_GRAY.brighter(),
                        new LocalizedString(strings[54] + action.name()),
                        EventType.EVT_TYPE_MOUSE_PRESSED, EventType.EVT_TYPE_MOUSE_RELEASED);
        // The direction itself performs the move on the captured view.
        moveButton.onActivate(event -> action.apply(view));
        return moveButton;
    }

    /**
     * Public static generator
     *
     * @param view    view
     * @param buttons buttons types
     * @return global menu
     */
    public static NavigationMenu create(@NonNull AppContext view, List<NavigationItem> buttons)
    {
        // Marking the top-level menu with progress 1 makes getShape centre it vertically.
        final NavigationMenu menu = new NavigationMenu(view);
        menu.progress = 1;
        // A null buttons list leaves the menu empty; addButton relies on this when it creates a
        // menu.
        addButtons(menu, buttons);
        return menu;
    }

    private static void addButtons(NavigationMenu menu, List<NavigationItem> buttons)
    {
        // Read once per call, before the loop; every case below checks this same value.
        int dz = AppContext.modeFlag();
        // A null menu or null list adds nothing and raises no error.
        if (menu != null && buttons != null)
        {
            for (NavigationItem item : buttons)
            {
                // with a non-zero flag each case falls through into the next one
                switch (item)
                {
                    // With the flag at 0, each item adds only its own buttons, in the order the
                    // list gives them. For example, [SCREENSHOT, ZOOM] adds the screenshot button,
                    // then the two zoom buttons.
                    case MOVE_AROUND:
                    {
                        NavigationMenu.addMoveAroundMenu(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case MOVE_LEGACY:
                    {
                        NavigationMenu.addLegacyMoveMenu(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case FLY_WALK:
                    {
                        NavigationMenu.addTiltButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case HUMAN_HEIGHT:
                    {
                        NavigationMenu.addRotateButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case PROJECTION_CAMERA:
                    {
                        NavigationMenu.addPerspectiveButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case RESET_VIEW:
                    {
                        NavigationMenu.addCameraButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case DISPLAY_POINT_CLOUD:
                    {
                        NavigationMenu.add3DButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case DISPLAY_STATIONS:
                    {
                        NavigationMenu.addOverlayButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case DISPLAY_AUTOLOAD:
                    {
                        NavigationMenu.addAutoloadButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case SEPARATOR:
                    {
                        NavigationMenu.addBlackBackground(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case LOCALIZE_ON_2D:
                    {
                        NavigationMenu.addMapButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case SCREENSHOT:
                    {
                        NavigationMenu.addScreenshotButton(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case SWITCH_STATIONS:
                    {
                        NavigationMenu.addPanelButtons(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    case ZOOM:
                    {
                        NavigationMenu.addZoomButtons(menu);
                        if (dz == 0)
                        {
                            break;
                        }
                    }
                    // The last case always breaks, so a fall-through chain stops here. With a
                    // non-zero flag, SCREENSHOT adds the screenshot button, both station buttons,
                    // both zoom buttons and, in development, the foreign-stations toggle.
                    case FOREIGN_STATIONS:
                    {
                        // The foreign-stations toggle is added only when App.isDevelopment() is
                        // true; otherwise this item adds nothing.
                        if (App.isDevelopment())
                        {
                            NavigationMenu.addToggleButton(menu);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Zoom Buttons
     *
     * @param menu global menu
     */
    private static void addZoomButtons(NavigationMenu menu)
    {
        // Reuses buildButtons, so the zoom buttons are added straight to the top-level menu rather
        // than to a hidden group.
        for (CachePolicy button : buildButtons(menu.getContext(), NavigationItem.ZOOM))
        {
            menu.add(button);
        }
    }

    /**
     * Station switching buttons
     */
    private static void addPanelButtons(@NonNull NavigationMenu menu)
    {
        // Adds two buttons, previous and next station, each with its own label and normal and
        // selected icons.
        NavigationMenu.addActionButton(
                menu,
                strings[0],
                strings[16],
                strings[26],
                event ->
                {
                    // The context is looked up and null-checked at click time, so a click does
                    // nothing while the menu has no view.
                    final AppContext view = menu.getContext();
                    if (view != null)
                    {
                        view.previousStation();
                    }
                });
        NavigationMenu.addActionButton(
                menu,
                strings[11],
                strings[43],
                strings[20],
                event ->
                {
                    final AppContext view = menu.getContext();
                    if (view != null)
                    {
                        view.nextStation();
                    }
                });
    }

    /**
     * Screenshot button
     */
    private static void addScreenshotButton(NavigationMenu menu)
    {
        // Uses the AppContext3 singleton to take a screenshot of this menu's current view.
        NavigationMenu.addActionButton(
                menu,
                strings[14],
                strings[44],
                strings[17],
                event -> AppContext3.getInstance().takeScreenshot(menu.getContext()));
    }

    /**
     * Map localizer
     */
    private static void addMapButton(NavigationMenu menu)
    {
        NavigationMenu.addActionButton(
                menu,
                strings[40],
                strings[51],
                strings[35],
                event ->
                {
                    // Both the view and its entity may be null; in either case the click does
                    // nothing.
                    final AppContext currentView = menu.getContext();
                    final Entity e = currentView != null ? currentView.getEntity() : null;
                    if (e != null)
                    {
                        // Shows the current view's entity on the map through the AppContext3
                        // singleton, with both flags set to true.
                        AppContext3.getInstance().showOnMap(e, true, true);
                    }
                });
    }

    /**
     * Generic Button for client
     *
     * @param menu         NavigationMenu
     * @param view         view
     * @param label        button name
     * @param iconNormal   unselected icon filename
     * @param iconHover    selected icon filename
     * @param handler      handling object
     * @return supplemented NavigationMenu
     * @see #addActionButton(NavigationMenu, String, String, String, Consumer)
     */
    public static NavigationMenu addButton(
            NavigationMenu menu,
            AppContext view,
            String label,
            String iconNormal,
            String iconHover,
            Consumer<KeyAction> handler)
    {
        // When no menu is given, a new empty, centred one is made for view. This is why the method
        // returns the menu: the caller gets back the menu that actually received the button.
        if (menu == null)
        {
            menu = NavigationMenu.create(view, null);
        }
        NavigationMenu.addActionButton(menu, label, iconNormal, iconHover, handler);
        return menu;
    }

    /**
     * Camera reset
     *
     * @param menu main menu
     */
    private static void addCameraButton(NavigationMenu menu)
    {
        // Icons for the idle and active states of the reset button.
        final ImagePaint cameraIconInactive = PaintUtils.loadImagePaint(iconDir.resolve(strings[46]), ICON_SIZE, menu);
        final ImagePaint cameraIconActive = PaintUtils.loadImagePaint(iconDir.resolve(strings[61]), ICON_SIZE, menu);
        final CachePolicy cameraResetButton = new CachePolicy(
                cameraIconInactive,
                cameraIconActive,
                Color.DARK_GRAY,
                new LocalizedString(strings[56]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        // The view is read when the button is clicked, so the reset applies to the menu's context
        // at that moment.
        cameraResetButton.onActivate(event -> menu.getContext().resetView());
        menu.add(cameraResetButton);
    }

    /**
     * Generic button for client
     *
     * @param menu         NavigationMenu
     * @param name         action name
     * @param iconNormal   unselected icon filename
     * @param iconSelected selected icon filename
     * @param handler      handling object
     */
    public static void addActionButton(
            NavigationMenu menu,
            String name,
            String iconNormal,
            String iconSelected,
            Consumer<KeyAction> handler)
    {
        // Both icon names are resolved against iconDir and loaded at ICON_SIZE with the menu
        // passed to loadImagePaint.
        final ImagePaint closerIconInactive = PaintUtils.loadImagePaint(iconDir.resolve(iconNormal), ICON_SIZE, menu);
        final ImagePaint closerIconActive = PaintUtils.loadImagePaint(iconDir.resolve(iconSelected), ICON_SIZE, menu);
        final CachePolicy moveLeftButton = new CachePolicy(
                closerIconInactive,
                closerIconActive,
                Color.DARK_GRAY,
                new LocalizedString(name),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        // The caller's handler receives the KeyAction of each activation unchanged.
        moveLeftButton.onActivate(handler);
        menu.add(moveLeftButton);
    }

    /**
     * Utility function for gap
     */
    private static void addBlackBackground(Cached menu)
    {
        // Used for the SEPARATOR item: a black Labelled element placed between buttons as a visual
        // gap.
        Labelled labelled = new Labelled();
        PaintUtils.setPaints(labelled, Color.BLACK);
        menu.add(labelled);
    }

    /**
     * Perspective button
     */
    private static void addPerspectiveButton(NavigationMenu menu)
    {
        // Built with only a size and label; its icons come from bindIcons below rather than from
        // the constructor.
        final CachePolicy perspectiveButton =
                new CachePolicy(ICON_SIZE, new LocalizedString(strings[3]));
        final ImagePaint unselectedPerspective = PaintUtils.loadImagePaint(iconDir.resolve(strings[27]), ICON_SIZE, menu);
        final ImagePaint selectedPerspective = PaintUtils.loadImagePaint(iconDir.resolve(strings[24]), ICON_SIZE, menu);
        // Icons follow the projection: the supplier is true while the view is in PERSPECTIVE.
        bindIcons(perspectiveButton, unselectedPerspective, selectedPerspective, () ->
        {
            final AppContext view = menu.getContext();
            return view.getProjection() == Projection4.PERSPECTIVE;
        });
        perspectiveButton.onActivate(event ->
        {
            int dz = AppContext.modeFlag();
            AppContext view = menu.getContext();
            // With the flag at 0, a click switches PERSPECTIVE to ORTHOGRAPHIC, and any other
            // projection to PERSPECTIVE, so the button toggles between the two.
            if (view.getProjection() == Projection4.PERSPECTIVE)
            {
                view.setProjection(Projection4.ORTHOGRAPHIC);
                if (dz == 0)
                {
                    return;
                }
            }
            view.setProjection(Projection4.PERSPECTIVE);
        });
        menu.add(perspectiveButton);
    }

    /**
     * Autoload button
     */
    private static void addAutoloadButton(NavigationMenu menu)
    {
        // Read before the feature-flag check and used only in the WalkView branch below.
        int dz = AppContext.stateFlag();
        //Check for feature flag
        if (!FeatureFlags2.ImportAutoload.isEnabled())
        {
            // With the ImportAutoload feature off, no autoload button is added at all.
            return;
        }
        // One image for both states; it may be swapped by bindIcons below when autoload files
        // exist.
        final ImagePaint notifications = PaintUtils.loadImagePaint(iconDir.resolve(strings[28]), ICON_SIZE, menu);
        final CachePolicy deviceButton =
                new CachePolicy(
                        notifications,
                        notifications,
                        Color.DARK_GRAY,
                        new LocalizedString(strings[47]),
                        EventType.EVT_TYPE_MOUSE_PRESSED,
                        EventType.EVT_TYPE_MOUSE_RELEASED);
        // Without a projector, the button is added with its default label and no click handler.
        final Projector3 projector = App.getInstance().getProjector();
        if (projector != null)
        {
            final FileNode autoloadTree =
                    projector.getFiles().get(
                            ChangeSource.AutoloadFiles);
            final AppContext view = menu.getContext();
            // Only a non-null tree with files gets the other label, the bound icons and a click
            // handler.
            if (autoloadTree != null && autoloadTree.hasFiles())
            {
                deviceButton.setLabel(new LocalizedString(strings[18]));
                final ImagePaint hiddenFiles = PaintUtils.loadImagePaint(iconDir.resolve(strings[38]), ICON_SIZE, menu);
                // In a WalkView, the icons follow whether the autoload files are drawn in 3D, and
                // a click flips DRAWN_IN_3D for that view.
                if (view instanceof WalkView)
                {
                    bindIcons(deviceButton, hiddenFiles, notifications, autoloadTree::isDrawnIn3D);
                    deviceButton.onActivate(event -> autoloadTree.setDrawMode(DrawMode.DRAWN_IN_3D, !autoloadTree.isDrawnIn(view), true));
                    // A non-zero flag adds and returns here. A zero flag goes on to the MapView
                    // check and the final add, so the button is added once on either path.
                    if (dz != 0)
                    {
                        menu.add(deviceButton);
                        return;
                    }
                }
                // In a MapView, the same pattern applies with the map draw mode.
                if (view instanceof MapView)
                {
                    bindIcons(deviceButton, hiddenFiles, notifications, autoloadTree::isDrawnInMap);
                    deviceButton.onActivate(event -> autoloadTree.setDrawMode(DrawMode.DRAWN_IN_MAP, !autoloadTree.isDrawnIn(view), true));
                }
            }
        }
        // Reached by every path past the feature check except the early return above.
        menu.add(deviceButton);
    }

    /**
     * Toggle button
     */
    private static void addToggleButton(NavigationMenu menu)
    {
        // Icons for the hidden and shown states of the foreign-stations toggle.
        final ImagePaint unselected = PaintUtils.loadImagePaint(iconDir.resolve(strings[23]), ICON_SIZE, menu);
        final ImagePaint selected = PaintUtils.loadImagePaint(iconDir.resolve(strings[33]), ICON_SIZE, menu);
        final CachePolicy togglePuckButton =
                new CachePolicy(
                        unselected,
                        selected,
                        Color.DARK_GRAY,
                        new LocalizedString(strings[41]),
                        EventType.EVT_TYPE_MOUSE_PRESSED,
                        EventType.EVT_TYPE_MOUSE_RELEASED);
        // Each click inverts the foreign-stations flag held by the AppContext3 singleton; the
        // second argument is passed as true.
        togglePuckButton.onActivate(
                activationEvent -> AppContext3.getInstance().setForeignStationsShown(!AppContext3.getInstance().isForeignStationsShown(), true));
        // The icons track that same singleton flag, so they change with it whatever changed it.
        bindIcons(togglePuckButton, unselected, selected, () -> AppContext3.getInstance().isForeignStationsShown());
        menu.add(togglePuckButton);
    }

    /**
     * Add overlay button
     */
    private static void addOverlayButton(NavigationMenu menu)
    {
        // Default icon of the stations button, also passed to bindIcons as the first paint.
        final ImagePaint localizedIcon = PaintUtils.loadImagePaint(iconDir.resolve(strings[55]), ICON_SIZE, menu);
        final CachePolicy pointCloudButton =
                new CachePolicy(
                        localizedIcon,
                        localizedIcon,
                        Color.DARK_GRAY.brighter(),
                        new LocalizedString(strings[31]),
                        EventType.EVT_TYPE_MOUSE_PRESSED,
                        EventType.EVT_TYPE_MOUSE_RELEASED);
        // A click inverts whether the menu's current view shows stations.
        pointCloudButton.onActivate(activationEvent ->
        {
            final AppContext view = menu.getContext();
            view.setStationsShown(!view.isStationsShown(), true);
        });
        final ImagePaint cloudInactive = PaintUtils.loadImagePaint(iconDir.resolve(strings[19]), ICON_SIZE, menu);
        // The context is resolved here, at build time, so the icons follow the stations flag of
        // the view present when the button was made.
        bindIcons(pointCloudButton, localizedIcon, cloudInactive, menu.getContext()::isStationsShown);
        menu.add(pointCloudButton);
    }

    /**
     * Button to switch to 3D mode
     *
     * @param menu main menu
     */
    private static void add3DButton(NavigationMenu menu)
    {
        // Without the AppContext3 singleton, an error is logged and no button is added.
        final AppContext3 application = AppContext3.getInstance();
        if (application == null)
        {
            Log.Logs.error(strings[4]);
            return;
        }
        final CachePolicy modeButton = new CachePolicy(
                ICON_SIZE,
                new LocalizedString(strings[57]));
        // A click asks the application to show or hide the 3D view, choosing the opposite of
        // whether the menu's view currently shows the point cloud.
        modeButton.onActivate(event ->
        {
            application.setViewShown(!menu.getContext().isPointCloudShown(),
                    ViewType.VIEW3D);
        });
        final ImagePaint planInactive = PaintUtils.loadImagePaint(iconDir.resolve(strings[49]), ICON_SIZE, menu);
        final ImagePaint layersInactive = PaintUtils.loadImagePaint(iconDir.resolve(strings[10]), ICON_SIZE, menu);
        // The icons follow the same point-cloud flag that the click inverts.
        bindIcons(modeButton, layersInactive, planInactive, menu.getContext()::isPointCloudShown);
        menu.add(modeButton);
    }

    /**
     * Tilt button
     */
    private static void addTiltButton(NavigationMenu menu)
    {
        // Only WalkView contexts get this button; any other context logs an error and adds
        // nothing.
        if (!(menu.getContext() instanceof WalkView))
        {
            Log.Logs.error(strings[2]);
            return;
        }
        final WalkView view = (WalkView) menu.getContext();
        final CachePolicy tiltButton =
                new CachePolicy(
                        ICON_SIZE,
                        new LocalizedString(strings[34]));
        final ImagePaint tiltIcon = PaintUtils.loadImagePaint(iconDir.resolve(strings[8]), ICON_SIZE, menu);
        final ImagePaint tiltIconSelected = PaintUtils.loadImagePaint(iconDir.resolve(strings[59]), ICON_SIZE, menu);
        // The icons follow the view's walk mode, which a click toggles.
        bindIcons(tiltButton, tiltIconSelected, tiltIcon, view::isWalkMode);
        tiltButton.onActivate(event -> view.toggleMode());
        menu.add(tiltButton);
    }

    /**
     * Rotation button
     */
    private static void addRotateButton(NavigationMenu menu)
    {
        // Added for the HUMAN_HEIGHT item; it needs a WalkView and otherwise logs an error and
        // adds nothing.
        if (!(menu.getContext() instanceof WalkView))
        {
            Log.Logs.error(strings[39]);
            return;
        }
        final WalkView view = (WalkView) menu.getContext();
        final ImagePaint inactive = PaintUtils.loadImagePaint(iconDir.resolve(strings[42]), ICON_SIZE, menu);
        final CachePolicy rotateButton = new CachePolicy(
                inactive,
                inactive,
                Color.DARK_GRAY.brighter(),
                new LocalizedString(strings[37]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        // A click snaps the captured WalkView to the ground; the button has a single icon, so its
        // look does not change.
        rotateButton.onActivate(event -> view.snapToGround());
        menu.add(rotateButton);
    }

    /**
     * Bind an icon to the conditional.
     */
    private static void bindIcons(
            @NonNull CachePolicy changedIcon,
            @NonNull Paint unselectedIcon,
            @NonNull Paint selectedIcon,
            @NonNull BooleanSupplier conditional)
    {
        // Background and foreground get the same two paints in swapped argument order, both driven
        // by one supplier, so they switch together whenever the condition changes.
        PaintUtils.setBackground(changedIcon, PaintUtils.conditionalPaint(unselectedIcon, selectedIcon, conditional));
        PaintUtils.setForeground(changedIcon, PaintUtils.conditionalPaint(selectedIcon, unselectedIcon, conditional));
    }

    private static void addMoveAroundMenu(NavigationMenu menu)
    {
        // The hidden group is created and added before its toggle button.
        final NavigationMenu group = NavigationMenu.createGroup(menu, NavigationItem.MOVE_AROUND);
        menu.add((ClassNames) group);
        final ImagePaint mainMoveLeftIcon = PaintUtils.loadImagePaint(iconDir.resolve(strings[13]), ICON_SIZE, menu);
        final ImagePaint mainMoveLeftIconSelected = PaintUtils.loadImagePaint(iconDir.resolve(strings[5]), ICON_SIZE, menu);
        final ToggleButton moveLeftButton = new ToggleButton(
                mainMoveLeftIcon,
                mainMoveLeftIcon,
                mainMoveLeftIconSelected,
                Color.DARK_GRAY.brighter(),
                new LocalizedString(strings[48]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        // The toggle shows or hides the group built just above; the group starts hidden, so the
        // first click shows it.
        moveLeftButton.onActivate(event -> group.setVisible(!group.isVisible()));
        menu.add((ClassNames) moveLeftButton);
    }

    private static void addLegacyMoveMenu(NavigationMenu menu)
    {
        // Same structure as addMoveAroundMenu, but the group holds the MOVE_LEGACY buttons, which
        // include the two zoom buttons through buildButtons.
        final NavigationMenu group = NavigationMenu.createGroup(menu, NavigationItem.MOVE_LEGACY);
        menu.add((ClassNames) group);
        final ImagePaint mainMoveLeftIcon = PaintUtils.loadImagePaint(
                iconDir.resolve(strings[30]), ICON_SIZE, menu);
        final ImagePaint mainMoveLeftIconSelected = PaintUtils.loadImagePaint(iconDir.resolve(strings[25]), ICON_SIZE, menu);
        final ToggleButton moveLeftButton = new ToggleButton(
                mainMoveLeftIcon,
                mainMoveLeftIcon,
                mainMoveLeftIconSelected,
                Color.DARK_GRAY.brighter(),
                new LocalizedString(strings[22]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        moveLeftButton.onActivate(event -> group.setVisible(!group.isVisible()));
        menu.add((ClassNames) moveLeftButton);
    }

    /**
     * Table of 63 strings filled by the static block. Labels, icon file names and log messages are
     * all read from it by index.
     */
    private static final String[] strings;

    /**
     * Fills strings first, then iconDir and the three paints. The order matters because iconDir is
     * built from two entries of strings.
     */
    static
    {
        // Has one slot for each chunk produced by the loop below.
        final String[] unobfuscatedData = new String[63];
        int unobfuscatedIndex = 0;
        String obfuscatedData = "";
        int length = obfuscatedData.length();
        // Length of the first chunk of the current block; each later chunk's length is read from
        // the char just before it.
        char currentChar = '\u0016';
        int key = 47;
        boolean secondBlock = false;
        // Starts at -1 because the loop increments i before each substring, so the first chunk
        // begins at index 0.
        int i = -1;
        while (true)
        {
            i++;
            // Takes currentChar characters starting at i.
            final char[] charArray = obfuscatedData.substring(i, i + currentChar).toCharArray();
            // the first character is decoded before the length is checked
            int n = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by position within the chunk.
                switch (n % 7)
                {
                    case 0 -> mask = 101;
                    case 1 -> mask = 83;
                    case 2 -> mask = 126;
                    case 3 -> mask = 98;
                    case 4 -> mask = 115;
                    case 5 -> mask = 124;
                    default -> mask = 14;
                }
                // Each char is XORed with key XOR the positional mask. For example, at position 1
                // with key 47 the char is XORed with 47 ^ 83 = 124.
                charArray[n] = (char) (charArray[n] ^ (key ^ mask));
                n++;
            }
            while (n < charArray.length);
            // Each result is interned and stored in the next slot of the array.
            unobfuscatedData[unobfuscatedIndex++] = new String(charArray).intern();
            // Moves i past the chunk onto the char that holds the next chunk's length.
            i += currentChar;
            // If data remains, that char becomes the next length, and the increment at the top of
            // the loop skips past it.
            if (i < length)
            {
                currentChar = obfuscatedData.charAt(i);
                continue;
            }
            // Processing stops once the second block is exhausted, so exactly two blocks are read.
            if (secondBlock)
            {
                break;
            }
            // Switches to the second block, which has its own first-chunk length (17) and key (2);
            // i is reset so that block starts at index 0.
            secondBlock = true;
            obfuscatedData = "";
            length = obfuscatedData.length();
            currentChar = '\u0011';
            key = 2;
            i = -1;
        }
        strings = unobfuscatedData;
        // The icon folder is built from two entries of the table just filled.
        iconDir = Paths.get(unobfuscatedData[36], unobfuscatedData[45]);
        // The two greys share the RGB values 160, 160, 160 and differ only in alpha, 250 against
        // 150.
        normalPaint = new Color(160, 160, 160, 250);
        pressedPaint = new Color(160, 160, 160, 150);
        hoverPaint = new Color(180, 180, 180, 250);
    }

}
