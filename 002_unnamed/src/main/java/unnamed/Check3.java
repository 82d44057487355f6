package unnamed;

import javax.swing.JComponent;

/**
 * The settings an editor of a property is shown with: the state of its components (enabled, read-only,
 * disabled, hidden), applied to each component the editor makes.
 */
public class Check3 {

    public ComponentState2 state = ComponentState2.ENABLED;

    public Check3() {
    }

    public Check3(ComponentState2 state) {
        this.state = state == null ? ComponentState2.ENABLED : state;
    }

    /** Shows the component in the state: editable only when enabled, not shown when hidden. */
    public void applyTo(JComponent component) {
        if (component == null) {
            return;
        }
        component.setVisible(state != ComponentState2.HIDDEN);
        UiStyles.setEnabledState(component, state);
    }
}
