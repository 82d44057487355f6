/*
 * Immutable pairing of a Point3dExt with a double weight.
 */
package unnamed;

import geometry.Point3dExt;

record WeightedVector(Point3dExt point, double weight) {

}
