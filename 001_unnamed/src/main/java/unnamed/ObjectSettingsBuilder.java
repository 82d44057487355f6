/*
 * Builds the Swing property-editor layout for a bindable object as a tree of toggle groups and
 * setting items, and renders the same tree as text. A static initializer fills a private string
 * table that supplies every label, option list and layout spec, then creates shared layout
 * configs, one placeholder setting and two selection flags. buildChildren assembles three sections
 * in a fixed order: a root group of display, layer and name items with a collapsible secondary
 * group, a group filled by RuleManager rules, and a metadata row. Access levels passed down per
 * item decide whether a real control, the shared placeholder or, for the name row, null fills each
 * slot.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public abstract class ObjectSettingsBuilder implements ComponentBuilder {

    /**
     * Table of 54 interned entries filled by the static initializer; every label, option and
     * layout spec below is read from it by fixed index.
     */
    private static final String[] strings;
    /**
     * One instance is handed to every collapsible secondary group that buildRootGroup creates,
     * across all builders and panels; it starts false.
     */
    private static AtomicBoolean collapsedFlag;
    /**
     * Shared in the same way by every rule group from buildGroups; it starts true.
     */
    private static AtomicBoolean expandedFlag;
    static ConfigBase groupStyle;
    /**
     * Width given to the draw-mode and localize button factories; the metadata row passes the
     * literal 32 instead of reading this field.
     */
    protected static int fieldWidth;
    protected static MigLayoutConfig defaultInfo;
    /**
     * Single shared setting returned for each hidden slot, so a hidden control still occupies its
     * position in the item arrays.
     */
    public static final BooleanSetting placeholder;

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_PAIR = 2;
    public static final int TYPE_TRIPLE = 3;

    static {
        // Decodes the string table from two encoded blocks.
        String[] parts = new String[54];
        // Slot in parts for the next decoded piece; pieces are stored in the order they are read.
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk in the first block; every later chunk length is read from the
        // character that follows the previous chunk.
        char chunkSize = 8;
        // Starts at -1 because the loop increments before reading, so the first chunk begins at
        // offset 0.
        int position = -1;
        // Per-block key combined with the cycling mask; the second block sets its own key.
        int key = 106;
        boolean secondBlock = false;

        while (true) {
            position++;
            // After the first pass, position points at the length character, and the increment
            // above skips it before the substring is taken.
            String chunk = encoded.substring(position, position + chunkSize);
            char[] chars = chunk.toCharArray();
            int chunkLength = chars.length;
            int k = 0;
            do {
                int mask;
                // The mask cycles through seven values by the character's index within the chunk,
                // and each character is XORed with key ^ mask.
                switch (k % 7) {
                    case 0:  mask = 124; break;
                    case 1:  mask = 83; break;
                    case 2:  mask = 124; break;
                    case 3:  mask = 85; break;
                    case 4:  mask = 90; break;
                    case 5:  mask = 97; break;
                    default: mask = 52; break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chunkLength);
            parts[index++] = new String(chars).intern();

            // Moves to the character just past the chunk; if it is still inside the block it
            // becomes the next chunk length and decoding continues.
            if ((position += chunkSize) < encodedLength) {
                chunkSize = encoded.charAt(position);
                continue;
            }
            // Both blocks are finished only when the second block runs out; otherwise the block,
            // chunk size, position and key are reset for the second block.
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkSize = '\u0017';
            position = -1;
            key = 22;
            secondBlock = true;
        }
        // Must be assigned before the statements below, which all index the table.
        strings = parts;
        // Bound to Bindable.NONE with an empty state, so the placeholder never reads or writes a
        // real object.
        placeholder = new BooleanSetting(new LocalizedString(strings[49]), Bindable.NONE, new EmptyState(null), null);
        defaultInfo = new MigLayoutConfig().setLayoutSpec(strings[0]);
        fieldWidth = 32;
        // Row spec and prefix are set empty; this config lays out the outer root group.
        groupStyle = new MigLayoutConfig()
                .setLayoutSpec(strings[22])
                .setColumnSpec(strings[2])
                .setRowSpec("").setPrefix("");

        collapsedFlag = new AtomicBoolean(false);
        expandedFlag = new AtomicBoolean(true);
    }

    @Override
    public JComponent buildComponent(Bindable rep) {
        // buildChildren creates new items on every call, so each panel gets its own item tree.
        return PropertyEditorFactory.createPanel(buildChildren(rep));
    }

    @Override
    public ToolContext2[] buildChildren(Bindable rep) {
        // Sections go root group, rule groups, metadata row, each wrapped in a ToggleGroup without
        // a header.
        List<ToggleGroup> contexts = new ArrayList(3);
        contexts.add(new ToggleGroup(null, new ToolContext2[]{buildRootGroup(rep)}));
        contexts.add(new ToggleGroup(null, buildGroups(rep)));
        contexts.add(new ToggleGroup(null, new ToolContext2[]{buildMetadataRow(rep)}));
        return contexts.toArray(new ToolContext2[contexts.size()]);
    }

    @Override
    public String describe(@NonNull Bindable rep) {
        List<String> parts = new ArrayList<>();

        addHeaderLines(parts);
        parts.add(strings[27] + rep.getDescription());

        // Each section writes its lines into parts, starting from argument 0; because
        // buildChildren builds new items, describe constructs the whole tree again rather than
        // reusing a panel.
        Stream.of(buildChildren(rep)).forEach(context ->
                context.accepts(parts, 0));

        // Header lines come first, then the description line, then section output, joined with
        // newlines.
        return String.join("\n", parts);
    }

    /**
     * Adds header lines to the provided list.
     *
     * @param parts The list to which header lines will be added.
     */
    private static void addHeaderLines(List<String> parts) {
        // Five fixed header entries, added in table order.
        parts.add(strings[20]);
        parts.add(strings[47]);
        parts.add(strings[28]);
        parts.add(strings[33]);
        parts.add(strings[48]);
    }

    @Override
    public ToggleGroup buildRootGroup(Bindable rep) {

        List<ToolContext2> components = new ArrayList<>(25);
        LocalizedString header = new LocalizedString(strings[4]);

        // General items come first and the collapsible secondary group is appended last.
        components.addAll(buildGeneralItems(rep));
        List<ToolContext2> secondary = buildSecondaryItems(rep);
        // With the default buildSecondaryItems this group is empty, because emptyItems returns a
        // new empty list; subclasses that override it supply content.
        ToggleGroup group = new ToggleGroup(header, secondary)
                .withSelectedFlag(collapsedFlag);
        components.add(group);
        // Group type 0 with the shared groupStyle wraps all root components.
        return new ToggleGroup(null, 0,
                groupStyle,
                components.toArray(new ToolContext2[components.size()]));
    }

    public List<ToolContext2> buildGeneralItems(Bindable rep) {
        // Arguments map in order to propagate, color, drawn, drawninmap, drawn3d, localize,
        // transparency and name. This gives a primary group of [placeholder, drawn, drawn-in-map,
        // drawn-3d, localize], a secondary group of [placeholder, placeholder] and a name row.
        return buildItems(rep,
                AccessLevel.HIDDEN, AccessLevel.HIDDEN,
                AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED,
                AccessLevel.HIDDEN,
                AccessLevel.ENABLED);

    }

    public List<ToolContext2> buildItems(Bindable rep,
                                         AccessLevel propagate,
                                         AccessLevel color,
                                         AccessLevel drawn,
                                         AccessLevel drawninmap,
                                         AccessLevel drawn3d,
                                         AccessLevel localize,
                                         AccessLevel transparency,
                                         AccessLevel nameAccess) {
        // nameAccess is also stored in the triple, but addNameRow uses the raw parameter.
        VisibilityTriple tripleRec = new VisibilityTriple(color, drawn, drawninmap, drawn3d, localize, nameAccess);
        VisibilityPair pairRec = new VisibilityPair(propagate, transparency);

        List<ToolContext2> components = new ArrayList<>();
        // Always produces exactly three entries in this order, the last possibly null.
        addPrimaryGroup(rep, tripleRec, components);
        addSecondaryGroup(rep, pairRec, components);
        addNameRow(rep, nameAccess, components);

        return components;
    }

    /**
     * Builds secondary group with transparency and propagation options and adds it to the given list.
     *
     * @param rep the bindable element
     * @param secondaryRecord the visibility pair record
     * @param components the list to add components to
     */
    private void addSecondaryGroup(Bindable rep, VisibilityPair secondaryRecord, List<ToolContext2> components) {
        List<ToolContext2> propItems = buildLayerItems(rep, secondaryRecord);
        // The layer group uses the open spec with its prefix cleared, while the display group
        // below uses the save spec; both are group type 1.
        MigLayoutConfig info = SwingStyles.createOpenSpec();
        info.setPrefix("");
        components.add(new ToggleGroup(null, 1,
                info,
                propItems.toArray(new ToolContext2[propItems.size()])));
    }

    /**
     * Builds primary group with display options and adds it to the given list.
     *
     * @param rep the bindable element
     * @param primaryRecord the visibility triple record
     * @param components the list to add components to
     */
    private void addPrimaryGroup(Bindable rep, VisibilityTriple primaryRecord, List<ToolContext2> components) {
        List<ToolContext2> propItems = buildDisplayItems(rep, primaryRecord);
        MigLayoutConfig info = SwingStyles.createSaveSpec();
        info.setPrefix("");
        components.add(new ToggleGroup(null, 1,
                info,
                propItems.toArray(new ToolContext2[propItems.size()])));
    }

    /**
     * Adds the name row to the given list, or a null entry when it is hidden.
     *
     * @param rep the bindable element
     * @param nameAccess the name field access level
     * @param components the list to add components to
     */
    private void addNameRow(Bindable rep, AccessLevel nameAccess, List<ToolContext2> components) {
        // A hidden name row adds null rather than the placeholder, so code reading this list must
        // accept null entries.
        if (nameAccess == AccessLevel.HIDDEN) {
            components.add(null);
            return;
        }

        LocalizedString empty = LocalizedString.empty;
        // Four toggle-button choices at width 16, with ClipboardGuard.DEFAULT as the factory's
        // last argument.
        List<String> buttons = ButtonFactory.listOf(strings[40], strings[24], strings[39], strings[25]);

        ButtonFactory buttonFactory = new ButtonFactory(
                empty,
                empty,
                null,
                buttons,
                16,
                AccessLevel.ENABLED,
                false,
                JToggleButton.class,
                null,
                null,
                ClipboardGuard.DEFAULT
        );

        // Text field whose editability follows nameAccess; it is paired with the toggle buttons in
        // one ValueItem bound to NAME and SHOWNAME.
        ClipboardGuard actionField = new ClipboardGuard(empty, empty, nameAccess, JTextField.class, 0, true);
        MigLayoutConfig spec = SwingStyles.createDefaultSpec();
        components.add(new ValueItem(new LocalizedString(strings[3]), ItemProperty.NAME, NodeProperty.SHOWNAME, rep,
                spec, actionField, buttonFactory));
    }

    /**
     * Builds display-related items (color, drawing modes, localize).
     *
     * @param rep the bindable element
     * @param primaryRecord the visibility triple record
     * @return the created components
     */
    private List<ToolContext2> buildDisplayItems(Bindable rep, VisibilityTriple primaryRecord) {
        List<ToolContext2> components = new ArrayList<>();
        // Four draw-mode slots are always added, each a real item or the placeholder, followed by
        // the localize slot, giving five entries.
        components.add(createDefaultTypeItem(rep, DrawMode.COLOR, primaryRecord.color));
        components.add(createDefaultTypeItem(rep, DrawMode.DRAWN, primaryRecord.drawn));
        components.add(createDefaultTypeItem(rep, DrawMode.DRAWN_IN_MAP, primaryRecord.drawnInMap));
        components.add(createDefaultTypeItem(rep, DrawMode.DRAWN_IN_3D, primaryRecord.drawn3d));

        if (primaryRecord.localize == AccessLevel.HIDDEN) {
            components.add(placeholder);
        } else {
            components.add(createLocalizeItem(rep, primaryRecord.localize));
        }
        return components;
    }

    /**
     * Builds transparency and propagation items.
     *
     * @param rep the bindable element
     * @param secondaryRecord    the visibility pair record
     * @return the created components
     */
    private List<ToolContext2> buildLayerItems(Bindable rep, VisibilityPair secondaryRecord) {
        List<ToolContext2> components = new ArrayList<>();

        // Transparency comes before propagate; each hidden one becomes the placeholder.
        if (secondaryRecord.transparency == AccessLevel.HIDDEN) {
            components.add(placeholder);
        } else {
            addTransparencyRow(rep, secondaryRecord.transparency, components);
        }

        if (secondaryRecord.propagate == AccessLevel.HIDDEN) {
            components.add(placeholder);
        } else {
            addPropagateRow(rep, secondaryRecord.propagate, components);
        }
        return components;
    }

    /**
     * Adds a transparency row to the components list when the node is editable.
     *
     * @param rep the bindable element
     * @param transparencyAccess the transparency access level
     * @param components the components list to add to
     */
    private void addTransparencyRow(Bindable rep, AccessLevel transparencyAccess, List<ToolContext2> components) {
        ButtonFactory transparencyFactory = null;
        // rep must be a FileNode or this cast throws ClassCastException. A non-editable node adds
        // nothing here, not even the placeholder, so the layer list then holds one entry fewer.
        if (((FileNode) rep).isEditable()) {

            transparencyFactory = new ButtonFactory(
                    new LocalizedString(strings[32]),
                    LocalizedString.empty,
                    (String) null,
                    0,
                    transparencyAccess,
                    false,
                    JCheckBox.class);

            components.add(new EditableItem(new LocalizedString(strings[18]),
                    TransparencyFlags.TRANPARENCY,
                    rep,
                    transparencyFactory,
                    null));
        }
    }

    /**
     * Adds a propagate row to the components list.
     *
     * @param rep the bindable element
     * @param propagateAccess the propagate access level
     * @param components the components list to add to
     */
    private void addPropagateRow(Bindable rep, AccessLevel propagateAccess, List<ToolContext2> components) {
        ButtonFactory propagateFactory = new ButtonFactory(
                new LocalizedString(strings[53]),
                LocalizedString.empty,
                (String) null,
                0,
                propagateAccess,
                false,
                JCheckBox.class);

        // Checkbox row bound to TransparencyFlags.PROPAGATE; unlike transparency, it is added
        // regardless of editability.
        components.add(new EditableItem(new LocalizedString(strings[42]),
                TransparencyFlags.PROPAGATE,
                rep,
                propagateFactory,
                null));
    }

    private BooleanSetting createTypeItem(Bindable rep, DrawMode property, AccessLevel access, LocalizedString text, LocalizedString tip) {
        BooleanSetting item;
        ButtonFactory buttonFactory;
        // The hidden check runs before the switch, so no item of any mode is built for a hidden
        // slot.
        if (access == AccessLevel.HIDDEN) {
            return placeholder;
        }
        switch (property) {
            case DRAWN_IN_MAP:
                List<String> drawnInMapOptions = getDrawnInMapOptions();
                buttonFactory = new ButtonFactory(text, tip, drawnInMapOptions, fieldWidth, access,
                        false, JToggleButton.class);

                // Each toggle mode row takes its three options from a protected getter, so
                // subclasses can change the choices without touching this switch.
                item = new EditableItem(new LocalizedString(strings[14]),
                        property,
                        rep,
                        buttonFactory,
                        null
                );
                break;
            case DRAWN_IN_3D:
                List<String> drawnIn3dOptions = getDrawn3dOptions();
                buttonFactory = new ButtonFactory(text, tip, drawnIn3dOptions, fieldWidth, access,
                        false, JToggleButton.class);

                item = new EditableItem(new LocalizedString(strings[11]),
                        property,
                        rep,
                        buttonFactory,
                        null
                );
                break;
            case DRAWN:
                List<String> drawnOptions = getDrawnOptions();
                buttonFactory = new ButtonFactory(text, tip, drawnOptions, fieldWidth, access,
                        false, JToggleButton.class);

                item = new EditableItem(new LocalizedString(strings[29]),
                        property,
                        rep,
                        buttonFactory,
                        null
                );
                break;
            case COLOR:
                // COLOR ignores text, tip and the button factory and creates a plain setting; its
                // label depends only on whether rep is a FileNode.
                String propertyColor = rep instanceof FileNode ? strings[10] : strings[31];
                item = new BooleanSetting(new LocalizedString(propertyColor), DrawMode.COLOR, rep, null);
                break;
            default:
                // Any other DrawMode value falls back to the shared placeholder.
                item = placeholder;
        }
        return item;
    }

    /**
     * Passes empty text and tip, so the draw-mode buttons carry only their option labels.
     */
    private BooleanSetting createDefaultTypeItem(Bindable rep, DrawMode property, AccessLevel access) {
        return createTypeItem(rep, property, access, LocalizedString.empty, LocalizedString.empty);
    }

    protected List<String> getDrawnOptions() {
        return ButtonFactory.listOf(strings[8],strings[13],strings[16]);
    }

    protected List<String> getDrawnInMapOptions() {
        return ButtonFactory.listOf(strings[1],strings[23],strings[37]);
    }

    protected List<String> getDrawn3dOptions() {
        return ButtonFactory.listOf(strings[44],strings[38],strings[26]);
    }

    public BooleanSetting createLocalizeItem(Bindable rep, AccessLevel access) {
        // Click handler for the localize buttons, built with this builder as its owner.
        LogErrorAction localizeAction = new LogErrorAction(this, "");

        List<String> buttonChoice = ButtonFactory.listOf(strings[46], strings[12]);
        LocalizedString empty = LocalizedString.empty;
        ButtonFactory buildButtonFactory = new ButtonFactory(
                empty,
                empty,
                null,
                buttonChoice,
                fieldWidth,
                access,
                false,
                JButton.class,
                null,
                null,
                localizeAction);

        // The row label depends on whether rep is a TextElement; the row uses the shared
        // defaultInfo layout.
        String button = rep instanceof TextElement ? strings[6] : strings[45];
        return new EditableItem(new LocalizedString(button),
                NodeProperty.LOCALIZE,
                rep,
                buildButtonFactory,
                defaultInfo);
    }

    public List<ToolContext2> buildSecondaryItems(Bindable rep) {
        return emptyItems(rep, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED, AccessLevel.ENABLED);
    }

    /**
     * Ignores all four access arguments and returns a new mutable empty list on each call.
     */
    public List<ToolContext2> emptyItems(Bindable rep, AccessLevel propagate, AccessLevel transparency,
                                         AccessLevel drawInMap, AccessLevel localize) {
        return new ArrayList<>();
    }

    @Override
    public List<ToolContext2> buildGroups(Bindable rep) {
        ArrayList<ToolContext2> groupBuilder = new ArrayList<>();
        // The boolean from addCustomItems is ignored, so the rule group is added even when rules
        // are disabled and it holds no items.
        addCustomItems(groupBuilder, rep);

        List<ToolContext2> updated = new ArrayList<>();
        updated.add(new ToggleGroup(new LocalizedString(strings[50]),
                0,
                groupBuilder.toArray(new ToolContext2[0]))
                .withSelectedFlag(expandedFlag));

        return updated;
    }

    /**
     * Adds items for the properties selected by the active rules.
     *
     * @param components the list to add components to
     * @param rep the bindable element
     * @return false when rules are disabled, otherwise the result of applying the rules
     */
    public boolean addCustomItems(List<ToolContext2> components, Bindable rep) {
        // With rules disabled, nothing is added and components is left untouched.
        RuleManager ruleManager = RuleManager.getInstance();
        if (!ruleManager.isEnabled()) {
            return false;
        }
        // Casts each visited node to NodeWrapper; the Consumer drops the boolean that addTypeItems
        // returns.
        Consumer<TraversableNode> process = node -> addTypeItems((NodeWrapper) node, rep, components);
        // The debug line naming the object is written only above verbosity 1.
        if (ruleManager.getVerbosity() > 1) {
            Log.logger.debug(strings[35] + rep.get(ItemProperty.NAME));
        }
        return ruleManager.forEachRule(process, rep);
    }

    /**
     * Adds items for the property resolved from the given node.
     *
     * @param resource the rule node
     * @param rep the bindable element
     * @param components the list to add components to
     * @return true if a property was resolved for the node
     */
    private boolean addTypeItems(NodeWrapper resource, Bindable rep, List<ToolContext2> components) {
        // A null outcome, or one without an element, adds nothing and returns false.
        RuleOutcome designatedElement = RuleManager.resolveProcess(resource, rep);

        if (designatedElement != null && designatedElement.element != null) {
            PropertyKey key = designatedElement.element;
            // ALL expands to every ConfigSetting; each one is added only if shouldShowPm accepts
            // that setting's current value on rep.
            if (key == PropertyKey.ALL) {
                ConfigSetting.streamAll().forEach(item -> {
                    if (RuleManager.shouldShowPm(rep.get(item))) {
                        components.add(new BooleanSetting(item.getLabel(), item, rep, SwingStyles.createDefaultSpec()));
                    }
                });
            } else if (RuleManager.shouldShowPm(rep.get(key))) {
                components.add(new BooleanSetting(key.getLabel(), key, rep, SwingStyles.createDefaultSpec()));
            }

            // Logged whenever a key is resolved, even when shouldShowPm filtered out every item.
            Log.logger.debug(strings[52] + key.name());

            return true;
        }
        return false;
    }

    @Override
    public ToolContext2 buildMetadataRow(Bindable rep) {
        // Creator and date are read-only and remove is enabled; because none is null, all three
        // rows are real items.
        return createMetadataRow(rep, AccessLevel.READ_ONLY, AccessLevel.ENABLED, AccessLevel.READ_ONLY);
    }

    /**
     * Builds the metadata row with creator, remove and creation date items, plus export when enabled.
     * @param rep
     * @param creator
     * @param remove
     * @param dateCreated
     * @return
     */
    public ToolContext2 createMetadataRow(
            Bindable rep,
            AccessLevel creator,
            AccessLevel remove,
            AccessLevel dateCreated) {
        // Layout for the four-slot metadata group; the remove row gets its own layout with a
        // prefix from the table.
        MigLayoutConfig config = new MigLayoutConfig(strings[41], strings[34], strings[21]);
        MigLayoutConfig simple = SwingStyles.createDefaultSpec();
        ClipboardGuard actionField;
        ButtonFactory buildButtonFactory;

        String spec = strings[36];
        String constraints = strings[5];
        MigLayoutConfig backgroundinfo = new MigLayoutConfig(spec, constraints, "");
        backgroundinfo.setPrefix(strings[19]);

        List<String> buttonChoices = ButtonFactory.listOf(strings[15], strings[43]);

        // Save action bound to rep; it is attached to the export button, not to the date field.
        SaveFileAction saveFileAction = new SaveFileAction(this, "", rep);
        actionField = new ClipboardGuard(
                LocalizedString.empty,
                LocalizedString.empty,
                creator,
                JTextField.class);

        buildButtonFactory = new ButtonFactory(
                LocalizedString.empty,
                LocalizedString.empty,
                buttonChoices,
                32,
                remove,
                false,
                JButton.class);

        ClipboardGuard createDate = new ClipboardGuard(LocalizedString.empty, LocalizedString.empty, dateCreated, JTextField.class);
        ButtonFactory createDateButton = new ButtonFactory(new LocalizedString(strings[30]),
                LocalizedString.empty,
                null,
                32,
                AccessLevel.ENABLED,
                true,
                JButton.class,
                null,
                null,
                saveFileAction);

        // The export slot holds a real button only while debug flags are enabled; otherwise it
        // holds the placeholder.
        boolean exportCondition = DebugFlags.isEnabled();
        // Group type 2 with four fixed slots; a null access level for creator, remove or date puts
        // the placeholder in that slot instead of a control.
        return new ToggleGroup(LocalizedString.empty,
                2,
                config,

                creator != null ? new ValueItem(new LocalizedString(strings[7]), ItemProperty.CREATOR, rep, actionField, simple) : placeholder,
                remove != null ? new EditableItem(new LocalizedString(strings[17]), NodeProperty.REMOVE, rep, buildButtonFactory, backgroundinfo) : placeholder,
                dateCreated != null ? new ValueItem(new LocalizedString(strings[9]), ItemProperty.DATE_CREATED, rep, createDate, simple) : placeholder,
                exportCondition ? new EditableItem(new LocalizedString(strings[51]), ItemProperty.EXPORT, rep, createDateButton, null) : placeholder
        );
    }
}
