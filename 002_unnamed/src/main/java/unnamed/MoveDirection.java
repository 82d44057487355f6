package unnamed;

/**
 * The directions a view can be moved in, one step at a time, from the navigation buttons.
 */
public enum MoveDirection {
    MOVE_LEFT(-1, 0, 0),
    MOVE_RIGHT(1, 0, 0),
    /**
     * y grows upwards, so MOVE_DOWN steps -1.
     */
    MOVE_UP(0, 1, 0),
    MOVE_DOWN(0, -1, 0),
    /**
     * z points towards the viewer, so forward steps -1 and backward +1.
     */
    MOVE_FORWARD(0, 0, -1),
    MOVE_BACKWARD(0, 0, 1);

    private final int dx;
    private final int dy;
    private final int dz;

    MoveDirection(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** The step in view coordinates: x right, y up, z towards the viewer. */
    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getDz() {
        return dz;
    }

    /** Moves view one step this way. */
    public void move(Listenable view) {
        view.move(this);
    }

    /**
     * Same as move, for a Listenable view.
     */
    public void apply(Listenable view) {
        move(view);
    }

    /** Moves the 3D view one step this way. */
    public void apply(AppContext view) {
        view.move(this);
    }
}
