package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;
import geometry.Point3fExt;
import geometry.Transform;

/**
 * Something placed in the scene by a shape transform, that may hold placemarks.
 */
public interface ShapeCarrier {

    /** WGS84 semi-major axis, in metres. */
    double EARTH_RADIUS = 6378137.0;
    /** WGS84 first eccentricity squared. */
    double EARTH_ECCENTRICITY2 = 6.69437999014e-3;

    Transform getShape();

    void setShape(Transform shape);

    boolean setPosition(float x, float y, float z, boolean accumulate);

    Point3fExt getPosition();

    Transform createShape(Matrix4dExt matrix, PropertyMap attributes, boolean flag, boolean b, boolean c);

    Transform convertToShape(Matrix4dExt matrix, PropertyMap attributes, boolean flag, boolean b);

    Placemark getPlacemark(int i);

    Placemark getChildPlacemark(int i);

    int getPlacemarkCount();

    int getChildPlacemarkCount();

    boolean hasPlacemarks();

    boolean hasPlacemark(int i);

    int getPlacemarkIndex();

    void setPlacemark(int i, @NonNull Placemark placemark);

    /** The transform that places this carrier: its shape (null without one). */
    default Transform getTransform() {
        return getShape();
    }

    /** The inverse of {@link #getTransform()}, null without a shape or when it cannot be inverted. */
    default Transform getInverseTransform() {
        Transform shape = getShape();
        if (shape == null) {
            return null;
        }
        // Works on a new Transform made from the shape, so invert() is never called on the shape
        // itself.
        Transform inverse = new Transform(shape);
        try {
            inverse.invert();
        } catch (RuntimeException singular) {
            return null;
        }
        return inverse;
    }

    /**
     * Places the carrier at a geographic position: longitude and latitude in degrees, altitude in metres. With toXYZ
     * the position is turned into earth-centred cartesian coordinates (WGS84) first; else the three values are used
     * as they are.
     */
    default boolean setGeoPosition(double lng, double lat, double alt, boolean toXYZ) {
        if (!toXYZ) {
            return setPosition((float) lng, (float) lat, (float) alt, false);
        }
        double lon = Math.toRadians(lng);
        double phi = Math.toRadians(lat);
        double sinPhi = Math.sin(phi);
        // n is the prime-vertical radius: at the equator n = 6378137, so (0, 0, 0 m) gives
        // (6378137, 0, 0); at a pole z is about 6356752.3.
        double n = EARTH_RADIUS / Math.sqrt(1.0 - EARTH_ECCENTRICITY2 * sinPhi * sinPhi);
        double x = (n + alt) * Math.cos(phi) * Math.cos(lon);
        double y = (n + alt) * Math.cos(phi) * Math.sin(lon);
        double z = (n * (1.0 - EARTH_ECCENTRICITY2) + alt) * sinPhi;
        // The float cast rounds: near 6.4e6 metres floats are 0.5 apart, so earth-centred
        // positions move in half-metre steps.
        return setPosition((float) x, (float) y, (float) z, false);
    }
}
