/*
 * Boolean binding that keeps no value: both getters return false, applyValue does nothing, and
 * getComponent returns a new empty JLabel per call instead of the base class's cached editor.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class BooleanBinding extends ValueBinding<Boolean> {

    public BooleanBinding(final Property item) {
        super(item);
    }

    @Override
    protected void applyValue(final Boolean value) {

    }

    @Override
    protected Boolean fetchValue() {
        return false;
    }

    @Override
    public Boolean currentValue() {
        return false;
    }

    @Override
    protected JComponent createComponent() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return new JLabel();
    }
}
