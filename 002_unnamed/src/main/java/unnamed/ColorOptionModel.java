/*
 * Holds one color option: a selected color and a length, optionally chained to a parent option
 * whose accumulated length adds to its own. Changes to the color, the length or the parent all
 * reach this model's listeners through one forwarder, so a change ripples down a chain of
 * children. addControls builds an editing row in a panel, and that row's label and color button
 * repaint on every change.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

class ColorOptionModel {

    private ColorSelectionModel colorModel;
    private SpinnerNumberModel lengthModel;
    private EventListenerList listeners;
    private ColorOptionModel parent;

    /**
     * A single listener instance is registered on the length model, the color model and the
     * parent, which lets setParent remove exactly what it added.
     */
    private final ChangeListener changeForwarder = this::fireChange;

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    /**
     * This is a re-entrancy guard: while listeners are being notified, further forwarded changes
     * are dropped instead of firing nested events.
     */
    private boolean firing;

    private void fireChange(ChangeEvent e) {
        if (firing) return;
        try {
            firing = true;
            // The event's source is always this model, whatever raised the original change. The
            // finally block resets the guard even if a listener throws.
            UiStyles.fireChangeEvent(listeners, new ChangeEvent(this));
        } finally {
            firing = false;
        }
    }

    ColorOptionModel(ColorPanel owner, Measure<UnitSystem> length, Color color, ColorOptionModel parent) {
        this.owner = owner;

        listeners = new EventListenerList();

        colorModel = new DefaultColorSelectionModel(color);
        // The spinner starts at 1 with a minimum of 1, no maximum and a step of 1. setLength
        // overwrites the value before the forwarder is attached, so construction notifies no one.
        lengthModel = new SpinnerNumberModel(1E0f, 1E0f, null, 1E0f);
        setLength(length);
        lengthModel.addChangeListener(changeForwarder);
        colorModel.addChangeListener(changeForwarder);

        setParent(parent);
    }

    public void setLength(Measure<UnitSystem> length) {
        // The length is stored as a float after conversion to MILLIMETER. SpinnerNumberModel
        // notifies only when the new value differs from the current one.
        lengthModel.setValue(length.convertTo(UnitSystem.MILLIMETER).floatValue());
    }

    private void setParent(ColorOptionModel parent) {
        // The old parent is unsubscribed before the new one is subscribed, so at most one parent
        // forwards changes here. A null parent detaches.
        if (this.parent != null) {
            this.parent.removeChangeListener(changeForwarder);
        }
        this.parent = parent;
        if (this.parent != null) {
            this.parent.addChangeListener(changeForwarder);
        }
    }

    public Color getColor() {
        return colorModel.getSelectedColor();
    }

    /**
     * Adds this option's length to the parent's accumulated length, recursively, using MILLIMETER
     * floats. Example: a grandparent of 10, a parent of 5 and this option's 2 give 17.
     */
    private Measure<UnitSystem> getAccumulatedLength() {
        Measure<UnitSystem> length = getLength();
        if (parent == null) {
            return length;
        }
        return UnitSystem.MILLIMETER.of(parent.getAccumulatedLength().floatValue() + length.floatValue());
    }

    /**
     * Returns zero for a root option; otherwise it is the sum of everything above this one,
     * without its own length.
     */
    private Measure<UnitSystem> getParentLength() {
        if (parent == null) {
            return UnitSystem.MILLIMETER.of(0);
        }
        return parent.getAccumulatedLength();
    }

    final Measure<UnitSystem> getLength() {
        float v = lengthModel.getNumber().floatValue();
        Measure<UnitSystem> l = UnitSystem.MILLIMETER.of(v);

        return l;
    }

    public void addControls(JPanel p, Runnable removalListener) {
        JLabel l = new JLabel("");
        JSpinner dynLengthSpinner = new JSpinner(lengthModel);
        p.add(dynLengthSpinner, stringTable[0]);
        p.add(l);
        JButton colorButton = new JButton(LocalizedMessage.format(stringTable[2], new Object[0]));
        // The theme is read once, when the row is built.
        int changedTheme = DisplaySettingsDialog.getTheme();
        colorButton.addActionListener(e -> chooseColor());
        p.add(colorButton);
        // The row is painted once now, and the listener repaints it on every later change,
        // including length changes forwarded from the parent.
        updateColorDisplay(l, colorButton);
        addChangeListener(e -> updateColorDisplay(l, colorButton));
        JButton removeButton = new JButton(LocalizedMessage.format(stringTable[1], new Object[0]));
        // The remove button is enabled only when a removal callback exists and the theme value is
        // 0.
        if (removalListener != null) {
            removeButton.addActionListener(e -> removalListener.run());
            if (changedTheme != 0) {
                removeButton.setEnabled(false);
            }
        } else {
            removeButton.setEnabled(false);
        }
        p.add(removeButton, stringTable[4]);
    }

    private void chooseColor() {
        Color initial = ColorOptionModel.this.getColor();
        // showDialog returns null on cancel, and then the color is kept. A chosen color fires a
        // change that repaints the row.
        Color c = JColorChooser.showDialog(ColorPanel.getDialogParent(owner), stringTable[5], initial);
        if (c != null) {
            colorModel.setSelectedColor(c);
        }
    }

    /**
     * Applies the effective color for a component to (l,b)
     */
    private void updateColorDisplay(JLabel l, JButton b) {
        int step = DisplaySettingsDialog.isThemeDefault();
        Color c = getColor();
        b.setBackground(c);
        final float THRESHOLD = .5f;
        // Index 2 of the HSB result is brightness, the largest of red, green and blue divided by
        // 255. Example: (100, 200, 50) gives about 0.78, which is above 0.5, so the text is black
        // unless the step value is 0. A brightness of 0.5 or less always gives white.
        float lum = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[2];
        if (lum > THRESHOLD) {
            b.setForeground(Color.black);
            if (step == 0) {
                b.setForeground(Color.white);
            }
        } else {
            b.setForeground(Color.white);
        }

        Measure<UnitSystem> length = getLength();
        Measure<UnitSystem> parentLength = getParentLength();
        final UnitSystem unit = UnitSystem.CENTIMETER;
        length = length.convertTo(unit);
        parentLength = parentLength.convertTo(unit);
        // Both lengths are converted to CENTIMETER before they are added, so the sum is in that
        // unit. For example, 1.5 and 3.0 give 4.5.
        float accumulatedLengthStr = length.floatValue() + parentLength.floatValue();

        l.setText(CollectionUtil.format(LocalizedMessage.format(stringTable[3], new Object[0]), new Object[]{
                length.format(1), parentLength.format(1), accumulatedLengthStr
        }));
    }

    private static final float HALF_THRESHOLD = .5f;

    final ColorPanel owner;
    /**
     * From its use in this class, entries 0 and 4 are layout constraints, 1 and 2 are button
     * texts, 3 is the label pattern and 5 is the chooser title.
     */
    private static final String[] stringTable;

    // Decodes the string table
    static {
        // The table is filled in two passes with different keys. Each character of a chunk is
        // XORed with the key combined with one of seven masks chosen by index modulo 7. The
        // character after a chunk gives the next chunk's length.
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 5;
        int pos = -1;
        int key = 126;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 28;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 4;
            pos = -1;
            key = 25;
            lastPart = true;
        }
        stringTable = decoded;
    }
}
