/*
 * Vetoes relocation of dockables through the bibliothek docking relocator. While the touch-screen
 * feature flag is on, each drag phase from grabbing through dropped is cancelled, so nothing can
 * be moved. The canceled and searched callbacks do nothing. Separately, grabbing also cancels
 * whenever the grabbed dockable is a ViewDockable2 whose view is locked.
 */
package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.control.relocator.DockRelocatorEvent;
import bibliothek.gui.dock.control.relocator.VetoableDockRelocatorListener;

class TouchDragGuard implements VetoableDockRelocatorListener {
    final AppContext5 controller;

    TouchDragGuard(AppContext5 controller) {
        this.controller = controller;
    }

    public void canceled(DockRelocatorEvent event) {
    }

    public void dragged(DockRelocatorEvent event) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            event.cancel();
        }
    }

    public void dragging(DockRelocatorEvent event) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            event.cancel();
        }
    }

    public void dropped(DockRelocatorEvent event) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            event.cancel();
        }
    }

    public void dropping(DockRelocatorEvent event) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            event.cancel();
        }
    }

    public void grabbed(DockRelocatorEvent event) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            event.cancel();
        }

    }

    public void grabbing(DockRelocatorEvent event) {
        if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
            event.cancel();
        }
        // The lock check runs whether or not the flag is on, so a locked view can never be picked
        // up. When both conditions hold, cancel is simply called twice.
        Dockable dockable = event.getDockable();
        if (event.getDockable() instanceof ViewDockable2 && ((ViewDockable2) dockable).getView().isLocked()) {
            event.cancel();
        }
    }

    public void searched(DockRelocatorEvent event) {
    }
}
