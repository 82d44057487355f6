package unnamed;

/**
 * A view that shows the work of one project: what is captured from such a view is named after its project.
 */
public interface ProjectContext {

    /** The project the view shows. */
    Projector3 getProject();
}
