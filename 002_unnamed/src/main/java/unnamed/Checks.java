package unnamed;

/**
 * Emptiness and equality checks of the editors' values (text, paths, collections), and the diagnostic flags of the
 * action panels. The flags are set (an empty array) from the start: the action panels then check their bounds and
 * return once an interaction has been applied or ended.
 * <p>
 * An instance describes the text field of a settings page entry (see {@link PropertyNode}): its label and tooltip,
 * its state, the class of the text component, its width in columns and whether it commits on each change.
 */
public final class Checks {

    /**
     * Volatile, so an array set by setFlags is seen by every thread; the array's contents get no
     * such guard.
     */
    private static volatile int[] flags = new int[0];

    /** No text field: a hidden one. */
    public static final Checks NONE = new Checks(LocalizedMessage.EMPTY, LocalizedMessage.EMPTY,
            ComponentState2.HIDDEN, javax.swing.JTextField.class);

    private LocalizedMessage label;
    private LocalizedMessage tooltip;
    /**
     * HIDDEN is kept only by the private constructor; the public ones turn a null state into
     * ENABLED.
     */
    private ComponentState2 state = ComponentState2.HIDDEN;
    private Class<? extends javax.swing.text.JTextComponent> type = javax.swing.JTextField.class;
    private int columns;
    private boolean commitOnChange;

    private Checks() {
    }

    public Checks(LocalizedMessage label, LocalizedMessage tooltip, ComponentState2 state,
            Class<? extends javax.swing.text.JTextComponent> type) {
        this(label, tooltip, state, type, 0, false);
    }

    /**
     * @param columns        the width of the field in columns, 0 for the layout's choice
     * @param commitOnChange whether the value is written on each change, not only on enter
     */
    public Checks(LocalizedMessage label, LocalizedMessage tooltip, ComponentState2 state,
            Class<? extends javax.swing.text.JTextComponent> type, int columns, boolean commitOnChange) {
        this.label = label;
        this.tooltip = tooltip;
        this.state = state == null ? ComponentState2.ENABLED : state;
        // A null type falls back to a plain text field.
        this.type = type == null ? javax.swing.JTextField.class : type;
        this.columns = columns;
        this.commitOnChange = commitOnChange;
    }

    public LocalizedMessage getLabel() {
        return label;
    }

    public LocalizedMessage getTooltip() {
        return tooltip;
    }

    public ComponentState2 getState() {
        return state;
    }

    public int getColumns() {
        return columns;
    }

    public boolean isCommitOnChange() {
        return commitOnChange;
    }

    /** A new text component of the described class, sized and enabled as described. */
    public javax.swing.text.JTextComponent createField() {
        javax.swing.text.JTextComponent field;
        try {
            // A class without a usable no-argument constructor also ends up as a plain JTextField.
            field = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            field = new javax.swing.JTextField();
        }
        // Only a JTextField takes columns here; other text components keep their size, and 0 or
        // less leaves the layout's choice.
        if (columns > 0 && field instanceof javax.swing.JTextField tf) {
            tf.setColumns(columns);
        }
        // An empty tooltip leaves the field without one rather than showing an empty tip.
        if (tooltip != null && !tooltip.toString().isEmpty()) {
            field.setToolTipText(tooltip.toString());
        }
        // Only ENABLED may be edited and only DISABLED is greyed out, so any other visible state
        // shows text that can be selected but not edited.
        field.setEditable(state == ComponentState2.ENABLED);
        field.setEnabled(state != ComponentState2.DISABLED);
        field.setVisible(state != ComponentState2.HIDDEN);
        return field;
    }

    /** Sizes the given text component and shows or hides it as described (see {@link #createField()}). */
    public void bindTextComponent(javax.swing.text.JTextComponent field) {
        // Unlike createField, this leaves the component's editability and tooltip as they are.
        if (columns > 0 && field instanceof javax.swing.JTextField tf) {
            tf.setColumns(columns);
        }
        field.setEnabled(state != ComponentState2.DISABLED);
        field.setVisible(state != ComponentState2.HIDDEN);
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] value) {
        flags = value;
    }

    /** True for null, and for empty text, paths, collections, maps and arrays. */
    public static boolean isEmpty(Object value) {
        return CollectionUtil.isEmpty(value);
    }

    /** As {@link #isEmpty(Object)}; with {@code trim} text of white space only counts as empty. */
    public static boolean isEmpty(Object value, boolean trim) {
        return CollectionUtil.isEmpty(value, trim);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * Unlike isNullOrEmpty, text of blanks only, such as "  ", counts as empty here.
     */
    public static boolean isEmptyText(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The same test as isEmpty(Object).
     */
    public static boolean isAbsent(Object value) {
        return CollectionUtil.isEmpty(value);
    }

    public static boolean isEqual(Object a, Object b) {
        return CollectionUtil.areEqual(a, b);
    }
}
