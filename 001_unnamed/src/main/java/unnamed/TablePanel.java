/*
 * Base for property editors that show a TypedValue in a JTable inside a scrolled panel.
 * createComponent builds the panel on demand when none exists yet, taking the table from the
 * subclass's createTable and the layout arguments from a decoded string table. Values reaching
 * apply are passed to the subclass's refresh, while handleSelection commits a table choice through
 * store. currentValue always throws, and a state change re-applies the value from get.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public abstract class TablePanel extends BasePropertyEditor<TypedValue> {
    protected JPanel panel;
    protected JTable table;
    protected JScrollPane scrollPane;

    protected TablePanel(ContextItem context) {
        super(context);
    }

    @Override
    protected ContextItem getContext() {
        // The constructor accepts only a ContextItem, which this cast relies on.
        return (ContextItem) super.context;
    }

    @Override
    protected JComponent createComponent() {
        // When a panel already exists it is returned as is, so the table and scroll pane are not
        // recreated.
        if ((panel==null))
            createPanel();
        return panel;
    }

    /**
     * Called once per panel build, before the layout is installed; the returned table is wrapped
     * in the scroll pane.
     */
    abstract protected JTable createTable();

    /** Shows the value in the table. */
    protected abstract void refresh(TypedValue value);

    @Override
    protected void apply(TypedValue value) {
        // Incoming values go straight to the subclass display.
        refresh(value);
    }

    /** Commits the row picked in the table (the selection event) to the property. */
    public void handleSelection(TypedValue selection) {
        store(selection);
    }

    /** The object whose property the table shows. */
    protected Bindable getSource() {
        return getAccessor();
    }

    /**
     * Order matters: the table must exist before the scroll pane wraps it, and the layout is set
     * before the scroll pane is added with constraint index 1. revalidate then has Swing lay out
     * the new child.
     */
    protected JPanel createPanel() {
        this.panel = new JPanel();
        table = createTable();
        // MigLayout takes layout, column and row constraints, here string indices 0, 2 and 3.
        this.panel.setLayout(new MigLayout(layoutStrings[0], layoutStrings[2], layoutStrings[3]));
        scrollPane = new JScrollPane(table);
        this.panel.add(scrollPane, layoutStrings[1]);
        this.panel.revalidate();
        return panel;
    }

    @Override
    protected void applyState(ValuePair3 state) {
        super.applyState(state);
        // Pushes the value from get back through accept after the state change.
        accept(get());
    }

    @Override
    public TypedValue currentValue() {
        // Always throws, so the value cannot be read back from the table.
        throw new UnsupportedOperationException();
    }

    /**
     * Four slots filled by the static initializer: indices 0, 2 and 3 are MigLayout constraints,
     * and index 1 is the scroll pane's add constraint.
     */
    private static final String[] layoutStrings;

    static {
        // Decodes length-prefixed segments: the length character before each segment gives its
        // size, starting at 8 ('\b'). The default stage uses key 109; after its source runs out,
        // the source and cursor are reset and stage 0 uses key 118 with a first length of 19.
        String[] array = new String[4];
        int writeIndex = 0;
        String text = "";
        int strLength = "".length();
        char chunkSize = '\b';
        int i = -1;
        outer:
        while (true) {
            int blockKey = 109;
            i++;
            String substring = text.substring(i, i + chunkSize);
            int j = -1;
            while (true) {
                int arrayIndex = j;
                int arrayIndexCopy = j;
                char[] data = substring.toCharArray();
                int len = data.length;
                int k = 0;
                int limit = len;
                char[] chars = data;
                int key = blockKey;
                boolean condition = len > 1;
                // The condition flag alternates between an end check and transforming one
                // character, so each character is changed once.
                while (true) {
                    if (condition) {
                        int limitSnapshot = limit;
                        char[] charsSnapshot = chars;
                        int keySnapshot = key;
                        limit = limitSnapshot;
                        if (limitSnapshot <= k) {
                            String decoded = new String(chars).intern();
                            int limitResult = limit;
                            switch (arrayIndex) {
                                case 0:
                                    array[writeIndex++] = decoded;
                                    if ((i += chunkSize) < strLength) {
                                        chunkSize = text.charAt(i);
                                        break;
                                    }
                                    // Assigned only when stage 0 runs out of input, so the field
                                    // is set once.
                                    layoutStrings = array;
                                    break outer;
                                default:
                                    array[writeIndex++] = decoded;
                                    if ((i += chunkSize) < strLength) {
                                        chunkSize = text.charAt(i);
                                        continue outer;
                                    }
                                    text = "";
                                    strLength = "".length();
                                    chunkSize = '\u0013';
                                    i = -1;
                                    break;
                            }
                            blockKey = 118;
                            i++;
                            substring = text.substring(i, i + chunkSize);
                            j = 0;
                            break;
                        }
                        condition = false;
                        continue;
                    }
                    int xorKey = key;
                    char[] target = chars;
                    int targetIndex = k;
                    while (true) {
                        char[] targetSnapshot = target;
                        int indexSnapshot = targetIndex;
                        int xorKeySnapshot = xorKey;
                        char original = target[targetIndex];
                        int mask;
                        switch (k % 7) {
                            case 0:
                                mask = 63;
                                break;
                            case 1:
                                mask = 5;
                                break;
                            case 2:
                                mask = 23;
                                break;
                            case 3:
                                mask = 32;
                                break;
                            case 4:
                                mask = 75;
                                break;
                            case 5:
                                mask = 82;
                                break;
                            default:
                                mask = 109;
                                break;
                        }
                        // Mask by position modulo 7: at k = 2 with key 109 the mask is 23 and 109
                        // ^ 23 = 122, so the character is XORed with 122.
                        targetSnapshot[indexSnapshot] = (char) (original ^ (xorKeySnapshot ^ mask));
                        k++;
                        // Both keys, 109 and 118, are nonzero, so each pass returns to the end
                        // check.
                        if (key != 0) {
                            condition = true;
                            break;
                        }
                        xorKey = key;
                        target = chars;
                        targetIndex = key;
                    }
                }
            }
        }
    }
}
