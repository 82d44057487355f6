/*
 * Builds the lists of context-menu entries shown for different kinds of clicked targets. Each
 * public builder casts the target's provider to the type it expects and wraps frame, table or tree
 * actions in Runnables, mostly passed to MenuProvider.createEntry. Labels come from a static
 * string table that is filled once in the static initializer, and every builder reads it by fixed
 * index. Most builders return null when the main frame or provider is missing, but
 * buildExtendedMenu returns an empty list, so callers must handle both. Some entries appear only
 * when FeatureFlags2.MY4D_EXTENDED is enabled, and buildMediaMenu can hand off to
 * buildPlaybackMenu.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ContextMenus3 {
    /**
     * Label table read by fixed index in every builder; index 38 labels the deletion entries of
     * three menus, and index 39 is the second createEntry argument of several entries.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table used for the menu labels.
    static {
        // The array size caps how many chunks can be stored, since count advances once per
        // finished chunk.
        String[] decoded = new String[41];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Length of the current chunk; after each chunk the character at the next position
        // supplies the following length, so the input is read as length-prefixed chunks.
        char chunkLength = '\b';
        // Starts at -1 so the increment before each substring lands one past the length character,
        // on the chunk's first character.
        int position = -1;
        outer: while (true) {
            int key = 4;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int chunkKey = key;
                int pending;
                // pending chooses between the end-of-chunk test and the per-character transform;
                // in both cases the first character is transformed before completion is tested,
                // because charIndex starts at 0.
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = chunkKey;
                        limit = limitCopy;
                        // A chunk is complete once charIndex has reached its length; it is then
                        // interned and stored, and the mode decides whether to read another chunk,
                        // switch source or finish.
                        if (limitCopy <= charIndex) {
                            String value = new String(buffer).intern();
                            int limitValue = limit;
                            // Mode -1 belongs to the first source and mode 0 to the second;
                            // reaching the end of the first switches to the second, and reaching
                            // the end of the second publishes the table.
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    // The table is assigned only here, after the last chunk of the
                                    // second source, so no builder can see a partly filled table.
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = ""
                                            .length();
                                    chunkLength = '\u001f';
                                    position = -1;
                                    break;
                            }
                            // Reached only from the default branch once the first source is
                            // exhausted; it starts the second source with key 31 and mode 0.
                            key = 31;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int xorKey = chunkKey;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true) {
                        char[] targetBuffer = target;
                        int slot = targetIndex;
                        int outerKey = xorKey;
                        char original = target[targetIndex];
                        int mask;
                        // Each character is XORed with the chunk key combined with one of seven
                        // masks picked by its index modulo 7, so the mask sequence repeats every
                        // seven characters.
                        switch (charIndex % 7) {
                            case 0:
                                mask = 7;
                                break;
                            case 1:
                                mask = 79;
                                break;
                            case 2:
                                mask = 59;
                                break;
                            case 3:
                                mask = 47;
                                break;
                            case 4:
                                mask = 50;
                                break;
                            case 5:
                                mask = 51;
                                break;
                            default:
                                mask = 55;
                                break;
                        }
                        targetBuffer[slot] = (char) (original ^ (outerKey ^ mask));
                        charIndex++;
                        // key is only ever 4 or 31, so this branch is always taken and control
                        // returns to the completion test after each character.
                        if (chunkKey != 0) {
                            pending = 1;
                            break;
                        }
                        xorKey = chunkKey;
                        target = buffer;
                        targetIndex = chunkKey;
                    }
                }
            }
        }
    }

    /**
     * Builds three entries that forward resize, move and reset events to the frame's fourth table;
     * returns null when the context has no main frame.
     */
    public static List<MenuEntry2> buildPlayerMenu(@NonNull MouseTarget target, @NonNull AppContext4 context) {
        MainFrame frame = (MainFrame) context.getMainFrame();
        // Captured by the lambdas below.
        MainFrame mainFrame = frame;
        if (frame == null) {
            return null;
        } else {
            ArrayList entries = new ArrayList();
            String label = strings[11];
            // The action is deferred: the fourth table is fetched from the frame when the entry
            // runs, not when the menu is built.
            Runnable action = () -> {
                mainFrame.getFourthTable().resizeEvent(mainFrame);
            };
            entries.add(MenuProvider.createEntry(label, strings[39], true, false, action));
            label = strings[30];
            action = () -> {
                mainFrame.getFourthTable().moveEvent(mainFrame);
            };
            entries.add(MenuProvider.createEntry(label, strings[39], true, false, action));
            label = strings[27];
            action = () -> {
                mainFrame.getFourthTable().resetEvent(mainFrame);
            };
            entries.add(MenuProvider.createEntry(label, strings[39], true, false, action));
            return entries;
        }
    }

    /**
     * The provider must be a ColumnView or the cast throws; a null provider yields an empty list
     * rather than null.
     */
    public static List<MenuEntry2> buildExtendedMenu(@NonNull MouseTarget target, @NonNull AppContext4 context) {
        ArrayList entries = new ArrayList();
        ColumnView columnView = (ColumnView)target.getProvider();
        if (columnView == null) {
            return entries;
        } else {
            MainFrame frame = (MainFrame) context.getMainFrame();
            // Unlike the other builders this one continues without a main frame; frame and session
            // are then captured as null and passed as such to the actions.
            Project session = frame != null ? frame.getSession() : null;
            entries.add(MenuProvider.createEntry(strings[28], "", true, false, () -> {
                DialogActions.openPanel(session, columnView);
            }));
            entries.add(MenuProvider.createEntry(strings[4], "", true, false, () -> {
                DialogActions.openEditor(frame, columnView);
            }));
            // With the flag enabled the order is open, edit, remove, export, delete; without it
            // only open, edit and delete are added.
            if (FeatureFlags2.MY4D_EXTENDED.isEnabled()) {
                entries.add(MenuProvider.createEntry(strings[22], "", true, false, () -> {
                    DialogActions.removeEntry(session, columnView);
                }));
                entries.add(MenuProvider.createEntry(strings[26], "", true, false, () -> {
                    DialogActions.exportToFile(frame, columnView);
                }));
            }

            entries.add(MenuProvider.createEntry(strings[38], "", true, false, () -> {
                DialogActions.deleteWithConfirm(frame, columnView);
            }));
            return entries;
        }
    }

    /**
     * Returns null when the context has no main frame or the target's provider is null; a non-null
     * provider that is not an Item makes the cast throw.
     */
    public static List<MenuEntry2> buildMediaMenu(@NonNull MouseTarget target, @NonNull AppContext4 context) {
        MainFrame frame = (MainFrame) context.getMainFrame();
        if (frame == null) {
            return null;
        } else {
            Project session = frame.getSession();
            Item item = (Item)target.getProvider();
            if (item == null) {
                return null;
            } else {
                // For a DialogTree component with the flag enabled, the playback menu replaces
                // this whole list.
                if (FeatureFlags2.MY4D_EXTENDED.isEnabled() && target.getComponent() instanceof DialogTree) {
                    return buildPlaybackMenu(frame, item);
                } else {
                    ArrayList entries = new ArrayList();
                    entries.add(MenuProvider.createEntry(strings[37], "", true, false, () -> {
                        frame.getFourthTable().handleItemAction(frame, item);
                    }));
                    entries.add(MenuProvider.createEntry(strings[40], "", true, false, () -> {
                        TreeActions.scrollToItem(frame, (BaseItem)item);
                    }));
                    entries.add(MenuProvider.createEntry(strings[35], "", true, false, () -> {
                        TreeActions.attachComponent(frame, item);
                    }));
                    // The panel entry is added only when a session exists, since openPanel is
                    // given that session.
                    if (session != null) {
                        entries.add(MenuProvider.createEntry(strings[33], "", true, false, () -> {
                            DialogActions.openPanel(session, item.getColumnView());
                        }));
                    }

                    entries.add(MenuProvider.createEntry(strings[7], "", true, false, () -> {
                        TreeActions.openAddItemDialog(frame, item);
                    }));
                    entries.add(MenuProvider.createEntry(strings[16], "", true, false, () -> {
                        TreeActions.removeItem(frame, item);
                    }));
                    entries.add(MenuProvider.createEntry(strings[1], "", true, false, () -> {
                        TreeActions.openDataEditor(frame, item);
                    }));
                    if (FeatureFlags2.MY4D_EXTENDED.isEnabled()) {
                        Component2 component = item.getComponent();
                        // Reservation and history entries need both the flag and a component that
                        // is an Entity2 or a FileNode; other components get neither.
                        if (component instanceof Entity2 || component instanceof FileNode) {
                            entries.add(MenuProvider.createEntry(strings[9], "", true, false, () -> {
                                TreeActions.openReservation(frame, item);
                            }));
                            entries.add(MenuProvider.createEntry(strings[5], "", true, false, () -> {
                                TreeActions.openHistory(frame, item);
                            }));
                        }
                    }

                    return entries;
                }
            }
        }
    }

    /**
     * Builds four entries for an item shown in a DialogTree; the tree is fetched from the frame
     * here, at build time, and its dialogs are opened when an entry runs.
     */
    private static List<MenuEntry2> buildPlaybackMenu(@NonNull MainFrame frame, @NonNull Item item) {
        ArrayList entries = new ArrayList();
        DialogTree dialogTree = frame.getEighthTable();
        String label = strings[3];
        new ConfigMap().put(strings[14], item);
        entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
            dialogTree.openPropertyDialog(frame, item);
        }));
        label = strings[12];
        new ConfigMap().put(strings[13], item);
        entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
            dialogTree.openDetailDialog(frame, item);
        }));
        entries.add(MenuProvider.createEntry(strings[2], "", true, false, () -> {
            TreeActions.openDataEditor(frame, item);
        }));
        entries.add(MenuProvider.createEntry(strings[38], "", true, false, () -> {
            TreeActions.deleteItem(frame, item);
        }));
        return entries;
    }

    /**
     * Diagnostics are read before the frame check and decide one label further down; returns null
     * when there is no main frame or no Bond provider.
     */
    public static List<MenuEntry2> buildItemMenu(@NonNull MouseTarget target, @NonNull AppContext4 context) {
        Diagnostics[] diagnostics = Project.getDiagnostics();
        MainFrame frame = (MainFrame) context.getMainFrame();
        if (frame == null) {
            return null;
        } else {
            Project session = frame.getSession();
            Bond bond = (Bond)target.getProvider();
            if (bond == null) {
                return null;
            } else {
                ArrayList entries = new ArrayList();
                String label = strings[17];
                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    TreeActions.showEventTree(frame, bond);
                }));
                label = strings[36];
                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    TreeActions.openEditor(frame, bond);
                }));
                label = strings[15];
                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    TreeActions.openCameraEditor(frame, bond);
                }));
                label = strings[8];
                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    frame.getFourthTable().handleItemAction(frame, bond);
                }));
                label = strings[34];
                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    TreeActions.scrollToItem(frame, (BaseItem)bond);
                }));
                label = strings[4];
                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    TreeActions.openTimeline(frame, bond);
                }));
                // Reordering needs the session, so the entry is left out when the frame has none.
                if (session != null) {
                    entries.add(MenuProvider.createEntry(strings[32], "", true, false, () -> {
                        TreeActions.reorderBond(session, bond);
                    }));
                }

                if (FeatureFlags2.MY4D_EXTENDED.isEnabled()) {
                    entries.add(MenuProvider.createEntry(strings[21], "", true, false, () -> {
                        TreeActions.exportBond(frame, bond);
                    }));
                }

                entries.add(MenuProvider.createEntry(strings[38], "", true, false, () -> {
                    TreeActions.deleteBond(frame, bond);
                }));
                // Only an editable bond with no diagnostics gets label 19; a non-editable bond, or
                // an editable one while diagnostics are present, gets label 20.
                if (!bond.isEditable()) {
                    label = strings[20];
                } else if (diagnostics == null) {
                    label = strings[19];
                } else {
                    label = strings[20];
                }

                entries.add(MenuProvider.createEntry(label, "", true, false, () -> {
                    // isEditable is read again when the entry runs, so the flag passed reflects
                    // the bond's state at click time, not at build time.
                    TreeActions.validateBond(frame, bond, !bond.isEditable());
                }));
                entries.add(MenuProvider.createEntry(strings[0], "", true, false, () -> {
                    bond.apply(null, true);
                }));
                return entries;
            }
        }
    }

    /**
     * Returns null when there is no main frame, no RootNode2 provider, or, for an editable node,
     * no fourth table or session.
     */
    public static List<MenuEntry2> buildQueueMenu(@NonNull MouseTarget target, @NonNull AppContext4 context) {
        ArrayList entries = new ArrayList();
        MainFrame frame = (MainFrame) context.getMainFrame();
        if (frame == null) {
            return null;
        }

        Project session = frame.getSession();
        RootNode2 node = (RootNode2)target.getProvider();
        if (node == null) {
            return null;
        } else {
            String label = strings[31];
            Runnable action = () -> frame.getFourthTable().resizeEvent(frame);
            // This entry takes index 10 as its second argument, while the move and reset entries
            // take index 39.
            entries.add(MenuProvider.createEntry(label, strings[10], true, false, action));
            label = strings[6];
            action = () -> frame.getFourthTable().moveEvent(frame);
            entries.add(MenuProvider.createEntry(label, strings[39], true, false, action));
            label = strings[18];
            action = () -> frame.getFourthTable().resetEvent(frame);
            entries.add(MenuProvider.createEntry(label, strings[39], true, false, action));
            label = strings[29];
            action = () -> frame.getFourthTable().scrollToItem(frame, node);
            entries.add(MenuProvider.createEntry(label, "", true, false, action));
            label = strings[23];
            action = () -> frame.getFourthTable().selectRowFor(frame, node);
            entries.add(MenuProvider.createEntry(label, "", true, false, action));
            // The item popup entry is offered only when the node has at least one child item.
            if (node.getChildItems().count() > 0) {
                label = strings[24];
                action = () -> frame.getThirdTable().showItemPopup(frame, node);
                entries.add(MenuProvider.createEntry(label, "", true, false, action));
            }

            // For an editable node a missing table or session discards every entry already built
            // and returns null instead of a partial list.
            if (node.canEdit()) {
                ScheduleTreeTable table = frame.getFourthTable();
                if (table == null) {
                    return null;
                }

                if (session == null) {
                    return null;
                }

                label = strings[25];
                // Built as an ActionItem2 instead of through createEntry; the node is cast to
                // ChartOrderItem only when the action runs.
                entries.add(new ActionItem2(label, false, null, () -> {
                    table.showPopup(session, (ChartOrderItem)node);
                }));
            }

            return entries;
        }
    }
}
