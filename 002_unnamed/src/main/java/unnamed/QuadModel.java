/*
 * Groups a shape, its quad geometry and a transform group as plain fields, all null until
 * assigned.
 */
package unnamed;

import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransformGroup;

class QuadModel
{
	Shape3D shape;
	QuadArray quads;
	TransformGroup transform;

	public QuadModel()
	{
	}
}
