package unnamed;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The balance action of the histogram panel as a setting: a button that balances the histogram again
 * (its observers hear of it and its image is drawn anew).
 */
public class BalanceSetting extends BooleanSetting {

    private final HistogramPanel panel;

    public BalanceSetting(HistogramPanel panel, LocalizedString label, PropertyKey key, Bindable parent) {
        super(label, key, parent);
        this.panel = panel;
    }

    @Override
    public JComponent getComponent() {
        // A setting without a label shows a blank button.
        JButton button = new JButton(getLabel() == null ? "" : getLabel().toString());
        if (description != null) {
            button.setToolTipText(description.toString());
        }
        // Only full access makes the button clickable; read-only leaves it greyed out.
        button.setEnabled(getAccessLevel() == AccessLevel.ENABLED);
        // Every click asks the panel to balance again; the button never turns balancing off.
        button.addActionListener(e -> panel.setBalanceEnabled(true));
        return button;
    }
}
