/*
 * Holds a viewport, a camera range, a scale taken from a DPI value, and the viewport's forward
 * vector.
 */
package unnamed;

import geometry.Vector3Ext;

public class ViewScale {

private final static boolean useFastPath = true;
private final static boolean useShadows = false;

private final static double referenceDpi = 2.5;

public final PerspectiveFrustum viewport;
public final double scale;
public final IntRange camera;
private Vector3Ext center;

public ViewScale(PerspectiveFrustum viewport, double dpi, IntRange camera) {
	this.viewport = viewport;
	// For example, 5.0 DPI gives a scale of 2.0.
	scale = dpi/referenceDpi;
	this.camera = camera;
	center = viewport.getForward();
}

}
