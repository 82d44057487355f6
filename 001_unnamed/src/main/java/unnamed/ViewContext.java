package unnamed;

/**
 * A view that shows a design: other views (such as the walk view) build their helpers for it from the design's sizes.
 */
public class ViewContext extends AppContext {
    private static final long serialVersionUID = 1L;

    private DesignModel design;

    public ViewContext(AppContext3 context, boolean decorated, boolean active, ViewType viewType) {
        super(context, decorated, active, viewType);
    }

    /** The design shown, or null while there is none. */
    public DesignModel getDesign() {
        return design;
    }

    public void setDesign(DesignModel design) {
        this.design = design;
        // Repaints so the new design shows; null leaves the view without one.
        repaint();
    }
}
