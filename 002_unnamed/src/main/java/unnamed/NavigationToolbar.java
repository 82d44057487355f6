/*
 * Builds a floating navigation toolbar of icon buttons for a view and places it beside the view's
 * other items. The public `forModes` entry walks a list of `NavigationItem` values and adds a
 * button or group for each one through the `add*` helpers. Each helper loads icons from the shared
 * `iconsPath` and wires a click callback into the view or the application context. Direction
 * groups are built as hidden child toolbars with a toggle that shows or hides them. Icon file
 * names and message keys come from the `strings` table, which is filled once when the class is
 * initialized.
 */
package unnamed;

import annotations.NonNull;

import render.BlendMode;
import render.Bound;
import render.ExportType;
import render.Icon;
import render.Icons;
import render.Item;
import render.ToggleItem;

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

public class NavigationToolbar extends Bound {
    /**
     * Scales the vertical offset in `layoutRect`: 0 puts the toolbar at the top, and 1 centres it
     * in the available height. The copy constructor does not copy it, so child toolbars keep 0.
     */
    private float verticalAlignment = 0;

    NavigationToolbar(Listenable view) {
        super(view);
        basePaint = brightGrayPaint;
        highlightPaint = lightGrayPaint;
        dimPaint = dimGrayPaint;
    }

    /**
     * Copies the paints and state of an existing toolbar so that child toolbars built by
     * `buildForMode` look like their parent and share its view.
     */
    NavigationToolbar(NavigationToolbar toolbar) {
        super(toolbar.view);
        basePaint = toolbar.basePaint;
        highlightPaint = toolbar.highlightPaint;
        dimPaint = toolbar.dimPaint;
        state = toolbar.state;
    }

    @Override
    protected boolean isFixed() {
        return false;
    }

    @Override
    protected int eventMask() {
        // Asks for both press and release events, matching the event pair given to every button
        // this class creates.
        return EventType.EVT_TYPE_MOUSE_PRESSED
                .combine(EventType.EVT_TYPE_MOUSE_RELEASED);
    }

    @Override
    public int getHeight() {
        return super.getHeight();
    }

    private Integer maxChildExtent() {
        // Gives the widest item width, or 0 when there are no items; `layoutRect` uses it to place
        // the toolbar just to the right of that width.
        return CollectionUtil.maxOf(items, Item::getWidth, 0);
    }

    @Override
    public RoundRectangle2D layoutRect(Dimension d) {
        int height = getHeight();
        int width = getWidth();
        int x = maxChildExtent() + 1;
        int y = (int) ((d.height - height) / 2.0f * verticalAlignment);

        return new RoundRectangle2D.Double(x, y, width, height, 10, 10);
    }

    /**
     * Side length in pixels passed to every `Icons.load` call and to the icon-size `BlendMode`
     * constructor.
     */
    private static final int iconSize = 30;

    /**
     * Returns a hidden copy of the parent toolbar filled with the direction buttons for one mode.
     * It stays invisible until its toggle is clicked.
     */
    private static NavigationToolbar buildForMode(NavigationToolbar parent,
            NavigationItem navigationMode) {
        var toolbar = new NavigationToolbar(parent);
        toolbar.setVisible(false);
        for (var button : buttonsFor(parent.getView(), navigationMode))
            toolbar.addControl(button);
        return toolbar;
    }

    /**
     * Returns an empty list for any mode other than `MOVE_AROUND`, `MOVE_LEGACY` and `ZOOM`.
     */
    private static List<BlendMode> buttonsFor(Listenable view,
            NavigationItem navigationMode) {
        var buttons = new ArrayList<BlendMode>();

        switch (navigationMode) {
        case MOVE_AROUND:
            buttons.add(
                    viewButton(view, FaceDirection.FRONT, strings[40]));
            buttons.add(viewButton(view, FaceDirection.RIGHT, strings[48]));
            buttons.add(viewButton(view, FaceDirection.BACK, strings[62]));
            buttons.add(viewButton(view, FaceDirection.LEFT, strings[30]));
            buttons.add(viewButton(view, FaceDirection.UP, strings[19]));
            buttons.add(viewButton(view, FaceDirection.DOWN, strings[20]));
            buttons.add(viewButton(view, FaceDirection.LEFT_45, strings[2]));
            buttons.add(
                    viewButton(view, FaceDirection.RIGHT_45, strings[13]));
            break;
        // There is no break at the end of this case, so `MOVE_LEGACY` falls through into `ZOOM`.
        // It gets its four directional buttons followed by the forward and backward buttons, six
        // in total.
        case MOVE_LEGACY:
            buttons.add(moveButton(view, MoveDirection.MOVE_RIGHT,
                    strings[16]));
            buttons.add(moveButton(view, MoveDirection.MOVE_LEFT,
                    strings[22]));
            buttons.add(moveButton(view, MoveDirection.MOVE_UP,
                    strings[26]));
            buttons.add(moveButton(view, MoveDirection.MOVE_DOWN,
                    strings[14]));
        case ZOOM:
            buttons.add(moveButton(view, MoveDirection.MOVE_FORWARD,
                    strings[52]));
            buttons.add(moveButton(view, MoveDirection.MOVE_BACKWARD,
                    strings[6]));
            break;
        default:
            break;
        }

        return buttons;
    }

    /**
     * The message key is a fixed prefix plus the enum constant name, so each facing direction gets
     * its own tooltip. A click turns the view to that direction.
     */
    private static BlendMode viewButton(Listenable view, FaceDirection viewFacingAxis,
            String imageFile) {
        var img = Icons.load(iconsPath.resolve(imageFile), iconSize,
                view);
        var key = strings[37] + viewFacingAxis.name();
        var button = new BlendMode(img,
                img, Color.DARK_GRAY.brighter(),
                new LocalizedMessage(key),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        button.onClick(info -> view.lookAt(viewFacingAxis));
        return button;
    }

    /**
     * Built like `viewButton`, but with its own key prefix. A click calls the direction's `move`
     * on the view rather than turning it.
     */
    private static BlendMode moveButton(Listenable view, MoveDirection mv,
            String imageFile) {
        var img = Icons.load(iconsPath.resolve(imageFile), iconSize,
                view);
        var key = strings[23] + mv.name();
        var button = new BlendMode(img,
                img, Color.DARK_GRAY.brighter(),
                new LocalizedMessage(key),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);
        button.onClick(info -> mv.move(view));
        return button;
    }

    /**
     * Uses a vertical alignment of 1.0, so toolbars built here are centred vertically by
     * `layoutRect`. Buttons appear in the order of the `modes` list.
     */
    public static NavigationToolbar forModes(@NonNull Listenable view,
            List<NavigationItem> modes) {
        var toolbar = new NavigationToolbar(view);
        toolbar.verticalAlignment = 1.0f;
        addModeButtons(toolbar, modes);
        return toolbar;
    }

    private static void addModeButtons(NavigationToolbar toolbar,
            List<NavigationItem> modes) {
        // A null list leaves the toolbar empty; `addButtonTo` relies on this to get a bare
        // toolbar.
        if (toolbar == null || modes == null)
            return;

        for (var mode : modes) {
            switch (mode) {
            case MOVE_AROUND:
                addMoveAroundButton(toolbar);
                continue;
            case MOVE_LEGACY:
                addMoveLegacyButton(toolbar);
                continue;
            case FLY_WALK:
                addSurfaceButton(toolbar);
                continue;
            case HUMAN_HEIGHT:
                addSwitchButton(toolbar);
                continue;
            case PROJECTION_CAMERA:
                addPerspectiveButton(toolbar);
                continue;
            case RESET_VIEW:
                addNavButton(toolbar);
                continue;
            case DISPLAY_POINT_CLOUD:
                addViewButton3D(toolbar);
                continue;
            case DISPLAY_STATIONS:
                addFlagButton(toolbar);
                continue;
            case DISPLAY_AUTOLOAD:
                addAutoloadButton(toolbar);
                continue;
            case SEPARATOR:
                addDivider(toolbar);
                continue;
            case LOCALIZE_ON_2D:
                addSelectionButton(toolbar);
                continue;
            case SCREENSHOT:
                addCameraButton(toolbar);
                continue;
            case SWITCH_STATIONS:
                addDisplayButtons(toolbar);
                continue;
            case ZOOM:
                addZoomButtons(toolbar);
                continue;
            // This is the only case that leaves the switch instead of continuing. The
            // foreign-stations button is added only when that mode is listed and the application
            // reports foreign stations.
            case FOREIGN_STATIONS:
                break;
            default:
                continue;
            }

            if (AppContext4.hasForeignStations())
                addToggleButton(toolbar);
        }
    }

    private static void addZoomButtons(NavigationToolbar toolbar) {
        for (var button : buttonsFor(toolbar.getView(), NavigationItem.ZOOM))
            toolbar.addControl(button);
    }

    /**
     * Each callback fetches the view again on every click and does nothing if it is null.
     */
    private static void addDisplayButtons(@NonNull NavigationToolbar toolbar) {
        addButton(toolbar, strings[58], strings[15], strings[27],
                (info) -> {
                    var view = toolbar.getView();
                    if (view != null)
                        view.previousStation();
                });

        addButton(toolbar, strings[41], strings[57], strings[33],
                (info) -> {
                    var view = toolbar.getView();
                    if (view != null)
                        view.nextStation();
                });
    }

    private static void addCameraButton(NavigationToolbar toolbar) {
        // The view is read when the button is clicked, not when it is built.
        addButton(toolbar, strings[18], strings[7], strings[5],
                (info) -> AppContext2.current().takeScreenshot(toolbar.getView()));
    }

    private static void addSelectionButton(NavigationToolbar toolbar) {
        // Does nothing when there is no view or no current selection. Otherwise it hands the
        // selection to the application context with both flags set to true.
        addButton(toolbar, strings[9], strings[45], strings[42],
                (info) -> {
                    var view = toolbar.getView();
                    var selected = view != null ? view.getSelected() : null;

                    if (selected != null) {
                        AppContext2.current().localizeOn2D(selected,
                                true, true);
                    }
                });
    }

    /**
     * With a null toolbar, creates an empty one centred vertically, then adds a single button. The
     * returned toolbar is the one that received the button.
     */
    public static NavigationToolbar addButtonTo(NavigationToolbar toolbar, Listenable view, String tooltip,
            String imagePath, String imagePathDisabled,
            Consumer<HitInfo> callback) {
        if (toolbar == null)
            toolbar = NavigationToolbar.forModes(view, null);

        addButton(toolbar, tooltip, imagePath, imagePathDisabled, callback);
        return toolbar;
    }

    /**
     * The click calls `getView()` at click time and uses it without a null check, unlike the
     * station buttons.
     */
    private static void addNavButton(NavigationToolbar toolbar) {
        var imgPath = iconsPath.resolve(strings[31]);

        var imgPathDisabled = iconsPath
                .resolve(strings[12]);

        var normalIcon = Icons.load(imgPath, iconSize, toolbar);

        var disabledIcon = Icons.load(imgPathDisabled, iconSize, toolbar);

        var image = new BlendMode(normalIcon,
                disabledIcon, Color.DARK_GRAY, new LocalizedMessage(strings[38]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        image.onClick(info -> toolbar.getView().resetView());

        toolbar.addControl(image);
    }

    /**
     * Both file names are resolved against `iconsPath`. The second icon is passed as the button's
     * disabled image, and the tooltip string is used as a message key.
     */
    public static void addButton(NavigationToolbar toolbar, String tooltip, String imagePathSource,
            String imagePathTarget, Consumer<HitInfo> callback) {
        var pathNormal = iconsPath.resolve(imagePathSource);
        var pathDisabled = iconsPath
.resolve(imagePathTarget);

        var normalIcon = Icons.load(pathNormal,
                iconSize, toolbar);
        var disabledIcon = Icons.load(pathDisabled, iconSize, toolbar);

        var image = new BlendMode(normalIcon,
                disabledIcon, Color.DARK_GRAY, new LocalizedMessage(tooltip),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        image.onClick(callback);

        toolbar.addControl(image);
    }

    /**
     * Adds a black separator item. It takes any `Bound`, not only a toolbar.
     */
    private static void addDivider(Bound bound) {
        var divider = new ExportType();
        Icons.setColor(divider, Color.BLACK);
        bound.addItem(divider);
    }

    /**
     * The bound supplier reads the projection each time it is asked, so the icon follows
     * projection changes made elsewhere. A click switches to orthographic from perspective and to
     * perspective from any other value.
     */
    private static void addPerspectiveButton(NavigationToolbar toolbar) {
        var image = new BlendMode(iconSize,
                new LocalizedMessage(strings[35]));

        Icon imgOrthographic = Icons.load(
                iconsPath.resolve(strings[60]), iconSize,
                toolbar);
        Icon imgPerspective = Icons.load(
                iconsPath.resolve(strings[29]), iconSize,
                toolbar);

        bindVisibility(image, imgOrthographic, imgPerspective,
                () -> (toolbar.getView().getProjection() == Projection4.PERSPECTIVE));

        image.onClick(info -> {
            var view = toolbar.getView();
            if (view.getProjection() == Projection4.PERSPECTIVE)
                view.setProjection(Projection4.ORTHOGRAPHIC);
            else
                view.setProjection(Projection4.PERSPECTIVE);

        });

        toolbar.addControl(image);
    }

    private static void addAutoloadButton(NavigationToolbar toolbar) {
        // When the feature flag is off, no button is added at all.
        if (!FeatureFlags2.ImportAutoload.isEnabled())
            return;

        var normalIcon = Icons.load(iconsPath.resolve(strings[50]),
                iconSize, toolbar);

        var image = new BlendMode(normalIcon, normalIcon,
                Color.DARK_GRAY,
                new LocalizedMessage(strings[44]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        var config = AppContext4.instance().getProject();
        // Without a project, or without an active autoload analysis, the button is added with no
        // click handler and no state binding.
        if (config == null) {
            toolbar.addControl(image);
            return;
        }

        var settings = config.getSettings();
        var displayAutoloadFilesToggle = settings
                .findAnalysis(ElementType3.AutoloadFiles);
        var view = toolbar.getView();

        if (displayAutoloadFilesToggle == null ||
                !displayAutoloadFilesToggle.isActive()) {
            toolbar.addControl(image);
            return;
        }

        // The message is replaced before the view type is checked. A view that is neither
        // `WalkFlyView` nor `ContentController` still gets the button, with the new message but
        // without a handler or binding.
        image.setMessage(new LocalizedMessage(strings[47]));
        Icon imgOff = Icons.load(
                iconsPath.resolve(strings[56]), iconSize, toolbar);
        // A `WalkFlyView` toggles the 3D drawing flag and a `ContentController` toggles the map
        // flag. Each negates what `isDrawnIn` reports for the current view.
        if (view instanceof WalkFlyView) {
            bindVisibility(image, imgOff, normalIcon,
                    displayAutoloadFilesToggle::isDrawnIn3D);

            image.onClick(info -> displayAutoloadFilesToggle.setFlag(
                    DrawMode.DRAWN_IN_3D,
                    !displayAutoloadFilesToggle.isDrawnIn(view), true));
        } else if (view instanceof ContentController) {
            bindVisibility(image, imgOff, normalIcon,
                    displayAutoloadFilesToggle::isDrawnInMap);

            image.onClick(info -> displayAutoloadFilesToggle.setFlag(
                    DrawMode.DRAWN_IN_MAP,
                    !displayAutoloadFilesToggle.isDrawnIn(view), true));
        }

        toolbar.addControl(image);
    }

    private static void addToggleButton(NavigationToolbar toolbar) {
        var normalIcon = Icons.load(iconsPath.resolve(strings[24]),
                iconSize, toolbar);
        var altIcon = Icons.load(
                iconsPath.resolve(strings[1]), iconSize,
                toolbar);

        var image = new BlendMode(normalIcon, altIcon,
                Color.DARK_GRAY, new LocalizedMessage(strings[59]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        // Reads the current foreign-stations visibility at click time and sets its negation, so
        // each click flips it once.
        image.onClick(info -> AppContext2.current()
                .setForeignStationsVisible(!AppContext2.current().isForeignStationsVisible(),
                        true));

        bindVisibility(image, normalIcon, altIcon,
                () -> AppContext2.current().isForeignStationsVisible());

        toolbar.addControl(image);
    }

    private static void addFlagButton(NavigationToolbar toolbar) {
        var normalIcon = Icons.load(iconsPath.resolve(strings[39]),
                iconSize, toolbar);
        var image = new BlendMode(normalIcon, normalIcon,
                Color.DARK_GRAY.brighter(), new LocalizedMessage(strings[3]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        image.onClick(info -> {
            var view = toolbar.getView();
            view.setStationsVisible(!view.isStationsVisible(), true);
        });

        var altIcon = Icons.load(
                iconsPath.resolve(strings[17]), iconSize, toolbar);

        // The method reference evaluates `toolbar.getView()` once, here, so the binding stays tied
        // to the view that was present when the button was built.
        bindVisibility(image, normalIcon, altIcon, toolbar.getView()::isStationsVisible);

        toolbar.addControl(image);
    }

    private static void addViewButton3D(NavigationToolbar toolbar) {
        // The context is captured when the button is built. If there is none, an error is logged
        // and no button is added.
        var program = AppContext2.current();
        if (program == null) {
            Log.logger.error(strings[51]);
            return;
        }

        var image = new BlendMode(iconSize,
                new LocalizedMessage(strings[61]));

        image.onClick(info -> program.setPointCloudVisible(!toolbar.getView().isPointCloudVisible(),
                Attachment2.VIEW3D));

        Icon imgOn = Icons.load(
                iconsPath.resolve(strings[25]), iconSize,
                toolbar);
        Icon imgOff = Icons.load(
                iconsPath.resolve(strings[36]), iconSize,
                toolbar);

        // Bound to the view read at build time, while the click reads the view again.
        bindVisibility(image, imgOff, imgOn,
                toolbar.getView()::isPointCloudVisible);

        toolbar.addControl(image);
    }

    private static void addSurfaceButton(NavigationToolbar toolbar) {
        // Only a `WalkFlyView` supports walking. For any other view an error is logged and the
        // mode is skipped.
        if (!(toolbar.getView() instanceof WalkFlyView)) {
            Log.logger.error(strings[43]);
            return;
        }

        final var view = (WalkFlyView) toolbar.getView();

        var image = new BlendMode(iconSize,
                new LocalizedMessage(strings[8]));

        Icon imgOn = Icons.load(
                iconsPath.resolve(strings[55]), iconSize,
                toolbar);
        Icon imgOff = Icons.load(
                iconsPath.resolve(strings[28]), iconSize,
                toolbar);

        // Shows the off icon or the on icon according to `isWalking`. A click switches between
        // walking and flying.
        bindVisibility(image, imgOff, imgOn, view::isWalking);

        image.onClick(info -> view.toggleNavigationMode());

        toolbar.addControl(image);
    }

    private static void addSwitchButton(NavigationToolbar toolbar) {
        // Same `WalkFlyView` requirement as `addSurfaceButton`, with its own error message.
        if (!(toolbar.getView() instanceof WalkFlyView)) {
            Log.logger.error(strings[0]);
            return;
        }
        final var view = (WalkFlyView) toolbar.getView();

        final var image = Icons
                .load(iconsPath.resolve(
                        strings[46]),
                        iconSize, toolbar);

        final var button = new BlendMode(image, image,
                Color.DARK_GRAY.brighter(), new LocalizedMessage(strings[32]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        button.onClick(info -> view.snapToGround());

        toolbar.addControl(button);
    }

    /**
     * Builds two conditional paints from the same pair in swapped order with one shared getter, so
     * the main icon and the alternate icon both follow the same live state instead of a fixed
     * image.
     */
    private static void bindVisibility(@NonNull BlendMode image, @NonNull Paint paint,
            @NonNull Paint altPaint, @NonNull BooleanSupplier getter) {
        var positive = Icons.conditional(paint, altPaint, getter);
        var negative = Icons.conditional(altPaint, paint, getter);
        Icons.setIcon(image, positive);
        Icons.setAltIcon(image, negative);
    }

    /**
     * The hidden child toolbar is added before its toggle, so both sit in the parent's item list.
     * Clicking the toggle flips the child's visibility.
     */
    private static void addMoveAroundButton(NavigationToolbar toolbar) {
        var button = NavigationToolbar.buildForMode(toolbar,
                NavigationItem.MOVE_AROUND);

        toolbar.addItem(button);

        final var onIcon = Icons.load(iconsPath.resolve(strings[11]),
                iconSize, toolbar);

        final var offIcon = Icons.load(iconsPath.resolve(strings[21]),
                iconSize, toolbar);

        final var toggle = new ToggleItem(onIcon, onIcon,
                offIcon, Color.DARK_GRAY.brighter(), new LocalizedMessage(strings[54]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        toggle.onClick(info -> button.setVisible(!button.isVisible()));

        toolbar.addItem(toggle);
    }

    /**
     * Same structure as `addMoveAroundButton`, with the legacy child toolbar and its own icons and
     * message.
     */
    private static void addMoveLegacyButton(NavigationToolbar toolbar) {
        var button = NavigationToolbar.buildForMode(toolbar,
                NavigationItem.MOVE_LEGACY);

        toolbar.addItem(button);

        var onIcon = Icons.load(iconsPath.resolve(strings[10]),
                iconSize, toolbar);

        var offIcon = Icons.load(iconsPath.resolve(strings[53]),
                iconSize, toolbar);

        var toggle = new ToggleItem(onIcon, onIcon,
                offIcon, Color.DARK_GRAY.brighter(), new LocalizedMessage(strings[4]),
                EventType.EVT_TYPE_MOUSE_PRESSED,
                EventType.EVT_TYPE_MOUSE_RELEASED);

        toggle.onClick(info -> button.setVisible(!button.isVisible()));

        toolbar.addItem(toggle);
    }

    /**
     * Static fields initialize in the order they are written, so this table must be filled before
     * `iconsPath` and the button builders read it.
     */
    private static final String[] strings = decodeStrings();

    /**
     * Folder shared by every icon lookup, built from two entries of the table.
     */
    private static final Path iconsPath = Paths.get(strings[49],
            strings[34]);

    /**
     * Base and dim paints share the same gray and differ only in alpha (250 against 150), so the
     * dim state is more transparent. The highlight paint is a lighter gray at the base alpha.
     */
    private static final Paint brightGrayPaint = new Color(160, 160, 160,
            250);
    private static final Paint dimGrayPaint = new Color(160, 160, 160, 150);
    private static final Paint lightGrayPaint = new Color(180, 180, 180,
            250);

    // Decodes the table of icon file names and message keys
    private static String[] decodeStrings() {
        // Holds 63 entries. The first block fills slots from 0 and returns the next free slot,
        // which the second block starts from. Each call passes the length of its first chunk and
        // its own key.
        String[] result = new String[63];
        int count = decodeBlock("", 'F', 53, result, 0);
        decodeBlock("", '\u001e', 116, result, count);
        return result;
    }

    // Each chunk after the first is preceded by a char holding its length
    private static int decodeBlock(String encoded, char chunkLength, int key,
            String[] result, int count) {
        // `index` starts at -1 so that the increment at the top of the loop lands on 0 for the
        // first chunk. Later increments skip the length char that was just read.
        int length = encoded.length();
        int index = -1;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + chunkLength)
                    .toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles with the character position modulo 7, so position 8 uses the
                // same mask as position 1. The mask is combined with the block's key before being
                // applied to each char.
                switch (pos % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 98;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 44;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            // Each decoded chunk fills the next slot. Interning makes equal strings share one
            // instance.
            result[count++] = new String(chars).intern();
            index += chunkLength;
            // After skipping the chunk, `index` points at the next length char. The block ends
            // when no chars remain, and the returned count tells the next block where to continue.
            if (index >= length)
                return count;
            chunkLength = encoded.charAt(index);
        }
    }
}
