package unnamed;

import geometry.Point3dExt;

/**
 * The item a pick stands for when it hit no geometry: a bare item placed at the world point found.
 */
public class PickFactory extends Item {

    public PickFactory(Point3dExt position) {
        super(position);
        // Only a given position is copied into the coordinates; null leaves them as the super
        // constructor set them.
        if (position != null) {
            setPosition(position.x, position.y, position.z);
        }
    }
}
