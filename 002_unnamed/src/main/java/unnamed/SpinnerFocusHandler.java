/*
 * Switches a spinner editor's input routing when focus changes. Gaining focus marks the model
 * focused, attaches the wheel handler to the enclosing window and registers the key filter with
 * the application context if one exists. Losing focus reverses these steps.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

class SpinnerFocusHandler implements FocusListener {
    final SpinnerEditor spinner;

    SpinnerFocusHandler(SpinnerEditor spinner) { this.spinner = spinner; }

    @Override
    public void focusLost(FocusEvent event) {
        SpinnerEditor.getModel(spinner).focused = false;
        // The wheel listener sits on the window rather than the field, so scrolling anywhere in
        // the window reaches the spinner; getWindowAncestor can return null, hence the check.
        Component component = SwingUtilities.getWindowAncestor(event.getComponent());
        if (component != null) {
            component.removeMouseWheelListener(spinner.wheelHandler);
        }
        AppContext2.findInstance().ifPresent(context -> context.removeKeyFilter(spinner.keyFilter));
        // After detaching, the shown value is replaced with whatever the model's value supplier
        // reports.
        SpinnerEditor.getModel(spinner).setValue(SpinnerEditor.getModel(spinner).valueSupplier.get());
    }

    @Override
    public void focusGained(FocusEvent event) {
        SpinnerEditor.getModel(spinner).focused = true;
        Component component = SwingUtilities.getWindowAncestor(event.getComponent());
        if (component != null) {
            component.addMouseWheelListener(spinner.wheelHandler);
        }
        AppContext2.findInstance().ifPresent(context -> context.addKeyFilter(spinner.keyFilter));
    }
}
