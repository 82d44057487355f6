package unnamed;

import geometry.Vector3dExt;

/**
 * Directions of camera moves (in view space: x right, y up, looking along -z) and the nine
 * components of an orientation (the x, y and z of each axis direction), which are properties of
 * oriented shapes.
 */
public enum Direction implements PropertyKey {
    UP(0, 1, 0),
    DOWN(0, -1, 0),
    LEFT(-1, 0, 0),
    RIGHT(1, 0, 0),
    FRONT(0, 0, -1),
    BACK(0, 0, 1),
    DIR_X_X,
    DIR_X_Y,
    DIR_X_Z,
    DIR_Y_X,
    DIR_Y_Y,
    DIR_Y_Z,
    DIR_Z_X,
    DIR_Z_Y,
    DIR_Z_Z;

    private final double x;
    private final double y;
    private final double z;
    /**
     * True only for the six camera moves; it decides whether getType gives a direction or a
     * number.
     */
    private final boolean move;

    Direction(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.move = true;
    }

    /** An orientation component, which has no direction of its own. */
    Direction() {
        this.x = 0.0;
        this.y = 0.0;
        this.z = 0.0;
        this.move = false;
    }

    /** Camera moves are directions; orientation components are numbers. */
    @Override
    public PropertyType getType() {
        return move ? PropertyType.DIRECTION3 : PropertyType.SCALE;
    }

    /** The unit vector of a move in view space (zero for an orientation component). */
    public Vector3dExt getVector() {
        return new Vector3dExt(x, y, z);
    }

    /**
     * Gives the same vector as getVector, the move's own direction.
     */
    public Vector3dExt forwardVector() {
        return getVector();
    }

    /**
     * Gives the same vector as getVector.
     */
    public Vector3dExt sideVector() {
        return getVector();
    }

    /**
     * Gives the same vector as getVector.
     */
    public Vector3dExt getSideVector() {
        return getVector();
    }

    /** The step of a vertical pan: the vertical part of the move. */
    public Vector3dExt verticalStep() {
        // UP gives (0, 1, 0) and LEFT gives zero, so only UP and DOWN pan vertically.
        return new Vector3dExt(0.0, y, 0.0);
    }

    /** The step of a horizontal pan: the sideways part of the move. */
    public Vector3dExt horizontalStep() {
        // LEFT gives (-1, 0, 0) and FRONT gives zero, so only LEFT and RIGHT pan sideways.
        return new Vector3dExt(x, 0.0, 0.0);
    }
}
