package unnamed;

import java.util.EventListener;

/**
 * Hears of what happens to a contour shape (see {@link ModelEvent2}).
 */
public interface ContourListener extends EventListener {

    /**
     * Called with the event of each change to the contour shape.
     */
    void onModelChanged(ModelEvent2 evt);
}
