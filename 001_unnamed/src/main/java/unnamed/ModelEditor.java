package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the models of a planning session from its dialogs: a model is edited by putting it into the selection,
 * where the views and tools of the application act on it.
 */
public class ModelEditor {

    private final Project session;

    public ModelEditor(Project session) {
        this.session = session;
    }

    public Project getSession() {
        return session;
    }

    /** Selects the members of the group (its entities and points), for the views to edit them together. */
    public void editGroupModel(GroupModel group, Component parent) {
        List<Entity2> entities = new ArrayList<>();
        List<FileNode> points = new ArrayList<>();
        // Members that are neither entities nor file nodes are not selected.
        for (ActiveModel member : group.getMembers()) {
            if (member instanceof Entity2 entity) {
                entities.add(entity);
            } else if (member instanceof FileNode point) {
                points.add(point);
            }
        }
        // Entities and points go in one call, so the group is selected as a whole; empty lists are
        // still passed.
        SelectionManager.getInstance().selectItems(entities, points);
        // A null parent skips the repaint, but the selection still changes.
        if (parent != null) {
            parent.repaint();
        }
    }

    /** Selects the model the given one is linked to, for the views to edit it; nothing when it is linked to none. */
    public void editLinkedModel(LinkedModel model, Component parent) {
        ActiveModel linked = model.getLinkedModel();
        // No linked model means no selection change and no repaint.
        if (linked != null) {
            SelectionManager.getInstance().selectItem(linked);
            if (parent != null) {
                parent.repaint();
            }
        }
    }
}
