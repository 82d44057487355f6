package unnamed;

/**
 * A renderer's place in the list of renderers that paint over the views of the current application: registering
 * adds the renderer there, releasing takes it out again.
 */
public final class RendererHandle {

    private AppContext3 owner;
    private Renderer renderer;

    private RendererHandle() {
    }

    public static RendererHandle create() {
        return new RendererHandle();
    }

    /** Adds the renderer to the current application's renderers, in place of the one registered before. */
    public void register(Renderer renderer) {
        // Releasing first means a handle holds at most one renderer. When the current application
        // is not an AppContext3, the handle ends up with nothing registered.
        release();
        if (AppContext2.current() instanceof AppContext3 app) {
            app.registerRenderer(renderer);
            this.owner = app;
            this.renderer = renderer;
        }
    }

    /** Takes the registered renderer out of its application's renderers, if one is registered. */
    public void release() {
        if (owner != null) {
            // Unregisters from the application it was registered with, even if another application
            // is current by now.
            owner.unregisterRenderer(renderer);
            owner = null;
            renderer = null;
        }
    }

    public boolean isRegistered() {
        return owner != null;
    }
}
