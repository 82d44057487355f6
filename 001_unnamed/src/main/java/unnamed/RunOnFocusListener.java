/*
 * Runs two actions, first then second, each time the component gains focus, after the default
 * focus handling; both actions must be non-null.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class RunOnFocusListener extends FocusAdapter {

    final SettingsDialog2 gate;

    private final Runnable firstAction;
    private final Runnable secondAction;
    
    RunOnFocusListener(final SettingsDialog2 component, final Runnable r1, final Runnable r2) {
        this.gate = component;
        this.firstAction = r1;
        this.secondAction = r2;
    }

    @Override
    public void focusGained( final FocusEvent e ) {
        super.focusGained( e );
        firstAction.run();
        secondAction.run();
    }

}
