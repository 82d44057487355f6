/*
 * Applies keyboard navigation that stays in the horizontal plane, with the y component dropped,
 * unless a page key is held or state flags are present. The page keys are mapped as auxiliary keys
 * to forwardAxis and sideAxis.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.StateFlag;
import geometry.Vector3dExt;

import java.awt.event.KeyEvent;

public class PlanarKeyboardControl extends AbstractKeyboardControl {

	public PlanarKeyboardControl(final Listenable param1, boolean param2) {
		super(param1, param2);
		mapAuxiliaryKey(KeyEvent.VK_PAGE_UP, forwardAxis);
		mapAuxiliaryKey(KeyEvent.VK_PAGE_DOWN, sideAxis);
	}
	
	@Override
	protected Vector3dExt computeDirection(Matrix4dExt viewPlatform) {
		StateFlag[] flags = Listenable.getStateFlags();
		Vector3dExt direction = getKeyDirection(viewPlatform);
		// unless a page key is held, the motion is kept in the horizontal plane
		if (!this.pressedKeys.containsAny(new Integer[]{KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN}) &&
				flags == null) {
			// For example, (0.7, 0.7, 0) becomes (0.7, 0, 0), which normalizes to (1, 0, 0).
			direction.y = 0;
			if (direction.lengthSquared() > 0D) {
				direction.normalize();
			}
			return direction;
		}
		return direction;
	}

}
