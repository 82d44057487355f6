/*
 * Applies keyboard navigation with a normalized key direction, so combined keys move as fast as
 * one key; Page Up and Page Down move along forwardAxis and sideAxis.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Vector3dExt;

import java.awt.event.KeyEvent;

public class NormalizedKeyboardControl extends AbstractKeyboardControl {

	public NormalizedKeyboardControl(Listenable param1, boolean param2) {
		super(param1, param2);
		mapKey(KeyEvent.VK_PAGE_UP, forwardAxis); //up
		mapKey(KeyEvent.VK_PAGE_DOWN, sideAxis); //down
	}

	@Override
	protected Vector3dExt computeDirection(Matrix4dExt viewPlatform) {
		Vector3dExt direction = getKeyDirection(viewPlatform);
		// The check skips normalizing a zero-length vector, which would have no direction.
		if(direction.lengthSquared() != 0)
			direction.normalize();
		return direction;
	}

}
