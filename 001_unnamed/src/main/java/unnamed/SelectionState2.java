package unnamed;

/**
 * Object to (temporarily) hold what is selected for a given node.
 */
public class SelectionState2 {
    private ActiveModel node;
    private ActiveModel selected;

    /**
     * Get the actual current selection, if anything is selected.
     *
     * @return the selected active model
     */
    public ActiveModel getSelected() {
        return selected;
    }

    /**
     * value of boolean check like (selected != null)
     *
     * @return true if there is a selection
     */
    public boolean hasSelected() {
        return (selected != null);
    }

    /**
     * Check if the selection is a selectable node.
     *
     * @return false if nothing is selected, the selection is an item or a model node.
     */
    public boolean isSelectableNode() {
        if (selected == null) {
            return false;
        }
        if (selected instanceof Entity2) {
            return false;
        }
        return !selected.isModelNode();
    }

    public SelectionState2(ActiveModel node_) {
        int[] flowState = AppContext3.getFlowState();
        node = node_;

        //initialize selection
        selected = null;

        //no node selected:
        if (node == null) {
            return;
        }

        //geometry not shown:
        Geometry2 g3d = node_.getGeometry();
        if ((g3d != null) && (!g3d.isShown())) {
            return;
        }
        //Model Node
        if (node.isModelNode()) {
            FileNode fn3d = (FileNode) node.getModelNode();
            if (!fn3d.isSelectable()) {
                return;
            }
            //ALLOW IN SELECTION
            selected = fn3d;
            if (flowState == null) {
                return;
            }
        }
        //if selectable node:
        if (node instanceof FileNode) {
            FileNode fn3d = (FileNode) node;
            if (!fn3d.isSelectable()) {
                return;
            }

            //ALLOW IN SELECTION
            selected = node;
            if (flowState == null) {
                return;
            }
        }

        //if item:
        if (node instanceof Entity2) {
            Entity2 item = (Entity2) node;
            if (!AppContext3.getCurrent().isLocked()) {
                if (item.hasMode((byte) 4)) {
                    //ALLOW IN SELECTION
                    selected = node;
                }
            }
        }
    }
}
