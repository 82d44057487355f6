/*
 * Builds a property-editor page for an element as a tree of PageSpec items and turns it into
 * either a Swing panel or a text listing. createGroups assembles three unlabeled top-level groups:
 * a root group of style, panel and name items, a rule-driven section of setting bindings, and a
 * footer row. Many builder methods take one ComponentState2 per field; a HIDDEN state swaps that
 * field for the shared hiddenItem placeholder. All labels and layout constraints are read by index
 * from stringTable, which the static initializer fills before any other static field is set. The
 * expansion flags for the collapsible groups are static, so all editors share them.
 */
package unnamed;

import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public abstract class BaseElementEditor implements PageSource {
    /**
     * Single shared placeholder bound to Context3.ROOT over a ValueHolder2 holding null. It is
     * returned wherever a field is hidden, so one list can contain the same instance several
     * times.
     */
    public static final AxisBinding hiddenItem;
    public static final int STYLE_PLAIN = 1;
    public static final int STYLE_LINKED = 2;
    public static final int STYLE_GROUPED = 3;
    protected static MigLayoutSpec helpLabel;
    /**
     * Width passed to the option buttons of the drawn-mode and localize items; the static
     * initializer sets it to 32.
     */
    protected static int fieldWidth;
    static LayoutSpecBase rootGroup;
    /**
     * Static expansion flag for the root group's nested extra-items group, shared by every
     * instance; it starts false. collapsedState does the same for the rule-driven section and
     * starts true.
     */
    private static AtomicBoolean expandedState;
    private static AtomicBoolean collapsedState;
    /**
     * Holds 54 entries, filled once by the static initializer and read only by fixed index.
     */
    private static final String[] stringTable;

    /**
     * Rebuilds the full group tree on each call, so each panel gets its own PageSpec objects.
     */
    @Override
    public JComponent createComponent(Context3 context) {
        PageSpec[] groups = this.createGroups(context);
        return PropertyEditors.createPanel(groups);
    }

    @Override
    public PageSpec[] createGroups(Context3 context) {
        // The order is fixed: root group, then the section list wrapped in its own group, then the
        // footer row wrapped as a single-child group.
        return new PageSpec[]{new PageGroup((LocalizedMessage)null, new PageSpec[]{this.createRootGroup(context)}), new PageGroup((LocalizedMessage)null, this.createSectionList(context)), new PageGroup((LocalizedMessage)null, new PageSpec[]{this.createFooterRow(context)})};
    }

    @Override
    public String describe(@Nullable2 Context3 context) {
        // Produces a text dump: five header lines, a line naming the context's label, then each
        // top-level group's lines at indent 0, joined with "\n". context is dereferenced directly,
        // so it must be non-null here despite the annotation.
        ArrayList<String> output = new ArrayList<String>();
        String lineSeparator = LayoutSpecBase.getDefaueLocale();
        BaseElementEditor.addHeaders(output);
        output.add(new StringBuilder(stringTable[47]).append(context.getLabel()).toString());
        for (PageSpec group : this.createGroups(context)) {
            group.appendLines(output, 0);
            if (lineSeparator == null) continue;
        }
        return String.join("\n", output);
    }

    /**
     * Appends the five fixed header lines in this order, ahead of anything specific to the
     * context.
     */
    private static void addHeaders(List<String> output) {
        output.add(stringTable[46]);
        output.add(stringTable[18]);
        output.add(stringTable[29]);
        output.add(stringTable[17]);
        output.add(stringTable[39]);
    }

    @Override
    public PageGroup createRootGroup(Context3 context) {
        // Collects the basic items flat, then appends the extra items as one nested collapsible
        // group labelled from stringTable[37].
        ArrayList<PageSpec> list = new ArrayList<PageSpec>(25);
        LocalizedMessage groupLabel = new LocalizedMessage(stringTable[37]);
        list.addAll(this.createBasicItems(context));
        List<PageSpec> extraItems = this.createExtraItems(context);
        list.add(new PageGroup(groupLabel, extraItems).setExpandedState(expandedState));
        PageSpec[] array = list.toArray(new PageSpec[list.size()]);
        // The root group uses the static rootGroup layout and 0 as its numeric argument.
        return new PageGroup((LocalizedMessage)null, 0, rootGroup, array);
    }

    public List<PageSpec> createBasicItems(Context3 context) {
        // Worked trace: propagate, color and transparency are HIDDEN, so the style group starts
        // with hiddenItem for the color slot and the panel group holds two hiddenItem entries.
        // Drawn, map, 3D, localize and file name are ENABLED and get real controls.
        return this.createLayoutItems(context, ComponentState2.HIDDEN, ComponentState2.HIDDEN, ComponentState2.ENABLED, ComponentState2.ENABLED, ComponentState2.ENABLED, ComponentState2.ENABLED, ComponentState2.HIDDEN, ComponentState2.ENABLED);
    }

    public List<PageSpec> createLayoutItems(Context3 context, ComponentState2 propagate, ComponentState2 color, ComponentState2 drawn, ComponentState2 showInK3, ComponentState2 showIn3D, ComponentState2 localize, ComponentState2 transparency, ComponentState2 fileName) {
        // The sextet takes six of the states in order: color, drawn, showInK3, showIn3D, localize,
        // fileName. The pair keeps propagate and transparency. The style items read only the first
        // five sextet slots; fileName also goes straight to addNameField.
        FieldSextet sextet = new FieldSextet(color, drawn, showInK3, showIn3D, localize, fileName);
        FieldPair2 pair = new FieldPair2(propagate, transparency);
        ArrayList list = new ArrayList();
        // The output order is always style group, then panel group, then the name-field entry.
        this.addStyleGroup(context, sextet, list);
        this.addPanelGroup(context, pair, list);
        this.addNameField(context, fileName, list);
        return list;
    }

    private void addPanelGroup(Context3 context, FieldPair2 pair, List<PageSpec> out) {
        List<PageSpec> panelItems = this.createPanelItems(context, pair);
        MigLayoutSpec layout = UiStyles.createSecondarySpec();
        layout.setText("");
        out.add(new PageGroup(null, 1, layout, panelItems.toArray(new PageSpec[panelItems.size()])));
    }

    private void addStyleGroup(Context3 context, FieldSextet sextet, List<PageSpec> out) {
        List<PageSpec> styleItems = this.createStyleItems(context, sextet);
        MigLayoutSpec layout = UiStyles.createPrimarySpec();
        layout.setText("");
        out.add(new PageGroup(null, 1, layout, styleItems.toArray(new PageSpec[styleItems.size()])));
    }

    private void addNameField(Context3 context, ComponentState2 fileNameState, List<PageSpec> out) {
        String lineSeparator = LayoutSpecBase.getDefaueLocale();
        // A hidden name field adds a null entry to the list instead of an item. Whether the method
        // then stops depends on LayoutSpecBase.getDefaueLocale() returning non-null.
        if (fileNameState == ComponentState2.HIDDEN) {
            out.add(null);
            if (lineSeparator != null) return;
        }
        LocalizedMessage empty = LocalizedMessage.EMPTY;
        String[] names = new String[]{stringTable[4], stringTable[16], stringTable[34], stringTable[14]};
        List<String> options = ButtonFactory.listOf(names);
        // A toggle-button set of four fixed options, width 16, always ENABLED. The text field's
        // own state comes from fileNameState through checks.
        ButtonFactory button = new ButtonFactory(empty, empty, null, options, 16, ComponentState2.ENABLED, false, JToggleButton.class, null, null, Checks.NONE);
        Checks checks = new Checks(empty, empty, fileNameState, JTextField.class, 0, true);
        MigLayoutSpec layout = UiStyles.createDefaultSpec();
        out.add(new PropertyNode(new LocalizedMessage(stringTable[27]), LockKey.NAME, FileAttribute.SHOWNAME, context, layout, checks, button));
    }

    /**
     * Emits up to five entries in a fixed order: color, drawn, drawn in map, drawn in 3D,
     * localize. Any hidden slot yields hiddenItem, so a position is filled even when its control
     * is absent.
     */
    private List<PageSpec> createStyleItems(Context3 context, FieldSextet sextet) {
        String lineSeparator = LayoutSpecBase.getDefaueLocale();
        ArrayList<PageSpec> list = new ArrayList<PageSpec>();
        list.add(this.createTypedItem(context, DrawMode.COLOR, sextet.first()));
        list.add(this.createTypedItem(context, DrawMode.DRAWN, sextet.second()));
        list.add(this.createTypedItem(context, DrawMode.DRAWN_IN_MAP, sextet.third()));
        list.add(this.createTypedItem(context, DrawMode.DRAWN_IN_3D, sextet.forth()));
        // A hidden localize slot contributes hiddenItem in place of the localize button row.
        if (sextet.fifth() == ComponentState2.HIDDEN) {
            list.add(hiddenItem);
            if (lineSeparator != null) return list;
        }
        list.add(this.createLocalizeItem(context, sextet.fifth()));
        return list;
    }

    /**
     * The pair stores propagate first and transparency second, but the output lists transparency
     * first, then propagate. Each hidden state contributes hiddenItem in its place.
     */
    private List<PageSpec> createPanelItems(Context3 context, FieldPair2 pair) {
        String lineSeparator = LayoutSpecBase.getDefaueLocale();
        ArrayList<PageSpec> list = new ArrayList<PageSpec>();
        if (pair.second() == ComponentState2.HIDDEN) {
            list.add(hiddenItem);
            if (lineSeparator == null) {
                this.addTransparencyItem(context, pair.second(), list);
            }
        } else {
            this.addTransparencyItem(context, pair.second(), list);
        }
        if (pair.first() == ComponentState2.HIDDEN) {
            list.add(hiddenItem);
            if (lineSeparator != null) return list;
        }
        this.addPropagateItem(context, pair.first(), list);
        return list;
    }

    private void addTransparencyItem(Context3 context, ComponentState2 transparency, List<PageSpec> list) {
        // Adds nothing unless the context reports transparency support, so the panel can end up
        // with fewer entries. The cast requires the context to be an Analysis2.
        if (((Analysis2) context).supportsTransparency()) {
            String msg = stringTable[33];
            ButtonFactory button = new ButtonFactory(new LocalizedMessage(msg), LocalizedMessage.EMPTY, (String)null, 0, transparency, false, JCheckBox.class);
            String message = stringTable[44];
            list.add(new ControlItem(new LocalizedMessage(message), ControlKind.TRANPARENCY, context, button, null));
        }
    }

    /**
     * Always adds a checkbox row for PROPAGATE; visibility is left to the propagate state passed
     * to the button.
     */
    private void addPropagateItem(Context3 context, ComponentState2 propagate, List<PageSpec> list) {
        String msg = stringTable[36];
        ButtonFactory button = new ButtonFactory(new LocalizedMessage(msg), LocalizedMessage.EMPTY, (String)null, 0, propagate, false, JCheckBox.class);
        String message = stringTable[24];
        list.add(new ControlItem(new LocalizedMessage(message), ControlKind.PROPAGATE, context, button, null));
    }

    /**
     * Returns hiddenItem for a HIDDEN state before looking at the mode. COLOR yields a plain
     * AxisBinding with no button. The three drawn modes each yield a ControlItem with a
     * toggle-button set drawn from their own option list. Any other mode falls through to
     * hiddenItem.
     */
    private AxisBinding createTypedItem(Context3 context, DrawMode drawMode, ComponentState2 propertyState, LocalizedMessage buttonLabel, LocalizedMessage field) {
        if (propertyState == ComponentState2.HIDDEN) {
            return hiddenItem;
        }
        String caption = null;
        switch (drawMode) {
            case COLOR: {
                // The caption depends only on whether the context is an Analysis2, not on the
                // state.
                caption = context instanceof Analysis2 ? stringTable[45] : stringTable[11];
                return new AxisBinding(new LocalizedMessage(caption), drawMode, context, null);
            }
            case DRAWN: {
                List<String> entries = this.getPrimaryOptions();
                ButtonFactory button = new ButtonFactory(buttonLabel, field, entries, fieldWidth, propertyState, false, JToggleButton.class);
                caption = stringTable[9];
                return new ControlItem(new LocalizedMessage(caption), drawMode, context, button, null);
            }
            case DRAWN_IN_MAP: {
                List<String> entries = this.getSecondaryOptions();
                ButtonFactory button = new ButtonFactory(buttonLabel, field, entries, fieldWidth, propertyState, false, JToggleButton.class);
                caption = stringTable[25];
                return new ControlItem(new LocalizedMessage(caption), drawMode, context, button, null);
            }
            case DRAWN_IN_3D: {
                List<String> entries = this.getTertiaryOptions();
                ButtonFactory button = new ButtonFactory(buttonLabel, field, entries, fieldWidth, propertyState, false, JToggleButton.class);
                caption = stringTable[3];
                return new ControlItem(new LocalizedMessage(caption), drawMode, context, button, null);
            }
        }
        return hiddenItem;
    }

    /**
     * Convenience overload that supplies empty button and field labels.
     */
    private AxisBinding createTypedItem(Context3 context, DrawMode drawMode, ComponentState2 propertyState) {
        return this.createTypedItem(context, drawMode, propertyState, LocalizedMessage.EMPTY, LocalizedMessage.EMPTY);
    }

    /**
     * The three option lists are protected and each returns a fresh three-entry list, so a
     * subclass can override the choices for one drawn mode without touching the others.
     */
    protected List<String> getPrimaryOptions() {
        return ButtonFactory.listOf(stringTable[38], stringTable[26], stringTable[53]);
    }

    protected List<String> getSecondaryOptions() {
        return ButtonFactory.listOf(stringTable[19], stringTable[2], stringTable[49]);
    }

    protected List<String> getTertiaryOptions() {
        return ButtonFactory.listOf(stringTable[22], stringTable[28], stringTable[43]);
    }

    /**
     * Builds a two-choice button set whose action is a ShowErrorAction tied to this editor. The
     * caption depends on whether the context is a DataEvent2, and helpLabel supplies the row's
     * layout.
     */
    public AxisBinding createLocalizeItem(Context3 context, ComponentState2 localizeState) {
        ShowErrorAction action = new ShowErrorAction(this, "");
        String[] names = new String[]{stringTable[5], stringTable[50]};
        List<String> choices = ButtonFactory.listOf(names);
        LocalizedMessage empty = LocalizedMessage.EMPTY;
        ButtonFactory button = new ButtonFactory(empty, empty, null, choices, fieldWidth, localizeState, false, JButton.class, null, null, action);
        String caption = context instanceof DataEvent2 ? stringTable[20] : stringTable[21];
        return new ControlItem(new LocalizedMessage(caption), FileAttribute.LOCALIZE, context, button, helpLabel);
    }

    /**
     * Passes ENABLED for all four states.
     */
    public List<PageSpec> createExtraItems(Context3 context) {
        return this.createEmptyItems(context, ComponentState2.ENABLED, ComponentState2.ENABLED, ComponentState2.ENABLED, ComponentState2.ENABLED);
    }

    /**
     * Ignores every argument and returns a new empty mutable list, so by default the nested
     * extra-items group in the root group has no children.
     */
    public List<PageSpec> createEmptyItems(Context3 context, ComponentState2 removeState, ComponentState2 exportState, ComponentState2 perspectiveState, ComponentState2 tutorialState) {
        ArrayList<PageSpec> list = new ArrayList<PageSpec>();
        return list;
    }

    @Override
    public List<PageSpec> createSectionList(Context3 context) {
        ArrayList actionItems = new ArrayList();
        this.addActionItems(actionItems, context);
        ArrayList<PageSpec> outer = new ArrayList<PageSpec>();
        // Whatever addActionItems produced, possibly nothing, is wrapped in one labelled group
        // whose expansion follows the shared collapsedState flag.
        outer.add(new PageGroup(new LocalizedMessage(stringTable[7]), 0, (PageSpec[])actionItems.toArray(new PageSpec[0])).setExpandedState(collapsedState));
        return outer;
    }

    /**
     * Returns false without touching the list when the RuleManager is disabled; otherwise returns
     * whatever visitRules reports. Each visited rule node goes to addItemFor, whose boolean result
     * the consumer discards. The debug line is written only when the manager version exceeds 1.
     */
    public boolean addActionItems(final List<PageSpec> list, final Context3 context) {
        RuleManager manager = RuleManager.getInstance();
        if (!manager.isEnabled()) {
            return false;
        }
        Consumer consumer = item -> this.addItemFor((Node3)item, list, context);
        if (manager.getVersion() > 1) {
            Log.logger.debug(stringTable[15] + context.read(LockKey.NAME));
        }
        return manager.visitRules(consumer, context);
    }

    private boolean addItemFor(final Node3 node, final List<PageSpec> list, final Context3 context) {
        String lineSeparator = LayoutSpecBase.getDefaueLocale();
        // A null result or a result with no item means the node adds nothing and reports false.
        RuleResult result = RuleManager.createOutPmResult(node, context);
        if (result == null) return false;
        if (result.item == null) return false;
        PropertyKey key = result.item;
        if (key == PropertyKey.ALL_SETTINGS) {
            // ALL_SETTINGS expands into one binding per Setting, keeping only those whose resolved
            // value passes shouldShowPm. Each is labelled by its getLowerBound() and gets a fresh
            // default layout.
            Setting.streamAll().forEach(dv -> {
                if (!RuleManager.shouldShowPm(context.resolve(dv))) return;
                list.add(new AxisBinding(dv.getLowerBound(), dv, context, UiStyles.createDefaultSpec()));
            });
        }
        if (key != PropertyKey.ALL_SETTINGS || lineSeparator == null) {
            // For an ordinary key, a single binding is added only when its resolved value passes
            // shouldShowPm. A filtered-out key still reaches the log line and returns true.
            if (RuleManager.shouldShowPm(context.resolve(key))) {
                list.add(new AxisBinding(key.getLabel(), key, context, UiStyles.createDefaultSpec()));
            }
        }
        Log.logger.debug(stringTable[48] + key.name());
        return true;
    }

    @Override
    public PageSpec createFooterRow(Context3 context) {
        // Create and export states are READ_ONLY and remove is ENABLED, so all three data cells
        // are built rather than hidden.
        return this.createRowItem(context, ComponentState2.READ_ONLY, ComponentState2.ENABLED, ComponentState2.READ_ONLY);
    }

    /**
     * Builds a four-cell group with 2 as its numeric argument: creator field, remove button set,
     * creation-date field, and export button. A null state replaces that cell with hiddenItem; a
     * non-null state, even HIDDEN, builds the real item. exportState governs the creation-date
     * field, while the export button's visibility depends only on debug mode.
     */
    public PageSpec createRowItem(Context3 context, ComponentState2 createState, ComponentState2 removeState, ComponentState2 exportState) {
        MigLayoutSpec layout = new MigLayoutSpec(stringTable[23], stringTable[12], stringTable[1]);
        MigLayoutSpec dataLable = UiStyles.createDefaultSpec();
        MigLayoutSpec rightLayout = new MigLayoutSpec(stringTable[6], stringTable[51], "");
        rightLayout.setText(stringTable[30]);
        List<String> choices = ButtonFactory.listOf(stringTable[35], stringTable[42]);
        ExportFileAction action = new ExportFileAction(this, "", context);
        Checks createChecks = new Checks(LocalizedMessage.EMPTY, LocalizedMessage.EMPTY, createState, JTextField.class);
        ButtonFactory removeButton = new ButtonFactory(LocalizedMessage.EMPTY, LocalizedMessage.EMPTY, choices, 32, removeState, false, JButton.class);
        Checks dateChecks = new Checks(LocalizedMessage.EMPTY, LocalizedMessage.EMPTY, exportState, JTextField.class);
        // The export button is always ENABLED and runs an ExportFileAction bound to this editor
        // and the given context.
        ButtonFactory exportButton = new ButtonFactory(new LocalizedMessage(stringTable[32]), LocalizedMessage.EMPTY, null, 32, ComponentState2.ENABLED, true, JButton.class, null, null, action);
        boolean eminum = DebugMode.isEnabled();
        return new PageGroup(LocalizedMessage.EMPTY, 2, layout, createState != null ? new PropertyNode(new LocalizedMessage(stringTable[13]), LockKey.CREATOR, context, createChecks, dataLable) : BaseElementEditor.hiddenItem, removeState != null ? new ControlItem(new LocalizedMessage(stringTable[41]), FileAttribute.REMOVE, context, removeButton, rightLayout) : BaseElementEditor.hiddenItem, exportState != null ? new PropertyNode(new LocalizedMessage(stringTable[40]), LockKey.DATE_CREATED, context, dateChecks, dataLable) : BaseElementEditor.hiddenItem, eminum ? new ControlItem(new LocalizedMessage(stringTable[10]), LockKey.EXPORT, context, exportButton, null) : BaseElementEditor.hiddenItem);
    }

    static {
        // Decodes the packed string table: chunks are prefixed by their length and XOR-masked.
        String[] strings = new String[54];
        // count is the next free slot in strings. offset starts at -1 so that the pre-increment at
        // the top of the loop lands on 0 for the first chunk, whose length comes from chunkLength
        // rather than from the data.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 28;
        int offset = -1;
        int key = 114;
        boolean lastPart = false;
        while (true) {
            offset++;
            // Each pass copies chunkLength characters starting just past the length character that
            // precedes the chunk.
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the character index within a chunk and is
                // combined with the segment key. For example, at index 9 (9 % 7 = 2, mask 89) in
                // the first segment (key 114), each character is XORed with 114 ^ 89 = 43.
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Decoded entries are interned and stored in order, so their indices match the fixed
            // positions used throughout the class.
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // After a chunk, offset points at the next length character. Its char value
                // becomes the next chunk length, and the pre-increment then skips past it.
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // When the first segment runs out, decoding switches once to a second segment with its
            // own key and first chunk length. lastPart ensures the loop ends after that segment.
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            offset = -1;
            key = 80;
            lastPart = true;
        }
        // stringTable must be assigned before the following statements, because each of them reads
        // labels or constraints from it.
        stringTable = strings;
        hiddenItem = new AxisBinding(new LocalizedMessage(BaseElementEditor.stringTable[8]), Context3.ROOT, new ValueHolder2(null), null);
        helpLabel = new MigLayoutSpec().setLayoutConstraints(BaseElementEditor.stringTable[52]);
        fieldWidth = 32;
        rootGroup = new MigLayoutSpec().setLayoutConstraints(BaseElementEditor.stringTable[0]).setColumnConstraints(BaseElementEditor.stringTable[31]).setRowConstraints("").setText("");
        // The starting values of the two shared expansion flags: false for the root group's
        // extra-items group and true for the rule-driven section.
        expandedState = new AtomicBoolean(false);
        collapsedState = new AtomicBoolean(true);
    }
}
