/*
 * Builds popup-menu entry lists for several UI contexts. Each public builder gets the main frame
 * from the AppContext6, casts the ActionContext provider to the type it expects, then appends
 * MenuEntry objects whose actions run later against the main frame, its controller or its tables.
 * Menu text comes from the labels array, which the static initializer fills once at class load, so
 * every builder depends on it. Some entries appear only when FeatureFlags.MY4D_EXTENDED is on, and
 * buildTrackMenu hands off to buildExtendedMenu for tree components.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for constructing context menu item lists for different UI contexts.
 *
 * <p>Each build method receives an ActionContext (which carries the originating
 * component and the provider object) and an AppContext (which gives access to
 * the main frame), then assembles and returns a List of MenuEntry objects for
 * the corresponding popup menu.
 */
public class ContextMenuBuilder {

    /**
     * Text table read by fixed index in every builder; index 13 serves as the second argument of
     * several shift and reset entries, and indexes 16 and 32 are shared across menus, so
     * reordering entries changes several menus at once.
     */
    private static final String[] labels;

    static {
        // Sized for 41 entries; count advances once per decoded segment across both passes, so the
        // two encoded strings together must yield no more than 41 segments.
        String[] decoded = new String[41];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the first segment only; each later segment's length is read from the single
        // char that follows the previous segment.
        char segmentLength = '!';
        // Starts at -1 because the loop increments before reading, which also steps over each
        // length char after the first segment.
        int position = -1;
        int key = 109;
        // Once true, exhausting the current encoded string ends the loop instead of switching to
        // the second string.
        boolean secondPass = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            // the first character is decoded before the length is checked
            for (int index = 0; index == 0 || index < chars.length; index++) {
                int mask;
                // Picks one of seven masks by index modulo 7, so characters 0 and 7 share a mask;
                // for example, with key 109 and index 0 the character is XORed with 109 ^ 32 = 77.
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Interning makes equal labels share one String instance.
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // While data remains, position points at the length char of the next segment; the
            // loop's increment then moves past it to the segment start.
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondPass) {
                break;
            }
            // Second pass: switches to another encoded string with key 116 and a first segment
            // length of 23, and keeps appending into the same decoded array at the current count.
            encoded = "";
            encodedLength = ""
                    .length();
            segmentLength = '\u0017';
            position = -1;
            key = 116;
            secondPass = true;
        }
        labels = decoded;
    }

    /**
     * Returns null when there is no main frame; the action context is not consulted, and all three
     * entries act on the queue table.
     */
    public static List<MenuEntry> buildPlaybackMenu(@NonNull final ActionContext actionContext, @NonNull final AppContext6 appContext) {
        final AppContext4 mainFrame = appContext.getMainFrame();
        if (mainFrame == null) {
            return null;
        }
        final List<MenuEntry> items = new ArrayList<MenuEntry>();

        // The queue table is looked up when the entry is clicked, not while the menu is built.
        items.add(MenuItemFactory.create(labels[19], labels[13], true, false, () -> {
            mainFrame.getQueueTable().shiftEventForward(mainFrame);
        }));

        items.add(MenuItemFactory.create(labels[33], labels[13], true, false, () -> {
            mainFrame.getQueueTable().shiftEventBackward(mainFrame);
        }));

        items.add(MenuItemFactory.create(labels[40], labels[13], true, false, () -> {
            mainFrame.getQueueTable().resetEventTimes(mainFrame);
        }));

        return items;
    }

    /**
     * Unlike the other public builders, this returns an empty list rather than null when the
     * provider is missing, and it still builds entries when the main frame or controller is null,
     * passing those nulls on to the actions.
     */
    public static List<MenuEntry> buildQueueMenu(
            @NonNull final ActionContext actionContext,
            @NonNull final AppContext6 appContext) {
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        // A provider of any other type makes this cast throw ClassCastException.
        final ItemShape itemShape = (ItemShape) actionContext.getProvider();

        if (itemShape == null) {
            return items;
        }

        final AppContext4 mainFrame = appContext.getMainFrame();
        final Scene3 controller = (mainFrame != null) ? mainFrame.getController() : null;

        items.add(MenuItemFactory.create(labels[29], "", true, false, () -> {
            NotebookActions.openNewPageDialog(controller, itemShape);
        }));

        items.add(MenuItemFactory.create(labels[32], "", true, false, () -> {
            NotebookActions.openPropertiesDialog(mainFrame, itemShape);
        }));

        // The flagged entries go between the properties and delete entries, so delete stays last.
        if (FeatureFlags.MY4D_EXTENDED.isEnabled()) {
            items.add(MenuItemFactory.create(labels[22], "", true, false, () -> {
                NotebookActions.removePage(controller, itemShape);
            }));

            items.add(MenuItemFactory.create(labels[38], "", true, false, () -> {
                NotebookActions.exportPage(mainFrame, itemShape);
            }));
        }

        items.add(MenuItemFactory.create(labels[16], "", true, false, () -> {
            NotebookActions.confirmDeletePage(mainFrame, itemShape);
        }));

        return items;
    }

    /**
     * Returns null when either the main frame or the provider node is missing.
     */
    public static List<MenuEntry> buildTrackMenu(@NonNull final ActionContext actionContext, @NonNull final AppContext6 appContext) {
        final AppContext4 mainFrame = appContext.getMainFrame();
        if (mainFrame == null) {
            return null;
        }
        final Scene3 controller = mainFrame.getController();
        final SceneNode2 node = (SceneNode2) actionContext.getProvider();
        if (node == null) {
            return null;
        }

        // Both conditions are needed; a tree component with the flag on gets only the four entries
        // of buildExtendedMenu.
        if (FeatureFlags.MY4D_EXTENDED.isEnabled() && actionContext.getComponent() instanceof ContextMenuTree) {
            return buildExtendedMenu(mainFrame, node);
        }

        final List<MenuEntry> items = new ArrayList<MenuEntry>();

        items.add(MenuItemFactory.create(labels[34], "", true, false, () -> {
            mainFrame.getRecentTable().openEditor(mainFrame, node);
        }));

        items.add(MenuItemFactory.create(labels[37], "", true, false, () -> {
            TreeActions.revealItem(mainFrame, node);
        }));

        items.add(MenuItemFactory.create(labels[1], "", true, false, () -> {
            TreeActions.detachComponent(mainFrame, node);
        }));

        // The new-page entry is left out entirely when there is no controller, because its action
        // needs one.
        if (controller != null) {
            items.add(MenuItemFactory.create(labels[17], "", true, false, () -> {
                NotebookActions.openNewPageDialog(controller, node.getItemShape());
            }));
        }

        items.add(MenuItemFactory.create(labels[32], "", true, false, () -> {
            TreeActions.openNewItemDialog(mainFrame, node);
        }));

        items.add(MenuItemFactory.create(labels[16], "", true, false, () -> {
            TreeActions.confirmDeleteComponent(mainFrame, node);
        }));

        items.add(MenuItemFactory.create(labels[18], "", true, false, () -> {
            TreeActions.openEditDialog(mainFrame, node);
        }));

        if (FeatureFlags.MY4D_EXTENDED.isEnabled()) {
            final Camera camera = node.getCamera();
            // The two extra entries are offered only for nodes whose getCamera result is a Mesh or
            // an Element4.
            if (camera instanceof Mesh || camera instanceof Element4) {
                items.add(MenuItemFactory.create(labels[9], "", true, false, () -> {
                    TreeActions.openComponentDialog(mainFrame, node);
                }));

                items.add(MenuItemFactory.create(labels[3], "", true, false, () -> {
                    TreeActions.openImportDialog(mainFrame, node);
                }));
            }
        }

        return items;
    }

    /**
     * Builds the alternative track menu; editor and viewer entries act on the mirror table fetched
     * once here.
     */
    private static List<MenuEntry> buildExtendedMenu(@NonNull final AppContext4 mainFrame,
                                                      @NonNull final SceneNode2 node) {
        final List<MenuEntry> items = new ArrayList<MenuEntry>();
        final ContextMenuTree tree = mainFrame.getMirrorTable();

        new NodeLabelFormatter().format(labels[8], node);
        items.add(MenuItemFactory.create(labels[36], "", true, false, () -> {
            tree.openEditor(mainFrame, node);
        }));

        new NodeLabelFormatter().format(labels[30], node);
        items.add(MenuItemFactory.create(labels[23], "", true, false, () -> {
            tree.openViewer(mainFrame, node);
        }));

        items.add(MenuItemFactory.create(labels[4], "", true, false, () -> {
            TreeActions.openEditDialog(mainFrame, node);
        }));

        items.add(MenuItemFactory.create(labels[25], "", true, false, () -> {
            TreeActions.confirmRemoveComponent(mainFrame, node);
        }));

        return items;
    }

    /**
     * Reads the selection statically before any null check; a null result changes the validation
     * label chosen below.
     */
    public static List<MenuEntry> buildSelectionMenu(
            @NonNull final ActionContext actionContext,
            @NonNull final AppContext6 appContext) {
        final int[] selectedIndexes = Scene3.getSelectedIndexes();
        final AppContext4 mainFrame = appContext.getMainFrame();
        if (mainFrame == null) {
            return null;
        }

        final Scene3 controller = mainFrame.getController();
        final ItemView itemView = (ItemView) actionContext.getProvider();
        // Returns null before any entry is built when the provider is missing.
        if (itemView == null) {
            return null;
        }

        List<MenuEntry> items = new ArrayList<MenuEntry>();

        items.add(MenuItemFactory.create(labels[20], "", true, false, () -> {
            TreeActions.openItemWindow(mainFrame, itemView);
        }));

        items.add(MenuItemFactory.create(labels[14], "", true, false, () -> {
            TreeActions.showPathPicker(mainFrame, itemView);
        }));

        items.add(MenuItemFactory.create(labels[0], "", true, false, () -> {
            TreeActions.openProperties(mainFrame, itemView);
        }));

        items.add(MenuItemFactory.create(labels[15], "", true, false, () -> {
            mainFrame.getRecentTable().openEditor(mainFrame, itemView);
        }));

        items.add(MenuItemFactory.create(labels[24], "", true, false, () -> {
            TreeActions.revealItem(mainFrame, itemView);
        }));

        items.add(MenuItemFactory.create(labels[31], "", true, false, () -> {
            TreeActions.openNewDialog(mainFrame, itemView);
        }));

        // The duplicate entry is omitted without a controller because duplicateItem receives the
        // controller directly.
        if (controller != null) {
            items.add(MenuItemFactory.create(labels[2], "", true, false, () -> {
                TreeActions.duplicateItem(controller, itemView);
            }));
        }

        if (FeatureFlags.MY4D_EXTENDED.isEnabled()) {
            items.add(MenuItemFactory.create(labels[10], "", true, false, () -> {
                TreeActions.exportToFile(mainFrame, itemView);
            }));
        }

        items.add(MenuItemFactory.create(labels[16], "", true, false, () -> {
            TreeActions.confirmDeleteItem(mainFrame, itemView);
        }));

        // For example, an open view with a null selection shows labels[26] and the action receives
        // false; a closed view, or an open one with selected indexes, shows labels[35].
        items.add(MenuItemFactory.create(
                itemView.isOpen() && selectedIndexes == null ? labels[26] : labels[35], "", true, false, () -> {
                    TreeActions.showValidation(mainFrame, itemView, !itemView.isOpen());
                }));

        // Reloads the view with a null first argument and true as the second.
        items.add(MenuItemFactory.create(labels[11], "", true, false, () -> {
            itemView.reload(null, true);
        }));

        return items;
    }

    /**
     * Returns null without a main frame or task; the first three entries repeat the playback
     * menu's queue actions, though the first uses labels[27] as its second argument.
     */
    public static List<MenuEntry> buildDeviceMenu(
            @NonNull final ActionContext actionContext,
            @NonNull final AppContext6 appContext) {
        final List<MenuEntry> items = new ArrayList<MenuEntry>();
        final AppContext4 mainFrame = appContext.getMainFrame();
        if (mainFrame == null) {
            return null;
        }
        final Scene3 controller = mainFrame.getController();

        final Task task = (Task) actionContext.getProvider();
        if (task == null) {
            return null;
        }

        items.add(MenuItemFactory.create(labels[7], labels[27], true, false, () -> {
            mainFrame.getQueueTable().shiftEventForward(mainFrame);
        }));

        items.add(MenuItemFactory.create(labels[39], labels[13], true, false, () -> {
            mainFrame.getQueueTable().shiftEventBackward(mainFrame);
        }));

        items.add(MenuItemFactory.create(labels[21], labels[13], true, false, () -> {
            mainFrame.getQueueTable().resetEventTimes(mainFrame);
        }));

        items.add(MenuItemFactory.create(labels[12], "", true, false, () -> {
            mainFrame.getQueueTable().scrollToEvent(mainFrame, task);
        }));

        items.add(MenuItemFactory.create(labels[5], "", true, false, () -> {
            mainFrame.getQueueTable().selectRowFor(mainFrame, task);
        }));

        // The history-table entry is added only when the task has at least one child.
        if (task.getChildren().size() > 0) {
            items.add(MenuItemFactory.create(labels[6], "", true, false, () -> {
                mainFrame.getHistoryTable().selectRowFor(mainFrame, task);
            }));
        }

        // For activity tasks a missing queue table or controller makes the whole method return
        // null, discarding the entries already built.
        if (task.isActivity()) {
            final TimelineTreeTable table = mainFrame.getQueueTable();
            if (table == null) {
                return null;
            }
            if (controller == null) {
                return null;
            }
            // Uses the MenuItem constructor directly; the cast to ActivityEntry happens only when
            // the entry is clicked.
            items.add(new MenuItem(labels[28], "", () -> {
                table.showSelectionDialog(controller, (ActivityEntry) task);
            }));
        }

        return items;
    }
}
