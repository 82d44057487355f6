/*
 * Holds a named group of colored points with their integer indices and a projector; both lists
 * start empty and are filled by callers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Cluster {
	public String name;
	public Projector grid;
	public List<PositionedColor> points;
	public List<Integer> indices;

	public Cluster() {
		this.points = new ArrayList<PositionedColor>();
		this.indices = new ArrayList<Integer>();
	}

	public Cluster(String name, Projector grid) {
		this();
		this.name = name;
		this.grid = grid;
	}
}
