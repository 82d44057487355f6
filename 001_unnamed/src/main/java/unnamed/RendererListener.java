package unnamed;

/**
 * Listens to the view of a buffered renderer: when the view's field of view or orientation changes, the renderer's
 * transform buffer is out of date; when the view is opened, closed or its item list replaced, its layout is too.
 */
public class RendererListener implements EventHandler2 {

    private final BufferedRenderer renderer;

    public RendererListener(BufferedRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void handleEvent(EventContext eventContext) {
        // A null context or tag is ignored.
        EventType tag = eventContext != null ? eventContext.getTag() : null;
        if (tag == null) {
            return;
        }
        switch (tag) {
            case EVT_TYPE_FOV_CHANGE:
            case EVT_TYPE_ORIENT_CHANGE:
                // Only the transform buffer depends on field of view and orientation; the layout
                // stays valid.
                renderer.markBufferStale();
                break;
            case EVT_TYPE_OPEN:
            case EVT_TYPE_CLOSE:
            case FULL_LIST:
            case ANYTHING:
                // These change what the view holds, so everything is marked stale.
                renderer.markAllStale();
                break;
            default:
                // Other events leave the renderer as it is.
                break;
        }
    }
}
