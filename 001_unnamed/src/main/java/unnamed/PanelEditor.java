/*
 * Edits a direction-typed setting by embedding a caller supplied JPanel in a VectorToolPanel.
 * Construction rejects settings outside the allowed types. createComponent then builds the tool
 * panel from the current value, type and state, lays it out, sets the overlay as listener and the
 * axis derived from the property key, and sends its changes to applyValue. The static initializer
 * builds both the string table and the allowed type list.
 */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Property editor that hosts a {@link VectorToolPanel} around a caller supplied
 * panel. Only direction property types are accepted.
 */
public class PanelEditor extends ClipboardPropertyEditor {

    /**
     * Caller supplied content, embedded in a new tool panel at each createComponent call.
     */
    protected JPanel panel = null;
    /**
     * Stays null unless the three-argument constructor is used; whatever it holds is handed to the
     * tool panel as its listener.
     */
    protected ColorLineOverlay dataSource;

    /** Types accepted by the panel based editor. */
    private static final List<PropertyType> allowedTypes;

    /**
     * Creates an editor for the supplied {@link BooleanSetting} using an
     * already constructed panel as the UI component.
     */
    protected PanelEditor(BooleanSetting setting, JPanel panel) {
        super(setting);
        // Only DIRECTION3 and DIRECTION3_INVARIANT pass; any other type throws with the first
        // decoded message before the panel is stored.
        if (!allowedTypes.contains(setting.getType())) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.panel = panel;
    }

    /** Convenience constructor that also stores the data source overlay. */
    public PanelEditor(BooleanSetting setting, ColorLineOverlay overlay, JPanel panel) {
        // The type check in the delegated constructor runs first, so the overlay is stored only
        // for an accepted setting.
        this(setting, panel);
        this.dataSource = overlay;
    }

    /**
     * Called when the editor component is created. The stored panel is wrapped
     * inside a {@link VectorToolPanel}.
     */
    @Override
    protected JComponent createComponent() {

        VectorToolPanel toolPanel = new VectorToolPanel(getValue(), true, true, context.getType(), getState(), panel);
        // Layout arguments come from the string table in index order 3, 2, 1.
        toolPanel.setLayout(new MigLayoutConfig(strings[3], strings[2], strings[1]).createLayout());
        toolPanel.setListener(dataSource);
        toolPanel.setTarget(getTargetAxis());
        toolPanel.setPoint(get());
        // Changes made in the tool panel are handed to applyValue.
        toolPanel.addListener(this::applyValue);
        editorPanel = toolPanel;
        return editorPanel;
    }

    /** The axis the edited direction stands for: U for an x axis key, V for a y axis key, W otherwise. */
    private Axis getTargetAxis() {
        // Plain identity checks: a CoordSystem.CS_AXISY key fails the first test and matches the
        // second, giving V; any other key, including null, gives W.
        PropertyKey key = getPropertyId();
        if (key == Alignment.AXISX || key == CoordSystem.CS_AXISX) {
            return Axis.U;
        }
        if (key == Alignment.AXISY || key == CoordSystem.CS_AXISY) {
            return Axis.V;
        }
        return Axis.W;
    }

    private static final String[] strings;

    static {
        // Fills the string table from length-prefixed segments: each delimiter character gives the
        // length of the following segment, and the character after that segment gives the next
        // length. The default stage uses key 38; when its source runs out, the source, cursor and
        // delimiter are reset and stage 0 continues with key 106, whose end publishes both the
        // strings and allowedTypes.
        String[] source = new String[4];
        int writeIndex = 0;
        String text = "";
        int length = "".length();
        char delimiter = 64;
        int cursor = -1;
        outer:
        while (true) {
            int key = 38;
            cursor++;
            String chunk = text.substring(cursor, cursor + delimiter);
            int decode = -1;
            while (true) {
                int stage = decode;
                int current = decode;
                char[] chars = chunk.toCharArray();
                int limit2 = chars.length;
                int offset = 0;
                int innerLimit = limit2;
                char[] working = chars;
                int rotation = key;
                // The loop flag alternates between the end-of-segment check and transforming one
                // character, so each character is changed once before the segment becomes a
                // string.
                boolean loop = limit2 > 1;
                while (true) {
                    if (loop) {
                        int limitSnapshot = innerLimit;
                        char[] snapshot = working;
                        int rotationSnapshot = rotation;
                        innerLimit = limitSnapshot;
                        if (limitSnapshot <= offset) {
                            // intern makes equal decoded strings share one instance.
                            String decoded = new String(working).intern();
                            int limitResult = innerLimit;
                            switch (stage) {
                                case 0:
                                    source[writeIndex++] = decoded;
                                    if ((cursor += delimiter) < length) {
                                        delimiter = text.charAt(cursor);
                                        break;
                                    }
                                    strings = source;
                                    // Built in the same block as strings, so it is ready before
                                    // any constructor's type check.
                                    allowedTypes = CollectionUtil.listOf(new PropertyType[]{PropertyType.DIRECTION3, PropertyType.DIRECTION3_INVARIANT});
                                    break outer;
                                default:
                                    source[writeIndex++] = decoded;
                                    if ((cursor += delimiter) < length) {
                                        delimiter = text.charAt(cursor);
                                        continue outer;
                                    }
                                    text = "";
                                    length = "".length();
                                    delimiter = 'D';
                                    cursor = -1;
                                    break;
                            }
                            key = 106;
                            cursor++;
                            chunk = text.substring(cursor, cursor + delimiter);
                            decode = 0;
                            break;
                        }
                        loop = false;
                        continue;
                    }
                    int secondaryRotation = rotation;
                    char[] bufferRef = working;
                    int bufferIndex = offset;
                    while (true) {
                        char[] snapshotBuffer = bufferRef;
                        int snapshotIndex = bufferIndex;
                        int snapshotRotation = secondaryRotation;
                        char original = bufferRef[bufferIndex];
                        int mask;
                        switch (offset % 7) {
                            case 0:
                                mask = 64;
                                break;
                            case 1:
                                mask = 83;
                                break;
                            case 2:
                                mask = 106;
                                break;
                            case 3:
                                mask = 88;
                                break;
                            case 4:
                                mask = 15;
                                break;
                            case 5:
                                mask = 106;
                                break;
                            default:
                                mask = 103;
                                break;
                        }
                        // Each character is XORed with the key and a mask chosen by position
                        // modulo 7; at offset 3 with key 38 the mask is 88 and 38 ^ 88 = 126, so
                        // the character is XORed with 126.
                        snapshotBuffer[snapshotIndex] = (char) (original ^ (snapshotRotation ^ mask));
                        offset++;
                        // Both keys used, 38 and 106, are nonzero, so control always returns to
                        // the end check after one character.
                        if (rotation != 0) {
                            loop = true;
                            break;
                        }
                        secondaryRotation = rotation;
                        bufferRef = working;
                        bufferIndex = rotation;
                    }
                }
            }
        }
    }
}
