/*
 * Static helpers for assembling menu models: a group built from a mouse target's actions,
 * appenders that add non-null entries followed by a separator, and submenu factories.
 * runFirstAction picks the first bold, enabled entry and runs its action on a new thread. In debug
 * mode it logs a warning with the provider when more than one entry qualifies. WARNING_FORMAT is
 * decoded in the static initializer when the class loads.
 */
package unnamed;

import annotations.NonNull;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;

public class MenuBuilder {
    private MenuBuilder() {}

    private static final String WARNING_FORMAT;

    /**
     * The group is enabled only when shift was down for the target; nulls are filtered out of the
     * collection from getActions before the group takes the rest.
     */
    public static ItemGroup createMenuModel(@NonNull MouseTarget mt) {
        ItemGroup group = new ItemGroup();
        group.setHighlighted(false);
        group.setEnabled(mt.isShiftDown());
        Collection<MenuEntry2> actions = mt.getActions();
        CollectionUtil.filterInPlace(actions, Objects::nonNull);
        group.addItems(actions);
        return group;
    }

    public static void runFirstAction(@NonNull MouseTarget mt) {
        Collection<MenuEntry2> actions = mt.getActions();
        if (CollectionUtil.isEmpty(actions)) {
            return;
        }
        // The first match wins; later bold, enabled entries are never run and are only logged, and
        // only when DebugFlags reports debug mode.
        MenuEntry2 entry = null;
        for (MenuEntry2 e2 : actions) {
            if (e2 != null && e2.isBold() && e2.isEnabled()) {
                if (entry == null) {
                    entry = e2;
                } else {
                    if (DebugFlags.isDebug())
                        Log.LOG.warn(MessageFormat.format(WARNING_FORMAT, mt.getProvider()));
                }
            }
        }
        // With no match, CollectionUtil.NO_OP is used instead, so a thread is started even when no
        // entry is chosen.
        Runnable r = Optional.ofNullable(entry).map(MenuEntry2::getAction).orElse(
                CollectionUtil.NO_OP
        );
        // The action runs on a newly started thread, not on the caller's thread, so an action that
        // touches Swing cannot assume it is on the event dispatch thread.
        new Thread(r).start();
    }

    /**
     * Appends the non-null entries in order; a separator follows only if at least one was added,
     * so all-null input leaves items unchanged.
     */
    public static void addEntries(List<MenuEntry2> items, MenuEntry2... vararg) {
        boolean buse = false;
        for (MenuEntry2 entry : vararg) {
            if (entry != null) {
                items.add(entry);
                buse = true;
            }
        }
        if (buse) {
            items.add(new SeparatorEntry());
        }
    }

    /**
     * Works like addEntries but takes an Iterable; a null iterable counts as empty and adds no
     * separator.
     */
    public static void addNonNull(List<MenuEntry2> items, Iterable<MenuEntry2> entries) {
        boolean buse = false;
        if (entries != null) {
            for (MenuEntry2 entry : entries) {
                if (entry != null) {
                    items.add(entry);
                    buse = true;
                }
            }
        }
        if (buse) {
            items.add(new SeparatorEntry());
        }
    }

    /**
     * This overload takes an icon, and the next one takes a description text; both return the new
     * SubMenu with the given entries already added.
     */
    public static SubMenu createGroup(LocalizedString s, Icon ico, MenuEntry2... vararg) {
        return new SubMenu(s, ico).addItems(vararg);
    }

    /** A group with a description text (as {@link #createGroupWithText}). */
    public static SubMenu createGroup(LocalizedString s, String text, MenuEntry2... entries) {
        return createGroupWithText(s, text, entries);
    }

    public static SubMenu createGroupWithText(LocalizedString s, String text, MenuEntry2... entries) {
        return new SubMenu(s, text).addItems(entries);
    }

    public static SeparatorEntry createSeparator() {
        return new SeparatorEntry();
    }

    // decodes the warning format
    static {
        // Each character is XORed with 75 ^ mask, where mask repeats every seven positions, the
        // same scheme as the ContextMenus2 table but with its own key and masks.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (75 ^ mask));
            pos++;
        } while (pos < length);
        WARNING_FORMAT = new String(chars).intern();
    }
}
