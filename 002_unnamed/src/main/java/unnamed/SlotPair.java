package unnamed;

import geometry.Point3dExt;

/**
 * Immutable helper pairing two slot points with their index and kind.
 */
record SlotPair(Point3dExt first, Point3dExt second, int index, ChoiceValue kind) {

}
