package unnamed;

import javax.swing.JComponent;

/**
 * The histogram of the renderer panel as a setting of its panel: its editor is the label that shows the
 * panel's histogram image, which the panel draws again while it refreshes.
 */
public class HistoSetting extends BooleanSetting {

    private final PrimaryPanel panel;

    public HistoSetting(PrimaryPanel panel, LocalizedString label, PropertyKey key, Bindable parent) {
        super(label, key, parent);
        this.panel = panel;
    }

    /** The label showing the panel's histogram. */
    @Override
    public JComponent getComponent() {
        if (getLabel() != null) {
            // The tooltip is set on every call, so it follows the setting's current label.
            panel.iconLabel.setToolTipText(getLabel().toString());
        }
        // Every call returns the panel's one label. A Swing component has a single parent, so it
        // can sit in only one layout at a time.
        return panel.iconLabel;
    }
}
