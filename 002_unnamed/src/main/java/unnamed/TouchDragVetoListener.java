/*
 * Vetoes drag-and-drop of dockables in the docking framework. While the TOUCH_SCREEN feature flag
 * is enabled, every relocation phase from grabbing to dropped is cancelled, and only canceled and
 * searched are left untouched. Grabbing is also cancelled for a Project dockable whose model
 * reports isLocked(), whatever the flag says.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.control.relocator.DockRelocatorEvent;
import bibliothek.gui.dock.control.relocator.VetoableDockRelocatorListener;

class TouchDragVetoListener implements VetoableDockRelocatorListener {

    final AppContext5 owner;

    TouchDragVetoListener(AppContext5 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void canceled(final DockRelocatorEvent dockRelocatorEvent) {
    }

    @Override
    public void dragged(final DockRelocatorEvent dockRelocatorEvent) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            // Each phase checks the flag itself, so turning the flag on in the middle of a drag
            // still stops the move at the next event.
            dockRelocatorEvent.cancel();
        }
    }

    @Override
    public void dragging(final DockRelocatorEvent dockRelocatorEvent) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            dockRelocatorEvent.cancel();
        }
    }

    @Override
    public void dropped(final DockRelocatorEvent dockRelocatorEvent) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            dockRelocatorEvent.cancel();
        }
    }

    @Override
    public void dropping(final DockRelocatorEvent dockRelocatorEvent) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            dockRelocatorEvent.cancel();
        }
    }

    @Override
    public void grabbed(final DockRelocatorEvent dockRelocatorEvent) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            dockRelocatorEvent.cancel();
        }
    }

    @Override
    public void grabbing(final DockRelocatorEvent dockRelocatorEvent) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            dockRelocatorEvent.cancel();
        }

        // No return follows the touch-screen cancel, so the lock check still runs and cancel() may
        // be called twice on the same event.
        final Dockable dockable = dockRelocatorEvent.getDockable();
        // Only Project dockables are checked for a lock; any other dockable is grabbed unless the
        // flag vetoes it.
        if (dockRelocatorEvent.getDockable() instanceof Project) {
            if (((Project) dockable).getModel().isLocked()) {
                dockRelocatorEvent.cancel();
            }
        }
    }

    @Override
    public void searched(final DockRelocatorEvent dockRelocatorEvent) {
    }

}
