package unnamed;

import annotations.Nullable2;

import javax.swing.Icon;

/**
 * A menu entry that runs an action: its text, an optional icon, a description shown as hint,
 * whether it is shown in bold (the main entry of its group), and its place among the entries.
 */
public class ActionItem2 extends AbstractMenuEntry {

    private final String description;
    private final Runnable action;
    private final int index;

    public ActionItem2(@Nullable2 LocalizedString text, String description, @Nullable2 Runnable action) {
        // -1 means the entry has no place among its siblings. No icon is given.
        this(text, false, null, description, action, -1);
    }

    public ActionItem2(@Nullable2 LocalizedString text, boolean bold, String description,
            @Nullable2 Runnable action) {
        this(text, bold, null, description, action, -1);
    }

    public ActionItem2(@Nullable2 LocalizedString text, boolean bold, String description,
            @Nullable2 Runnable action, int index) {
        this(text, bold, null, description, action, index);
    }

    public ActionItem2(@Nullable2 LocalizedString text, boolean bold, @Nullable2 Icon icon,
            @Nullable2 Runnable action) {
        this(text, bold, icon, null, action, -1);
    }

    public ActionItem2(String label, boolean bold, @Nullable2 Icon icon, @Nullable2 Runnable action) {
        // The plain label is wrapped in a LocalizedString. No description is given.
        this(new LocalizedString(label), bold, icon, null, action, -1);
    }

    /**
     * The argument order differs from the overload above: icon first, then bold, then label.
     */
    public ActionItem2(@Nullable2 Icon icon, boolean bold, String label, @Nullable2 Runnable action,
            int index) {
        this(new LocalizedString(label), bold, icon, null, action, index);
    }

    private ActionItem2(LocalizedString text, boolean bold, Icon icon, String description,
            Runnable action, int index) {
        withText(text);
        withIcon(icon);
        withBold(bold);
        this.description = description;
        this.action = action;
        this.index = index;
    }

    public String getDescription() {
        return description;
    }

    /** The place of the entry among its siblings, or -1 for none. */
    public int getIndex() {
        return index;
    }

    @Override
    public Runnable getAction() {
        // A null action becomes NO_ACTION, so callers can run the result without a check.
        // getCallback still returns null.
        return action != null ? action : CollectionUtil.NO_ACTION;
    }

    @Override
    public Runnable getCallback() {
        return action;
    }
}
