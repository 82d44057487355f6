package unnamed;

import geometry.Matrix4dExt;
import geometry.Vector2dExt;
import geometry.Vector3dExt;

/**
 * The movements the keyboard controls share: the base speed of movement, the pan mode and the turning and panning
 * of the camera towards the mouse.
 */
final class NavigationSupport {

	/** Speed of movement along the keys' directions, in world units per second, before the modifier keys change it. */
	static final double baseSpeed = 1.0;

	/**
	 * volatile, so a mode set on one thread is seen by the others.
	 */
	private static volatile PanMode panMode = PanMode.CONTINUOUS;

	private NavigationSupport() {
	}

	/** How the views pan while a movement button is held. */
	static PanMode getPanMode() {
		return panMode;
	}

	static void setPanMode(PanMode mode) {
		// null falls back to CONTINUOUS, so getPanMode never returns null.
		panMode = mode != null ? mode : PanMode.CONTINUOUS;
	}

	/**
	 * The camera's transform turned by up to angle radians: to the side by the mouse's horizontal offset from the
	 * view's centre and the keys' side direction, up or down by the vertical offset and the keys' up direction. The
	 * camera stays where it is.
	 *
	 * @return the turned transform, or null when there is no camera or nothing turns it
	 */
	static Matrix4dExt computeRotation(Context camera, ViewControl.MouseState mouse, Vector3dExt direction,
			double angle) {
		if (camera == null) {
			return null;
		}
		double yaw = 0.0;
		double pitch = 0.0;
		Vector2dExt offset = mouse != null ? mouse.getNormalizedPosition() : null;
		if (offset != null) {
			// Mouse and key turns add up. Example: offset.x 0.5, direction.x 1 and angle 0.1 give
			// yaw -0.15.
			yaw -= offset.x * angle;
			pitch += offset.y * angle;
		}
		if (direction != null) {
			yaw -= direction.x * angle;
			pitch += direction.y * angle;
		}
		if (yaw == 0.0 && pitch == 0.0) {
			return null;
		}
		Matrix4dExt turn = new Matrix4dExt();
		turn.rotY(yaw);
		Matrix4dExt tilt = new Matrix4dExt();
		tilt.rotX(pitch);
		// Works on a copy of the camera transform. Yaw is multiplied in before pitch, and swapping
		// them changes the result.
		Matrix4dExt result = new Matrix4dExt(camera.getCameraTransform());
		result.mul(turn);
		result.mul(tilt);
		return result;
	}

	/**
	 * The direction to pan the view in, in the view's coordinates (x to the right, y upwards): the mouse's offset
	 * from the view's centre, of unit length unless the mode is manual.
	 *
	 * @return the direction, or null without a camera, with a view that has no size or with the mouse at the centre
	 */
	static Vector2dExt computePanVector(Context camera, ViewControl.MouseState mouse, PanMode mode) {
		if (camera == null || mouse == null) {
			return null;
		}
		Vector2dExt offset = mouse.getNormalizedPosition();
		if (offset == null) {
			return null;
		}
		// Outside MANUAL the offset is scaled to unit length, e.g. (0.3, 0.4) becomes (0.6, 0.8).
		// MANUAL keeps the distance from the centre.
		if (mode != PanMode.MANUAL) {
			double length = offset.length();
			if (length == 0.0) {
				return null;
			}
			offset.scale(1.0 / length);
		}
		return offset;
	}
}
