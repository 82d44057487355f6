/*
 * Page Up and Page Down are bound as secondary keys to FRONT_AXIS and SIDE_AXIS. computeAxis
 * flattens the translation to the horizontal plane unless a page key is held or the view index is
 * 0.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Vector3Ext;

import java.awt.event.KeyEvent;

public class OrthoKeyBinding extends CameraKeyBinding {

    public OrthoKeyBinding(AppContext controlObserver, boolean unlimitAxis) {
        super(controlObserver, unlimitAxis);

        bindSecondaryKey(KeyEvent.VK_PAGE_UP, FRONT_AXIS);
        bindSecondaryKey(KeyEvent.VK_PAGE_DOWN, SIDE_AXIS);

    }

    @Override
    protected Vector3Ext computeAxis(Matrix4dExt input) {
        int viewIndex = AppContext.getViewIndex();

        Vector3Ext rollAxis = translationOf(input);

        // without page keys the axis is kept in the horizontal plane
        if (!pressedKeys.containsAny(new Integer[] { KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN }) && viewIndex != 0) {
            rollAxis.y = 0;

            // Skips normalising a zero vector; for example, (0, 2, 0) flattens to zero, while (3,
            // 5, 4) becomes (0.6, 0, 0.8).
            if (rollAxis.lengthSquared() > 0) {
                rollAxis.normalize();
            }

            return rollAxis;
        }

        return rollAxis;
    }
}
