/*
 * Immutable pairing of two points, an integer sort key and a target ChoiceValue.
 */
package unnamed;

import geometry.Point3;

record SlotRecord(Point3 first, Point3 second, int sortKey, ChoiceValue targetSlot) {
}
