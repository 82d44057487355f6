/*
 * Pairs a vector target with an active flag, both fixed once constructed.
 */
package unnamed;

import geometry.Vector3dExt;

public class ElementBinding {
	final Vector3dExt target;
	final boolean active;
	ElementBinding(Vector3dExt target, boolean active) {
		this.target = target;
		this.active = active;
	}
}
