package unnamed;

import geometry.Point3dExt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of an axis editor: the axis edited, the start point and the current point, with listeners told of
 * each change.
 */
public class EditorOptions {

    /** told when the axis or a point of the editor changes */
    public interface ChangeListener {
        void optionsChanged(EditorOptions options);
    }

    /**
     * Kept so reset can return to the axis given at construction.
     */
    private final AxisIndex defaultAxis;
    private AxisIndex axis;
    private Point3dExt startPoint;
    private Point3dExt currentPoint;
    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being told of a change.
     */
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public EditorOptions(AxisIndex axis) {
        this.defaultAxis = axis;
        this.axis = axis;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    private void fireChanged() {
        for (ChangeListener listener : listeners) {
            listener.optionsChanged(this);
        }
    }

    public AxisIndex getAxis() {
        return axis;
    }

    public void setAxis(AxisIndex axis) {
        // Listeners are told even when the axis is unchanged.
        this.axis = axis;
        fireChanged();
    }

    public Point3dExt getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point3dExt point) {
        // Stored as a copy, so later changes to the caller's point don't move the editor's. The
        // getter hands out the stored copy itself.
        this.startPoint = point == null ? null : new Point3dExt(point);
        fireChanged();
    }

    public Point3dExt getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(Point3dExt point) {
        this.currentPoint = point == null ? null : new Point3dExt(point);
        fireChanged();
    }

    /** the axis was changed elsewhere */
    public void notifyChange(AxisIndex changed) {
        setAxis(changed);
    }

    /** the start point was changed elsewhere */
    public void notifyChange(Point3dExt changed) {
        setStartPoint(changed);
    }

    /** back to the first axis, without points */
    public void reset() {
        // Fields are set directly so listeners are told once, not once per field.
        axis = defaultAxis;
        startPoint = null;
        currentPoint = null;
        fireChanged();
    }
}
