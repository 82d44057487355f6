package unnamed;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The balance action of the histogram tool as a property entry: a button that balances the histogram again (its
 * observers hear of it and its image is drawn anew).
 */
public class ActionBinding extends AxisBinding {

    private final HistogramTool tool;

    public ActionBinding(HistogramTool tool, LocalizedMessage label, PropertyKey key, Context3 store) {
        super(label, key, store);
        this.tool = tool;
    }

    @Override
    public JComponent getComponent() {
        // A null label gives a button without text.
        JButton button = new JButton(getLabel() == null ? "" : getLabel().toString());
        // The state is read once, when the button is made; a later change of state does not reach
        // this button.
        button.setEnabled(getState() == ComponentState2.ENABLED);
        // Every call makes a new button with its own listener.
        button.addActionListener(e -> tool.setBalance(true));
        return button;
    }
}
