/*
 * Page Up and Page Down are bound as primary keys to FRONT_AXIS and SIDE_AXIS, and computeAxis
 * scales any nonzero translation to unit length; for example, (3, 0, 4) becomes (0.6, 0, 0.8).
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Vector3Ext;

import java.awt.event.KeyEvent;

public class PerspectiveKeyBinding extends CameraKeyBinding {

    public PerspectiveKeyBinding(AppContext controlObserver, boolean unlimitAxis) {
        super(controlObserver, unlimitAxis);


        bindKey(KeyEvent.VK_PAGE_UP, FRONT_AXIS);
        bindKey(KeyEvent.VK_PAGE_DOWN, SIDE_AXIS);

    }

    @Override
    protected Vector3Ext computeAxis(Matrix4dExt input) {
        Vector3Ext rollAxis = translationOf(input);

        if (rollAxis.lengthSquared() != 0) {
            rollAxis.normalize();
        }

        return rollAxis;
    }

}
