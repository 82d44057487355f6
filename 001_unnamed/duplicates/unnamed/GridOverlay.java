/*
 * Paints 2D markers for a RouteMapLayer. While RouteMapLayer.recording is off, it marks each item
 * shape in green and red, and when the layer has items it also marks each recorded point in red.
 * If recording is off and Action2 returns a null scope, drawing ends after the item pass, so
 * recorded points are painted only when a scope exists or recording is on. The Java3D group hooks
 * do no work of their own.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import org.jogamp.java3d.BranchGroup;

class GridOverlay extends Overlay2 {

    final RouteMapLayer grid;

    public GridOverlay(RouteMapLayer linkedArc, String s) {
        super();
        this.grid = linkedArc;
        setName(s);
    }

    @Override
    public boolean draw(Graphics2D g2d, ViewType viewType, AppContext context) {

        Diagnostics[] scopes = Action2.getScope();

        if (!RouteMapLayer.recording) {

            if (scopes == null) {
                for (int i = 0; i < grid.size3(); i++) {
                    GeometryUtil.drawMarker(grid.getItem(i).getShape(), 6, context.getWindow(), g2d, Color.GREEN,
                            Color.RED, true, true, Palette.NORMAL_COMPOSITE);
                }
                return false;
            }

            // with a scope the items are drawn after the bounds check
            int i = 0;
            while (i < grid.size3()) {
                GeometryUtil.drawMarker(grid.getItem(i).getShape(), 6, context.getWindow(), g2d, Color.GREEN,
                        Color.RED, true, true, Palette.NORMAL_COMPOSITE);
                i++;
            }
        }

        if(grid.size3() > 0) {
            // Iterates over a copy of recordedPoints, so changes to the layer's list during
            // painting do not disturb this loop. Each element is cast to PositionedColor.
            Iterator<?> iterator = new ArrayList<>(grid.recordedPoints).iterator();
            if (scopes != null) {
                GeometryUtil.drawMarker(((PositionedColor) iterator.next()).getPosition(), 6, context.getWindow(), g2d, Color.RED,
                        Color.RED, true, true, null);
            }
            while (iterator.hasNext()) {
                GeometryUtil.drawMarker(((PositionedColor) iterator.next()).getPosition(), 6, context.getWindow(), g2d, Color.RED,
                        Color.RED, true, true, null);
            }
        }

        return false;
    }

    @Override
    public boolean isVisible(AppContext context) {
        return context.getViewType() != ViewType.TOP_VIEW;
    }

    @Override
    protected void updateGroup(BranchGroup group) {

    }

    @Override
    protected void reset() {

    }

    @Override
    protected BranchGroup createGroup() {
        return super.createGroup();
    }
}
