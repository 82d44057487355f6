package unnamed;

import java.awt.event.FocusListener;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

public class TextEditor extends ComponentBinder<String> {
    TextAccessor input;
    boolean fieldsEnabled;
    private FocusListener focusHandler = new FocusHandler(this);
    KeyFilter changeListener = new KeyFilter2(this);

    public TextEditor(ValueItem item) {
        super(item);
    }

    @Override
    protected void applyState(ValuePair3 state) {
        super.applyState(state);
        accept(get());
    }

    @Override
    public void setValue(String value) {
        input.accept(value);
    }

    @Override
    Object convertValue(String value) {

        switch (getSettings()) {
            case STRING_MULTILINE:
            case STRING:
            case STRING_LOG:
                return value;
            case FOLDER_PATH:
            case PATH:
                return new Browser(value, Path.class).resolve();
            case HYPERPATH:
                return new Browser(value, URI.class, true);
        }
        Log.Logs.warn(new StringBuilder(messages[1]).append(getSettings()).toString());
        return value;
    }

    @Override
    protected String readValue() {
        Object value = readStored();
        if (value instanceof String)
            return (String) value;
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    @Override
    protected JComponent createComponent() {
        // runtime flag that selects between the branch layouts below
        int flag = EditorFlags.flag();
        JTextComponent comp;
        switch (getSettings()) {
            case HYPERPATH:
            case PATH:
            case FOLDER_PATH:
                PathChooserField pathChooser = new PathChooserField(PathConverter.toBrowser(readStored()), getValueText(), getSettings() == PropertyType.FOLDER_PATH);
                access:
                {
                    if (getContext().getAccess() == AccessLevel.READ_ONLY) {
                        pathChooser.setEditable(false);
                        if (flag != 0) {
                            break access;
                        }
                    }
                    if (getContext().getAccess() != AccessLevel.ENABLED) {
                        pathChooser.setEnabled(false);
                    }
                }
                pathChooser.addChangeListener(this::onChange);
                pathChooser.addFocusListener(focusHandler);
                attachListener(pathChooser.pathField);

                input = pathChooser;

                pathChooser.setValue(getContext().getValue());
                return pathChooser;

            case STRING:
            case STRING_MULTILINE:
            case STRING_LOG:
                ClipboardGuard accessor = null;
                PropertySpec context = getContext();
                textSource:
                {
                    if (context instanceof ValueItem) {
                        comp = ((ValueItem) context).guard.createTextComponent();
                        if (flag != 0) {
                            break textSource;
                        }
                    }
                    Log.Logs.error(new StringBuilder().append(context.getName()).append(messages[2]).toString());
                    comp = new JTextField(messages[0]);
                }
                borders:
                {
                    if (getState() == AccessLevel.ENABLED) {
                        comp.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        if (flag != 0) {
                            break borders;
                        }
                    }
                    if (getSettings() != PropertyType.STRING) {
                        comp.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                        if (flag == 0) {
                            comp.setBorder(BorderFactory.createLineBorder(comp.getDisabledTextColor()));
                        }
                    } else {
                        comp.setBorder(BorderFactory.createLineBorder(comp.getDisabledTextColor()));
                    }
                    comp.setEditable(false);
                    comp.setEnabled(true);
                }
                comp.addFocusListener(focusHandler);
                attachListener(comp);
                SwingStyles.addTextListenerWithOptions(comp, this::onChange, true);
                input = new TextFieldBinding(this, comp);
                if (context instanceof ValueItem) {
                    accessor = ((ValueItem) context).guard;
                }
                if (accessor != null) {
                    accessor.attach(comp);
                }
                if (comp.isEditable() && getState() != AccessLevel.ENABLED) {
                    comp.setEditable(false);
                }

                comp.setToolTipText(getValueText());
                if (getSettings() == PropertyType.STRING_MULTILINE || getSettings() == PropertyType.STRING_LOG) {
                    JScrollPane scroll = new JScrollPane(comp);
                    scroll.setBorder(null);
                    return scroll;
                } else
                    return comp;


        }
        JLabel label = new JLabel(new StringBuilder(messages[3]).append(getSettings()).toString());
        return label;
    }

    private void onChange(ChangeEvent changeEvent) {
        applyCurrent();
    }

    @Override
    public String currentValue() {
        return input.get();
    }

    private static final String[] messages;

    static {
        String[] buffer = new String[4];
        int assignPos = 0;
        String rawSource = "";
        int entrySize = "".length();
        char delimiter = '\u0007';
        int cursor = -1;
        outer:
        while (true) {
            int keyValue = 29;
            cursor++;
            String transformed = rawSource.substring(cursor, cursor + delimiter);
            int switchIndex = -1;
            while (true) {
                int stage = switchIndex;
                int stageCopy = switchIndex;
                char[] valuesArray = transformed.toCharArray();
                int segmentLength = valuesArray.length;
                int characterIndex = 0;
                int remaining = segmentLength;
                char[] segmentValues = valuesArray;
                int charKey = keyValue;
                boolean compareResult = segmentLength > 1;
                while (true) {
                    if (compareResult) {
                        int remainingSnapshot = remaining;
                        char[] valuesSnapshot = segmentValues;
                        int keySnapshot = charKey;
                        remaining = remainingSnapshot;
                        if (remainingSnapshot <= characterIndex) {
                            String candidate = new String(segmentValues).intern();
                            int remainingResult = remaining;
                            switch (stage) {
                                case 0:
                                    buffer[assignPos++] = candidate;
                                    if ((cursor += delimiter) < entrySize) {
                                        delimiter = rawSource.charAt(cursor);
                                        break;
                                    }
                                    messages = buffer;
                                    break outer;
                                default:
                                    buffer[assignPos++] = candidate;
                                    if ((cursor += delimiter) < entrySize) {
                                        delimiter = rawSource.charAt(cursor);
                                        continue outer;
                                    }
                                    rawSource = "";
                                    entrySize = "".length();
                                    delimiter = '\u001c';
                                    cursor = -1;
                                    break;
                            }
                            keyValue = 85;
                            cursor++;
                            transformed = rawSource.substring(cursor, cursor + delimiter);
                            switchIndex = 0;
                            break;
                        }
                        compareResult = false;
                        continue;
                    }
                    int maskKey = charKey;
                    char[] target = segmentValues;
                    int targetIndex = characterIndex;
                    while (true) {
                        char[] targetSnapshot = target;
                        int indexSnapshot = targetIndex;
                        int maskKeySnapshot = maskKey;
                        char targetCharacter = target[targetIndex];
                        int mask;
                        switch (characterIndex % 7) {
                            case 0:
                                mask = 108;
                                break;
                            case 1:
                                mask = 11;
                                break;
                            case 2:
                                mask = 7;
                                break;
                            case 3:
                                mask = 75;
                                break;
                            case 4:
                                mask = 32;
                                break;
                            case 5:
                                mask = 50;
                                break;
                            default:
                                mask = 124;
                                break;
                        }
                        targetSnapshot[indexSnapshot] = (char) (targetCharacter ^ (maskKeySnapshot ^ mask));
                        characterIndex++;
                        if (charKey != 0) {
                            compareResult = true;
                            break;
                        }
                        maskKey = charKey;
                        target = segmentValues;
                        targetIndex = charKey;
                    }
                }
            }
        }
    }
}
