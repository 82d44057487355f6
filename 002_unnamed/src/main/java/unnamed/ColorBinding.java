package unnamed;

import java.awt.Color;

import javax.swing.JComponent;

public class ColorBinding extends ValueBinding<Color> {

    ColorPickerPanel picker;
    private static final String[] strings;

    static {
        final String[] decoded = new String[3];
        decodeStrings(decoded, 0, "", '\u000e', 44);
        strings = decoded;
    }

    /**
     * Decodes the chunks of {@code blob} into {@code target} from {@code index} on. The first chunk has the
     * given length, every further chunk is preceded by a char holding its length. Returns the next free index.
     */
    private static int decodeStrings(final String[] target, int index, final String blob, char length, final int key) {
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = blob.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
                k++;
            } while (k < chars.length);
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= blob.length())
                return index;
            length = blob.charAt(pos);
        }
    }

    private static int mask(final int k) {
        switch (k % 7) {
            case 0:
                return 30;
            case 1:
                return 43;
            case 2:
                return 2;
            case 3:
                return 26;
            case 4:
                return 107;
            case 5:
                return 84;
            default:
                return 114;
        }
    }

    protected ColorBinding(final Property item) {
        super(item);
        if (item.getType() != PropertyType.COLOR)
            throw new IllegalArgumentException(strings[1]);
    }

    @Override
    protected LayoutSpecBase createConverter() {
        return new MigLayoutSpec().setColumnConstraints(strings[2]);
    }

    @Override
    public void applyValue(final Color c) {
        getComponent().setAwtColor(c);
    }

    @Override
    protected Color fetchValue() {
        final var rawValue = readProperty();
        try {
            if (rawValue instanceof Color)
                return (Color) rawValue;
            return null;
        } catch (final IllegalArgumentException e) {
            throw asIllegalArgument(e);
        }
    }

    private static IllegalArgumentException asIllegalArgument(final IllegalArgumentException r) {
        return r;
    }

    @Override
    public ColorPickerPanel getComponent() {
        if (picker == null) {
            final var color = get();
            this.picker = new ColorPickerPanel();
            picker.setAwtColor(color);
            picker.addActionListener(new ActionListenerH(this, this, strings[0], picker));
        }
        try {
            final var pv = getModel().getState(getProperty(), null);
            picker.setEnabled(pv == ComponentState2.ENABLED);
        } catch (final IllegalArgumentException e) {
            throw asIllegalArgument(e);
        }
        picker.setToolTipText(getTooltipText());
        return picker;
    }

    @Override
    protected void updateState(Binding4 newState) {
        super.updateState(newState);
        final var tmp = get();
        accept(tmp);
    }

    @Override
    protected JComponent createComponent() {
        return null; // Unused
    }

    @Override
    public Color currentValue() {
        return picker.getAwtColor();
    }
}
