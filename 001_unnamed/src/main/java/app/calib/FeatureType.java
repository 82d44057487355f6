/*
 * Picks the feature type for which CalibUtils creates detectors and matchers.
 */
package app.calib;

public enum FeatureType {
    /**
     * Gets SIFT.create() and a FLANN-based matcher; any other type throws there.
     */
    SIFT;
}
