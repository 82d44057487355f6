/*
 * Builds the panel items, toolbar entries, hidden items and menu entries for a step, adding extra
 * content when the step is an Element4 or, in the menu, an Item. That extra content includes
 * export and share buttons, an expandable list-assembly group and a pivots group. The
 * list-assembly columns are fixed properties, then visible state rules, then columns supplied by
 * sublist-column rules. A static initializer first fills the STRINGS label table and only then
 * builds the shared lock-button property, because that property takes its name and label from the
 * table. Expansion state for the pivots and list groups lives in static AtomicBooleans shared by
 * every panel that is built.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class NodeController extends ToolbarOwner {
    static NodeState state;

    /**
     * Shared by every pivots group built in addMenuItems, so collapsing it in one panel carries
     * over to later ones; starts collapsed.
     */
    private static AtomicBoolean pivotsExpanded = new AtomicBoolean(false);
    /**
     * Shared by every list-assembly group in the same way; starts expanded.
     */
    private static AtomicBoolean listExpanded = new AtomicBoolean(true);
    /**
     * Shared by all instances and assigned once in the static block, after STRINGS is filled.
     */
    private final static EditableValueProperty<Element4, ButtonFactory> lockButton;
    private static final String[] STRINGS;

    static {
        // The second unpack call starts at the count returned by the first, so together they must
        // yield at most 21 entries; more would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[21];
        int count = unpack(decoded, 0, "", '\u0016', 107);
        unpack(decoded, count, "", '$', 96);
        STRINGS = decoded;

        // The factory gives a size-32 button that is READ_ONLY for read-only steps, while the
        // access function reports DISABLED for them; pressing it returns true after the context
        // handles the press.
        lockButton = CheckRuleFactory.createProperty(
            PropertyType.BUTTON,
            STRINGS[6],
            (step) -> new ButtonFactory(
                new LocalizedMessage(STRINGS[8]),
                (LocalizedMessage) null,
                (String) null,
                32,
                step.isReadOnly() ? AccessMode.READ_ONLY : AccessMode.ENABLED,
                true,
                JButton.class),
            (item, btn) -> {
                var context = ApplicationContext7.getInstance();
                context.handleButtonPress();
                return true;
            },
            (step) -> step.isReadOnly() ? AccessMode.DISABLED : AccessMode.ENABLED);
    }

    /**
     * Decodes the length-prefixed chunks of a packed string table into the target array.
     */
    private static int unpack(String[] target, int count, String packed, int firstLength, int key) {
        // Only the first chunk's length comes from the caller; each later length is read from the
        // char just before its chunk.
        int length = firstLength;
        int offset = 0;
        while (true) {
            char[] chars = packed.substring(offset, offset + length).toCharArray();
            int pos = 0;
            do {
                // Each char is XORed with the key and a mask chosen by its position within the
                // chunk, so positions restart at 0 for every chunk.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask(pos)));
                pos++;
            } while (pos < chars.length);
            // Interning makes equal entries share one String instance.
            target[count++] = new String(chars).intern();
            offset += length;
            // Returning the next free index lets a following call keep appending to the same
            // array.
            if (offset >= packed.length()) {
                return count;
            }
            // Next chunk length is stored in front of the chunk
            length = packed.charAt(offset);
            offset++;
        }
    }

    /**
     * Masks repeat every 7 positions, so position 9 uses the same mask as position 2.
     */
    private static int mask(int pos) {
        switch (pos % 7) {
            case 0:
                return 105;
            case 1:
                return 40;
            case 2:
                return 60;
            case 3:
                return 46;
            case 4:
                return 18;
            case 5:
                return 35;
            default:
                return 5;
        }
    }

    @Override
    public List<PageSpec> createItems(
        CheckRuleFactory step,
        AccessMode accessMode,
        AccessMode childListAccess,
        AccessMode accessMode2,
        AccessMode childList2Access
    ) {
        // Starts from the superclass items; only Element4 steps get the extra row of export and
        // share buttons.
        List<PageSpec> items = super.createItems(step, accessMode, childListAccess, accessMode2, childList2Access);

        if (!(step instanceof Element4)) return items;
        Element4 item = (Element4) step;
        // Stays null, so both action items below get no flags.
        FlagsBuffer flags = null;
        LayoutFactory layoutRow = UiStyles.rowLayout();
        ApplyNodeAction action2 = new ApplyNodeAction(this, "", item);

        LocalizedMessage exportText = new LocalizedMessage(STRINGS[9]);
        ButtonFactory exportBtn = new ButtonFactory(exportText, LocalizedMessage.EMPTY, (String) null, (String) null,
            Integer.valueOf(32), AccessMode.ENABLED, true, JButton.class, (Cursor) null, (String) null,
            (Action) action2);
        LocalizedMessage shareText = new LocalizedMessage(STRINGS[18]);

        // Built by the static helper, so the share button is enabled only for shareable items.
        ButtonFactory shareBtn = buildSharingButton(item);
        items.add(new ItemGroup(null, 0, layoutRow, separatorItem,
            new ActionItem(exportText, ActionKind.EXPORT, step, exportBtn, flags),
            new ActionItem(shareText, ActionKind.SHARE, step, shareBtn, flags)));
        return items;
    }

    @Override
    public List<PageSpec> buildItems(CheckRuleFactory step) {
        List<PageSpec> items1 = new ArrayList<>();
        // Non-Element4 steps get an empty list here, not the superclass items as createItems
        // returns.
        if (!(step instanceof Element4)) return items1;
        Element4 item = (Element4) step;
        items1.addAll(super.buildItems(step));
        addListAssemblyItem(step, items1, item);
        return items1;
    }

    private void addListAssemblyItem(CheckRuleFactory step, List<PageSpec> items1, Element4 item) {
        // Item has list assembly capability
        if (!item.hasListAssembly()) return;

        LayoutFactory layoutRow2 = new LayoutFactory();
        List<Property2> sublistColumns = columnsFor(item);
        LocalizedMessage listAssemblyText = new LocalizedMessage(STRINGS[17]);
        // The group's expanded state is the shared listExpanded flag.
        items1.add(new ItemGroup(listAssemblyText, new PageSpec[]{
            new FieldConfig(listAssemblyText, ActionKind.LIST_ASSEMBLY, step, sublistColumns, layoutRow2)})
            .withExpanded(listExpanded));
    }

    /**
     * Creates the columns for display in the list assembly.
     */
    private List<Property2> columnsFor(Element4 item) {
        // Column order is name, diameter, length, then every state rule not set to HIDE in getAll
        // order, then rule-supplied sublist columns. For example, three state rules with one
        // hidden give five columns before any rule columns.
        List<Property2> properties = new ArrayList<>(Arrays.asList(LockKey.NAME, ElbowDimension.DIAMETER, ElbowDimension
            .LENGTH));
        StateRuleItem.getAll().forEach(stateRule -> {
            if (stateRule.getVisibility() != ItemVisibility.HIDE) properties.add(stateRule);
        });
        addSublistColumns(item, properties);
        return properties;
    }

    /**
     * Returns visitRules' result, or false when item is null or rules are disabled; columnsFor
     * ignores the value.
     */
    private boolean addSublistColumns(Element4 item, List<Property2> properties) {
        boolean retVal = false;
        RuleManager r = RuleManager.getInstance();
        if (item != null && r.isEnabled()) {
            // Examine rules and take action on those related to node properties
            Consumer<RuleGroup> visitFunc = itm -> {
                // Each visited RuleGroup must be an Action2, otherwise the cast throws
                // ClassCastException; rules of other action types are skipped.
                Action2 action = (Action2) itm;
                // Item property being acted upon
                if (action.getType() != ActionType3.SUBLIST_COLUMN) return;
                List<Argument> args = action.getChildren();
                // A sublist-column rule with no arguments is logged with the item label and adds
                // nothing.
                if (CollectionUtil.isEmpty(args)) {
                    Log.logger.error(new StringBuilder(STRINGS[7]).append(item.getLabel()).toString());
                    return;
                }

                // Put addional  columns in callers list
                Property2 prop = r.findItem(args.get(0).getText(), item);
                // The first argument's text is resolved against the item; names that resolve to
                // nothing are skipped without logging.
                if (prop == null) return;
                properties.add(prop);
                Log.logger.debug(new StringBuilder(STRINGS[19]).append
                    (prop.name()).toString());
            };
            // This debug line is written only when the rule manager's version is above 1.
            if (r.getVersion() > 1)
                Log.logger.debug(new StringBuilder(STRINGS[10]).append(item.getLabel()).toString());
            retVal = r.visitRules(visitFunc, item);
        }
        return retVal;
    }

    /**
     * Creates the share button
     */
    public static ButtonFactory buildSharingButton(Element4 item) {
        // The tooltip is empty for shareable items and otherwise carries the Sharing feature
        // flag's message.
        String toolTip = item.isShareable() ? "" : FeatureFlags.Sharing.getMessage();
        LocalizedMessage title = new LocalizedMessage(null, toolTip);
        ShowNodeAction action = new ShowNodeAction("", item);
        AccessMode shareAccess = item.isShareable() ? AccessMode.ENABLED : AccessMode.DISABLED;
        LocalizedMessage shareText = new LocalizedMessage(STRINGS[5]);
        // Uses size 15, unlike the size-32 export and lock buttons.
        ButtonFactory button3 = new ButtonFactory(shareText, title, STRINGS[3], 15, shareAccess,
            true, JButton.class);
        button3.setAction(action);
        return button3;
    }

    public static void showDialog(Item m) {
        // A null item is logged and no dialog is created.
        if (m == null) {
            Log.logger.error(STRINGS[1]);
            return;
        }
        Log.logger.info(new StringBuilder(STRINGS[14]).append(m
            .getIdentifier()).append("").toString());
        // Any exception from building or showing the dialog is logged with Log.describe and not
        // rethrown.
        try {
            ListOwner dlg = new ListOwner(AppContext3.getInstance().getMainFrame(), m);
            dlg.setVisible(true);
        } catch (Exception t) {
            Log.logger.error(new StringBuilder(STRINGS[2]).append
                (Log.describe(t)).toString());
        }
    }

    @Override
    public List<PageSpec> buildToolbar(CheckRuleFactory step) {
        // Non-Element4 steps keep READ_ONLY; an Element4 is ENABLED only when neither locked nor
        // fixed, and DISABLED otherwise.
        AccessMode deleteAccess = AccessMode.READ_ONLY;
        if(step instanceof Element4) {
            Element4 item = (Element4)step;
            deleteAccess = (!item.isLocked() && !item.isFixed() ? AccessMode.ENABLED : AccessMode.DISABLED);
        }
        // Only the last of the eight access arguments varies, carrying deleteAccess.
        List<PageSpec> layoutItems = createLayoutItems(step, AccessMode.ENABLED,
            AccessMode.ENABLED,
            AccessMode.ENABLED,
            AccessMode.ENABLED,
            AccessMode.ENABLED,
            AccessMode.ENABLED,
            AccessMode.ENABLED,
            deleteAccess
        );

        // Add ID item when diagnostics are enabled
        if(Diagnostics.isEnabled()) {
            // The ID value item is appended after all layout items only while diagnostics are on.
            LocalizedMessage idText = new LocalizedMessage(STRINGS[16]);
            ValueItem idItem = new ValueItem(idText, LockKey.ID, step, UiStyles.valueStyle());
            layoutItems.add(idItem);
        }
        return layoutItems;
    }

    /**
     * Menu item for locking/unlocking node
     */
    @Override
    public ValueItem createLockAction(CheckRuleFactory step, AccessMode createAccess) {
        return createLockToggle(step, createAccess);
    }

    /**
     * Toggle button for lock action.
     */
    public ValueItem createLockToggle(CheckRuleFactory step, AccessMode createAccess) {
        // Stays null, so the toggle is built without an Action.
        Action action = null;
        String[] labels = new String[2];
        labels[0] = STRINGS[12];
        labels[1] = STRINGS[15];
        List<String> buttonLabels = ButtonFactory.labelList(labels);

        // Tooltip/label
        LocalizedMessage tipDefault = LocalizedMessage.EMPTY;
        // A locked Element4 gets one tooltip and an unlocked one the other; other steps get an
        // empty tooltip.
        if (step instanceof Element4) {
            tipDefault = ((Element4)step).isLocked()
                ? new LocalizedMessage(STRINGS[11])
                : new LocalizedMessage(STRINGS[13]);
        }
        ButtonFactory button = new ButtonFactory(
            LocalizedMessage.EMPTY,
            tipDefault,
            null,
            buttonLabels,
            NodeController.toggleButtonSize,
            createAccess,
            false,
            JToggleButton.class,
            null,
            null,
            action);
        // The same message serves as both the item label and the button tooltip.
        return new ActionItem(tipDefault, ActionKind.LOCK, step, button, defaultFlags);
    }

    @Override
    public List<PageSpec> buildHiddenItems(CheckRuleFactory step) {
        AccessMode access = AccessMode.ENABLED;
        if (step instanceof Element4) {
            Element4 node = (Element4) step;
            // Fixed nodes make both child-list access arguments READ_ONLY; the first access is
            // always HIDDEN.
            if (node.isFixed()) access = AccessMode.READ_ONLY;
        }
        // Goes through this class's createItems, so Element4 steps also receive the export and
        // share row.
        return createItems(step, AccessMode.HIDDEN, access, AccessMode.ENABLED, access);
    }

    @Override
    public PageSpec defaultItem(AccessMode nodeKind, AccessMode units, CheckRuleFactory step) {
        // Always returns the shared separator, whatever arguments are passed.
        return separatorItem;
    }

    @Override
    protected void addMenuItems(CheckRuleFactory step, List<PageSpec> items) {
        // The cast requires every step passed here to be an Item, otherwise it throws
        // ClassCastException.
        Item item = (Item) step;

        // Add pivot items when the item supports them
        if (item.supportsPivots()) {
            LocalizedMessage pivotsText = new LocalizedMessage(STRINGS[20]);
            LocalizedMessage label = new LocalizedMessage(STRINGS[4]);
            ValueItem pivotValItem = new ValueItem(label, ActionKind.PIVOTS_DRAWN, step);
            PageSpec pivotsChildActionItem = new ActionItem(LocalizedMessage.EMPTY,
                PivotProperties.childPivots,
                item,
                PivotProperties.childPivots.createButton(item),
                null
            );
            // The group's expanded state is the shared pivotsExpanded flag.
            PageSpec itemGroup = new ItemGroup(pivotsText, 0,
                new PageSpec[]{pivotValItem, pivotsChildActionItem}).withExpanded(pivotsExpanded);
            items.add(itemGroup);
        }

        // Add node lock action
        addLockItem(step, items);
        // The pivots group and lock item come before the superclass menu items.
        super.addMenuItems(step, items);
    }

    private void addLockItem(CheckRuleFactory step, List<PageSpec> items) {
        // Node lock action allowed
        if (!(step instanceof Element4)) return;
        Element4 item = (Element4) step;

        // The label is null, and the button comes from the shared lockButton property for this
        // item.
        PageSpec nkItem = new ActionItem(null, lockButton, step, lockButton.createButton(item), null);
        items.add(nkItem);
    }

    @Override
    @NonNull
    public LocalizedMessage getTitle() {
        // A new message object is built on each call.
        return new LocalizedMessage(STRINGS[0]);
    }
}
