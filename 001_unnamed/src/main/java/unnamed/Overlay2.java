package unnamed;

import java.awt.Graphics2D;

import org.jogamp.java3d.BranchGroup;

/**
 * Something drawn over a view: in 2D with Graphics2D, and in 3D as a branch group that is created
 * once and updated each time the overlay changes.
 */
public abstract class Overlay2 {

    private BranchGroup group;
    private String name;
    private boolean attached;

    protected Overlay2() {
    }

    /** Draws the overlay in 2D; true when something was drawn. */
    public abstract boolean draw(Graphics2D g2d, ViewType viewType, AppContext context);

    /** True when the overlay is to be shown in the context. */
    public abstract boolean isVisible(AppContext context);

    /** Forgets what the overlay shows. */
    protected abstract void reset();

    /** Puts what the overlay shows into group. */
    protected abstract void updateGroup(BranchGroup group);

    /** A new, empty group that can be detached and have children added and removed. */
    protected BranchGroup createGroup() {
        BranchGroup g = new BranchGroup();
        // Capabilities can only be set while the group is not live, so they are set here, before
        // the group is first attached to a scene. ALLOW_DETACH lets the group be removed later;
        // the children capabilities let updateGroup add and remove children once the group is
        // live.
        g.setCapability(BranchGroup.ALLOW_DETACH);
        g.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        g.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        return g;
    }

    /** The 3D group of the overlay, created and filled on first use. */
    public BranchGroup getBranchGroup() {
        // The group is built lazily and filled once with the current contents; later changes reach
        // it only through requestUpdate.
        if (group == null) {
            group = createGroup();
            updateGroup(group);
        }
        return group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Marks the overlay as in use: it has something to show. */
    public void attach() {
        attached = true;
    }

    public boolean isAttached() {
        return attached;
    }

    /** Paints the 2D drawing of the overlay while it is shown; null while it is hidden. */
    private Painter painter;

    /** Shows the overlay over the views of the current application: it is drawn in each view it is visible in. */
    public void show() {
        attach();
        AppContext3 app = AppContext3.current();
        // The painter check keeps repeated show() calls from registering the overlay twice. With
        // no current application, the overlay is still marked attached but is not drawn anywhere.
        if (app != null && painter == null) {
            painter = new Painter() {
                @Override
                public boolean paintTo(Graphics2D g2d, ViewType type, AppContext c) {
                    return draw(g2d, type, c);
                }

                @Override
                public boolean isVisibleFor(AppContext c) {
                    return isVisible(c);
                }
            };
            app.addOverlay(painter);
        }
    }

    /** Takes the overlay away from the views and forgets what it showed. */
    public void hide() {
        attached = false;
        AppContext3 app = AppContext3.current();
        if (app != null && painter != null) {
            app.removeOverlay(painter);
        }
        // The painter is cleared even when there is no current application, so a later show()
        // registers a new one.
        painter = null;
        reset();
    }

    /** Updates the 3D group from what the overlay shows now. */
    public void requestUpdate() {
        // Before the first getBranchGroup this does nothing; the group is filled when it is
        // created.
        if (group != null) {
            updateGroup(group);
        }
    }
}
