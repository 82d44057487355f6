/*
 * Edits a colour property through a button whose background shows the colour. A click opens a
 * colour chooser starting at the held colour, and a confirmed choice is applied to the button and
 * then passed on through applyCurrent. The color field holds the latest applied colour, which
 * currentValue reports.
 */
package unnamed;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * The editor of a colour property: a button filled with the colour; a click opens a colour chooser and stores the
 * chosen colour.
 */
class ColorBinder extends BasePropertyEditor<Color> {

    private JButton button;

    private Color color;

    ColorBinder(PropertySpec spec) {
        super(spec);
    }

    @Override
    protected JComponent createComponent() {
        button = new JButton(" ");
        button.setToolTipText(getValueText());
        button.addActionListener(e -> {
            Color chosen = JColorChooser.showDialog(button, getValue().toString(), color);
            // The chooser returns null when cancelled, so the colour stays unchanged.
            if (chosen != null) {
                apply(chosen);
                applyCurrent();
            }
        });
        attachListener(button);
        return button;
    }

    @Override
    protected void apply(Color value) {
        color = value;
        getComponent();
        button.setBackground(value);
    }

    @Override
    protected Color readValue() {
        Object stored = readStored();
        // A stored value that isn't a Color, or none at all, reads as null.
        return stored instanceof Color ? (Color) stored : null;
    }

    @Override
    public Color currentValue() {
        return color;
    }
}
