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

class ColorLengthChooser {

    private static final float BRIGHTNESS_THRESHOLD = 0.5f;

    private SpinnerNumberModel sizeModel;
    private ColorSelectionModel colorModel;

    private EventListenerList listeners;
    private final ChangeListener changeHandler;
    private boolean firing;
    private ColorLengthChooser parent;

    final ColorDepthDialog owner;

    private static final String[] stringTable;

    // Decodes the packed string table: every char is XORed with the block key and a 7-entry mask
    static {
        String[] table = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0004';
        int position = -1;
        int key = 37;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 55;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '!';
            position = -1;
            key = 118;
            lastBlock = true;
        }
        stringTable = table;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    private void fireChange(ChangeEvent event) {
        if (firing) return;
        try {
            firing = true;
            SwingStyles.fireChangeEvent(listeners, new ChangeEvent(this));
        } finally {
            firing = false;
        }
    }

    ColorLengthChooser(ColorDepthDialog owner1, Debug<LengthUnit2> size,
                       Color color, ColorLengthChooser parent) {
        this.owner = owner1;
        listeners = new EventListenerList();
        changeHandler = this::fireChange;
        colorModel = new DefaultColorSelectionModel(color);
        sizeModel = new SpinnerNumberModel(1.0f, 1.0f, null, 1.0f);
        setSize(size);
        sizeModel.addChangeListener(changeHandler);
        colorModel.addChangeListener(changeHandler);
        setParent(parent);
    }

    public void setSize(Debug<LengthUnit2> size) {
        sizeModel.setValue(size.convertTo(LengthUnit2.MILLIMETER).floatValue());
    }

    private void setParent(ColorLengthChooser parent) {
        if (this.parent != null) this.parent.removeChangeListener(changeHandler);
        this.parent = parent;
        if (this.parent != null) this.parent.addChangeListener(changeHandler);
    }

    public Color getColor() { return colorModel.getSelectedColor(); }

    private Debug<LengthUnit2> getTotalLength() {
        Debug<LengthUnit2> own = getOwnLength();
        if (parent == null) return own;
        return LengthUnit2.MILLIMETER.of(parent.getTotalLength().floatValue() + own.floatValue());
    }

    private Debug<LengthUnit2> getParentLength() {
        if (parent == null) return LengthUnit2.MILLIMETER.of(0);
        return parent.getTotalLength();
    }

    final Debug<LengthUnit2> getOwnLength() {
        float mmSize = sizeModel.getNumber().floatValue();
        return LengthUnit2.MILLIMETER.of(mmSize);
    }

    public void buildPanel(JPanel panel, Runnable coloredAction) {
        JLabel totalLength = new JLabel("");
        JSpinner size = new JSpinner(sizeModel);
        panel.add(size, stringTable[1]);
        panel.add(totalLength);
        JButton colorButton = new JButton(LocalizedString.format(stringTable[4], new Object[0]));
        String[] sharedStrings = SettingsDialog2.getSharedStrings();
        colorButton.addActionListener(event -> chooseColor());
        panel.add(colorButton);
        updateLabels(totalLength, colorButton);
        addChangeListener(event -> updateLabels(totalLength, colorButton));
        JButton editButton = new JButton(LocalizedString.format(stringTable[2], new Object[0]));
        if (coloredAction != null) {
            editButton.addActionListener(event -> coloredAction.run());
            if (sharedStrings == null) {
                editButton.setEnabled(false);
            }
        } else {
            editButton.setEnabled(false);
        }
        panel.add(editButton, stringTable[0]);
    }

    private void chooseColor() {
        Color  choose = JColorChooser.showDialog(ColorDepthDialog.getWindow(owner),
                stringTable[3], getColor());
        if (choose != null) colorModel.setSelectedColor(choose);
    }

    private void updateLabels(JLabel label, JButton colorButton) {
        Color color = getColor();
        colorButton.setBackground(color);
        String[] sharedStrings = SettingsDialog2.getSharedStrings();
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        if (hsb[2] > BRIGHTNESS_THRESHOLD) {// Switch text color at a certain brightness
            colorButton.setForeground(Color.black);
            if (sharedStrings == null) {
                colorButton.setForeground(Color.white);
            }
        } else {
            colorButton.setForeground(Color.white);
        }
        Debug<LengthUnit2> own =
                getOwnLength().convertTo(LengthUnit2.CENTIMETER);
        Debug<LengthUnit2> parent =
                getParentLength().convertTo(LengthUnit2.CENTIMETER);
        float total = own.floatValue() + parent.floatValue();          // Show own, parent and total length in centimeters
        label.setText(CollectionUtil.format(LocalizedString.format(stringTable[5], new Object[0]),
                new Object[]{
                own.format(1),
                parent.format(1),
                total}));
    }

}
