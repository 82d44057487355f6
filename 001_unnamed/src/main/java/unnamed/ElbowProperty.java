package unnamed;

/**
 * Properties of an elbow (bent pipe): radii, bend angle, and the centre and normal of its two end faces.
 */
public enum ElbowProperty implements PropertyKey {
    /**
     * The type of each constant tells what kind of value is stored: radii are lengths, the bend is
     * an angle.
     */
    RADIUS_OUTER(PropertyType.LENGTH),
    RADIUS_INNER(PropertyType.LENGTH),
    RADIUS_AVE(PropertyType.LENGTH),
    RADIUS_TUBE(PropertyType.LENGTH),
    ANGLE(PropertyType.ANGLE),
    /**
     * The FACE1 and FACE2 constants pair up: the centre and normal of one end face.
     */
    CENTER_FACE1(PropertyType.POSITION3),
    CENTER_FACE2(PropertyType.POSITION3),
    NORMAL_FACE1(PropertyType.DIRECTION3),
    NORMAL_FACE2(PropertyType.DIRECTION3);

    private final PropertyType type;

    ElbowProperty(PropertyType type) {
        this.type = type;
    }

    @Override
    public PropertyType getType() {
        return type;
    }
}
