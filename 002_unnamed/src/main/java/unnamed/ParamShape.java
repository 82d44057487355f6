package unnamed;

import geometry.Point3dExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape of a scene file given by its extent in its own plane: the rectangle from (minX, minY) to (maxX, maxY),
 * placed by the shape's transform. It builds a plate that runs along x across the rectangle, as wide as it is in y.
 */
public class ParamShape extends Face {

    public double minX;
    public double minY;
    public double maxX;
    public double maxY;

    public ParamShape() {
        super(null, null);
    }

    /** Builds the plate of the rectangle; null for a rectangle without area. */
    @Override
    protected Item5 build(boolean createModel, AppContext2 context, Material3 material, boolean dispose, boolean flag) {
        // Written as !(a > b) so NaN bounds count as no area too and give null.
        if (!(maxX > minX) || !(maxY > minY)) {
            return null;
        }
        // The plate runs along the rectangle's middle line in y; e.g. y from 2 to 6 gives a line
        // at y 4 and width 4.
        final double midY = 0.5 * (minY + maxY);
        final Point3dExt start = new Point3dExt(minX, midY, 0.0);
        final Point3dExt end = new Point3dExt(maxX, midY, 0.0);
        transform.transform(start);
        transform.transform(end);
        final List<Point3dExt> outline = new ArrayList<>(2);
        outline.add(start);
        outline.add(end);
        final Plate plate = new Plate(context, material);
        plate.setOutline(outline, maxY - minY);
        // Without dispose the plate is returned unbuilt.
        if (dispose) {
            plate.build();
        }
        return plate;
    }
}
