/*
 * Keeps the target frame above other windows exactly when the window's always-on-top toggle is
 * selected; the toggle's state is read each time the action fires and is never stored.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AlwaysOnTopAction2 extends AbstractAction {

    final MainFrame window;
    private final MainFrame target ;

    AlwaysOnTopAction2(MainFrame window, String name, MainFrame target) {
        super(name);
        this.window = window;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.target.setAlwaysOnTop(this.window.alwaysOnTopToggle.isSelected());
    }

}
