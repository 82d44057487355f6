/*
 * Builds context-menu entries for models, nodes and entities. Each group of action items switches
 * draw modes, locates a model, opens a walk view or sets entity display names, and a separator
 * closes every group. Captions and icon keys come from a string table that the static initializer
 * decodes once, and KEY_MENU is assigned there too. addEntries and addNodeEntries wrap a model's
 * own items in a titled submenu and reorder them so that deferred entries follow a bold debug
 * toggle.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class ContextMenus2 {
    private static final String[] strings;

    // decodes the string table in two passes, each with its own key
    static {
        // There are 27 slots, and each decoded chunk fills the next slot in order across both
        // passes, so every index used below depends on the order of the chunks.
        String[] decoded = new String[27];
        int stringPos = 0;
        String obfstring = "";
        int obfstrlen = obfstring.length();
        // Only the first chunk length is given here; each later length is read from the character
        // that follows the previous chunk in the source string.
        char chunkLen = '\u0015';
        int key = 107;
        boolean secondPass = false;
        int obfint = -1;
        while (true) {
            obfint++;
            // The cursor starts at -1 and is pre-incremented, so each substring starts just past
            // the length character and covers exactly chunkLen characters.
            char[] decryptedstring = obfstring.substring(obfint, obfint + chunkLen).toCharArray();
            int decryptedlen = decryptedstring.length;
            int pos = 0;
            do {
                int mask;
                // The mask repeats every 7 positions within a chunk, and each character is XORed
                // with key ^ mask, so the two passes differ only by source, key and first length.
                switch (pos % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                decryptedstring[pos] = (char) (decryptedstring[pos] ^ (key ^ mask));
                pos++;
            } while (pos < decryptedlen);
            decoded[stringPos++] = new String(decryptedstring).intern();
            // Advancing by chunkLen lands on the next length character; while that is still inside
            // the source, it becomes the next chunk length and the loop goes on.
            if ((obfint += chunkLen) < obfstrlen) {
                chunkLen = obfstring.charAt(obfint);
                continue;
            }
            if (secondPass) {
                break;
            }
            // Starts the second pass by resetting the source, the first chunk length, the key and
            // the cursor; secondPass then ends the loop once that source is used up.
            obfstring = "";
            obfstrlen = obfstring.length();
            chunkLen = '.';
            key = 99;
            obfint = -1;
            secondPass = true;
        }
        strings = decoded;
        // KEY_MENU is static final, so it has to be assigned in this block, after strings is set.
        KEY_MENU = strings[26];
    }

    /**
     * Adds two draw-mode items and a locate item, then a separator; nothing is added when there is
     * no AppContext3 instance.
     */
    public static void addVisibilityItems(List<MenuEntry2> items, ActiveModel model) {
        AppContext3 context = AppContext3.getInstance();
        if (context == null) {
            return;
        } else {
            String s1 = strings[4];
            // The first two actions differ only in the second argument to setDrawMode, true here
            // and false in the next one.
            Runnable action = () -> model.setDrawMode(DrawMode.DRAWN, true, true);
            ActionItem2 entry = new ActionItem2(
                    new LocalizedString(s1),
                    false,
                    strings[11],
                    action);
            items.add(entry);

            s1 = strings[5];
            action = () -> model.setDrawMode(DrawMode.DRAWN, false, true);
            entry = new ActionItem2(
                    new LocalizedString(s1),
                    false,
                    strings[13],
                    action);
            items.add(entry);

            s1 = strings[24];
            // The context fetched above is captured, so locate runs later on that same instance.
            action = () -> context.locate(model, null, false, SettingsManager.UNSET);
            entry = new ActionItem2(
                    new LocalizedString(s1),
                    true,
                    strings[8],
                    action);
            items.add(entry);

            items.add(new SeparatorEntry());
            return;
        }
    }

    /**
     * Needs no app context, unlike addVisibilityItems: it always adds two map draw-mode items,
     * then whatever DepthMapRenderer.addViewAction appends, then a separator.
     */
    public static void addMapItems(List<MenuEntry2> entries, ActiveModel model) {
        boolean flag = Flags.query();
        String s1 = strings[9];
        Runnable action = () -> {
            model.setDrawMode(DrawMode.DRAWN_IN_MAP, true, true);
        };
        ActionItem2 entr = new ActionItem2(
                new LocalizedString(s1),
                false,
                strings[18],
                action);
        entries.add(entr);

        s1 = strings[16];
        action = () -> {
            model.setDrawMode(DrawMode.DRAWN_IN_MAP, false, true);
        };
        entr = new ActionItem2(
                new LocalizedString(s1),
                false,
                strings[22],
                action);

        entries.add(entr);
        DepthMapRenderer.addViewAction(model,
                false, entries);
        entries.add(new SeparatorEntry());
        if (!flag) {
            Diagnostics.record(new String[5]);
        }
    }

    /**
     * Adds nothing when the context is missing or not initialized; the walk-view item appears only
     * when a WalkView exists, so the group holds two or three items plus a separator.
     */
    public static void add3DItems(List<MenuEntry2> items, FileNode node) {
        String s;
        AppContext3 context = AppContext3.getInstance();
        if (context == null) {
            return;
        } else if (!context.isInitialized()) {
            return;
        }
        s = strings[17];
        Runnable r = null;
        WalkView walkView = context.getWalkView();
        if (walkView != null) {
            // walkView is captured when the menu is built, so the action uses that instance even
            // if the context later returns another one.
            r = () -> context.processNode(node, walkView);
            MenuEntry2 entry = new ActionItem2(new LocalizedString(s), false, strings[3], r);
            items.add(entry);
        }

        s = strings[2];
        r = () -> node.setDrawMode(DrawMode.DRAWN_IN_3D, true, true);
        ActionItem2 entry = new ActionItem2(
                new LocalizedString(s),
                false,
                strings[6],
                r);
        items.add(entry);

        s = strings[10];
        r = () -> node.setDrawMode(DrawMode.DRAWN_IN_3D, false, true);
        entry = new ActionItem2(
                new LocalizedString(s),
                false,
                strings[15],
                r);
        items.add(entry);

        items.add(new SeparatorEntry());
    }

    /**
     * Adds three items that overwrite the display name of every entity under the node; a null node
     * or a missing context adds nothing.
     */
    public static void addLabelItems(List<MenuEntry2> items, FileNode node) {
        if (AppContext3.getInstance() == null || node == null) {
            return;
        }
        // The five flags are captured when the menu is built, and each action restores them
        // afterwards, so any flag change made between building and clicking is overwritten.
        Boolean p = node.getFlagLocked();
        Boolean n = node.getFlagFloating();
        Boolean m = node.getFlagVisible();
        Boolean o = node.getFlagP();
        Boolean q = node.getFlagQ();

        String s = strings[25];
        Runnable r = () -> {
            // The first three flags are cleared while the names change and are then reset to the
            // captured values; the fourth and fifth pass through unchanged.
            node.setFlags(false, false, false, o, q, true);
            node.applyToEntities(e -> {
                e.setDisplayName(strings[14], true);
            });
            node.setFlags(p, n, m, o, q, true);
        };
        ActionItem2 entry = new ActionItem2(
                new LocalizedString(s),
                strings[20],
                r);
        items.add(entry);

        s = strings[7];

        r = () -> {
            node.setFlags(false, false, false, o, q, true);
            node.applyToEntities(e -> {
                e.setDisplayName(strings[1], true);
            });
            node.setFlags(p, n, m, o, q, true);
        };
        entry = new ActionItem2(
                new LocalizedString(s),
                strings[26],
                r);
        items.add(entry);

        s = strings[21];

        r = () -> {
            node.setFlags(false, false, false, o, q, true);
            node.applyToEntities(e -> {
                e.setDisplayName("", true);
            });
            node.setFlags(p, n, m, o, q, true);
        };
        entry = new ActionItem2(
                new LocalizedString(s),
                strings[26],
                r);
        items.add(entry);

        items.add(new SeparatorEntry());
    }

    public static final String KEY_MENU;

    /**
     * Maps the entity's display name to an icon key through the context cache, swapping in
     * strings[12] when the name equals strings[0]; returns an empty string when there is no
     * context.
     */
    @NonNull
    private static String titleOf(@NonNull Entity2 bo) {
        String action = bo.getDisplayName();
        if (action.equals(strings[0])) {
            action = strings[12];
        }
        AppContext3 context = AppContext3.getInstance();
        if (context == null) {
            return "";
        } else {
            return context.getCache().get(action);
        }
    }

    @Nullable2
    public static ImageIcon iconOf(@NonNull Entity2 bo) {
        // Asks IconLoader for a 16-pixel icon named by titleOf; the result may be null.
        return IconLoader.loadIcon("", titleOf(bo), 16);
    }

    public static void addEntries(Entity2 bo, List<MenuEntry2> items) {
        // The submenu caption formats strings[23] with the entity title first and its type name
        // second.
        addSubmenu(bo, items, String.format(strings[23], bo.getTitle(),
                bo.getTypeName()), iconOf(bo));
    }

    public static void addNodeEntries(FileNode node, List<MenuEntry2> items) {
        addSubmenu(node, items, node.getTitle(), null);
    }

    /**
     * Adds the titled submenu to entries first, then lets the model fill a fresh ItemGroup that is
     * not highlighted; a copy of those items, reordered by withSeparators, becomes the submenu's
     * children.
     */
    private static void addSubmenu(ActiveModel model, List<MenuEntry2> entries,
                                   String title, ImageIcon icon) {

        SubMenu group = MenuBuilder.createGroup(new PlainString(title), icon);
        entries.add(group);
        ItemGroup grp = new ItemGroup();
        grp.setHighlighted(false);
        // The model is passed both as the receiver and as the argument.
        model.fillItems(grp, model);

        List<MenuEntry2> items = grp.copyItems();
        group.addItems(withSeparators(items));
    }

    /**
     * Splits the entries into immediate and deferred ones and keeps the original order within
     * each. For example, [A, D1 (deferred), B] becomes [A, B, separator, debug toggle, D1].
     */
    private static List<MenuEntry2> withSeparators(@NonNull List<MenuEntry2> entries) {
        List<MenuEntry2> def = new ArrayList<>();
        List<MenuEntry2> items = new ArrayList<>();
        for (MenuEntry2 entry : entries) {
            // deferred entries go after the configuration item
            if (entry.isDeferred()) {
                def.add(entry);
            } else {
                items.add(entry);
            }
        }

        // The separator depends on the input list, not on the immediate items, so an input of only
        // deferred entries gives [separator, toggle, deferred entries], and an empty input gives
        // just [toggle].
        if (!entries.isEmpty()) {
            items.add(new SeparatorEntry());
        }
        addConfigItem(items);

        items.addAll(def);
        return items;
    }

    private static void addConfigItem(@NonNull List<MenuEntry2> items) {
        LocalizedString s = new LocalizedString(strings[19]);
        // The toggle flips ContextPopupMenu's debug state when clicked and reads isDebug for its
        // checked state; the same string is used for both labels.
        MenuEntry2 item = ToggleMenuEntry.create(s,
                        s, bind -> ContextPopupMenu.toggleDebug(),
                        ContextPopupMenu::isDebug)
                .setIconPlacement(IconRenderers.ICON);
        item.withBold(true);
        items.add(item);
    }
}
