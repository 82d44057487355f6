package unnamed;

import java.util.Set;

/**
 * The 3D detail view of the report frame: it shows the objects the frame picks and, in manual input mode, isolates
 * the point cloud around the frame's selected item.
 */
class WalkViewImpl extends WalkView {

    final MainFrame2 frame;
    private final InputMode inputMode;

    WalkViewImpl(MainFrame2 frame, AppContext3 context, InputMode inputMode, boolean active, String name) {
        super(context, RefreshMode.AUTOMATIC, active, name);
        this.frame = frame;
        this.inputMode = inputMode;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    @Override
    public void showObjects(Set<? extends Entity2> objects, Geometry2 document, boolean focus) {
        super.showObjects(objects, document, focus);
        // Outside manual mode, or without a frame, this behaves like WalkView.
        if (inputMode != InputMode.MANUAL || frame == null) {
            return;
        }
        // Runs after the objects are shown, then leaves the camera unlocked.
        frame.highlightItem(frame.getSelected());
        Context canvas = getCanvas();
        if (canvas != null) {
            canvas.setCameraLocked(false);
        }
    }
}
