/*
 * Plain mutable holder for a rectangle's name, label, edges, size and scale.
 */
package unnamed;

class ViewRect {
	public String	name = "";
	public String	label = "";
	public double	left, top;
	public double	right, bottom;
	public double	width, height;
	public double	scale;
}
