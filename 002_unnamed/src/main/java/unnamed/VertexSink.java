package unnamed;

import geometry.Point3dExt;

/**
 * Receives the new position of a vertex, given by its index.
 */
@FunctionalInterface
public interface VertexSink {

	/**
	 * The index is the vertex's position in the list it was taken from.
	 */
	void accept(int index, Point3dExt point);
}
