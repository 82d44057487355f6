/*
 * Forwards visibility checks and painting to the item currently selected in SelectionManager when
 * that item is itself a Painter; with any other selection, or none, nothing is drawn and
 * visibility is false.
 */
package unnamed;

import java.awt.Graphics2D;

class PaintDelegate implements Painter {
    final AppContext3 context;

    PaintDelegate(AppContext3 controller2) {
        context = controller2;
    }

    @Override
    public boolean isVisibleFor(AppContext appContext_) {
        Entity2 selectedItem = SelectionManager.getCurrentSelectedItem();
        if (selectedItem instanceof Painter) {
            Painter p3d = (Painter) selectedItem;
            return p3d.isVisibleFor(appContext_);
        } else {
            return false;
        }
    }

    @Override
    public boolean paintTo(Graphics2D g2d, ViewType viewType, AppContext appContext_) {
        //paint selected item:
        Entity2 selectedItem = SelectionManager.getCurrentSelectedItem();
        if (selectedItem instanceof Painter) {
            final Painter p3d = (Painter) selectedItem;
            p3d.paintTo(g2d, viewType, appContext_);
        }

        // The selected item's own paintTo result is discarded, so callers always receive false.
        return false;    //always false
    }
}
