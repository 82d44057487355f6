/*
 * Mirrors a dock toggle action into its ViewDockable: on any selection change the view's toggled
 * state is set from the owner's toggleAction, then the owner updates its toggle text.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.SelectableDockAction;
import bibliothek.gui.dock.event.SelectableDockActionListener;

import java.util.Set;

class SelectionListener implements SelectableDockActionListener {
        final ViewDockable owner;

        SelectionListener(ViewDockable owner) {
            this.owner = owner;
        }

        @Override
        public void selectedChanged(SelectableDockAction action, Set<Dockable> dockables) {
            owner.view.setToggled(owner.toggleAction.isSelected());
            owner.updateToggleText();
        }
    }
