/*
 * Snapshot of view parameters built from a projection volume and seven values. The constructor
 * builds its own ProjectionCorners from the volume's start point and direction. It copies the end
 * point and end direction with copy() only when they are present. The scalar arguments map by
 * position: initial to scaleX, current to scaleY, previous to angle, depth to count and level to
 * index.
 */
package unnamed;

public class ViewState {
    public ProjectionCorners transform;
    public double scaleX;
    public double scaleY;
    public double angle;
    public int count;
    public boolean enabled;
    public int index;
    public boolean visible;

    public ViewState(ProjectionCorners volume, double initial, double current, double previous,
                     int depth, boolean highlight, int level, boolean orthoActive) {
        this.transform = new ProjectionCorners(volume.startPoint, volume.startDirection);
        if (volume.endPoint != null)
            this.transform.endPoint = volume.endPoint.copy();
        if (volume.endDirection != null)
            this.transform.endDirection = volume.endDirection.copy();
        this.scaleX = initial;
        this.scaleY = current;
        this.angle = previous;
        this.count = depth;
        this.enabled = highlight;
        this.index = level;
        this.visible = orthoActive;
    }

}
