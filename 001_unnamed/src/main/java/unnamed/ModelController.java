package unnamed;

/**
 * Moves the models of the scene (entities and file nodes) between the file nodes that hold them: a model is taken
 * out of the node holding it and put into the file node the user selected.
 */
public class ModelController {

    /**
     * Single instance, made when the class loads.
     */
    private static final ModelController INSTANCE = new ModelController();

    /** The controller of the application's models. */
    public static ModelController getInstance() {
        return INSTANCE;
    }

    /** The file node the user selected first; null while none is selected. */
    public FileNode getSelectedNode() {
        SelectionManager selection = SelectionManager.getInstance();
        // Null also when no selection manager exists yet.
        return selection == null ? null : selection.findFirstSelectedPoint();
    }

    /** Takes the model out of what holds it: an entity out of its file node, a file node out of its parent. */
    public void removeModel(ActiveModel model) {
        // An entity without a file node, or a file node without a parent, is left as it is.
        if (model instanceof Entity2 entity) {
            FileNode holder = entity.getFileNode();
            if (holder != null) {
                holder.removeEntity(entity);
            }
        } else if (model instanceof FileNode node && node.getParent() != null) {
            node.getParent().removeChild(node);
        }
    }

    /** Puts the entity into the file node, under the parent entity when one is given, marking it changed. */
    public void attachTo(Entity2 entity, FileNode node, Entity2 parent) {
        entity.attachTo(node, parent, true, false, false, true);
    }

    /** Puts the file node under the given one. */
    public void attachTo(FileNode node, FileNode parent) {
        // Nothing here detaches the node from an old parent; a move calls removeModel first.
        parent.insertNode(node, true);
    }
}
