package unnamed;

import geometry.Point3dExt;

/** An object placed at one point of its layer (a located item, type 3201), whose point can be asked for. */
public interface PositionedItem {

    /** The point the object is placed at, in its layer's coordinates. */
    Point3dExt getCoordinates();
}
