package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts an action from its toolbar button: on the given target, or on the action's current target when none is
 * given.
 */
class ToolbarListener implements ActionListener {

    private final Action2 action;
    private final Item2 target;

    ToolbarListener(Action2 action, Item2 target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The fallback is read at click time, so with no target given, the action's target of that
        // moment is used.
        SelectionManager.getInstance().startCommand(action, target != null ? target : action.getCurrentTarget());
    }
}
