package unnamed;

import geometry.Point3fExt;
import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon: its vertices in order, the last joined to the first.
 */
public class VertexLoop {

	private final List<Point3fExt> vertices = new ArrayList<>();

	/**
	 * No check for null or for repeated vertices.
	 */
	public void addVertex(Point3fExt vertex) {
		vertices.add(vertex);
	}

	/** The vertices in order; changes to the list change the loop. */
	public List<Point3fExt> vertices() {
		return vertices;
	}
}
