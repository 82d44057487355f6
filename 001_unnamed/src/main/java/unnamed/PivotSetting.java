package unnamed;

import javax.swing.JButton;

/**
 * The pivots of a node's parts: a button that shows or hides the pivots of all the parts (child nodes) of the node
 * at once, through their {@link ListKey#PIVOTS_DRAWN} property. A locked node's button can't be used.
 */
final class PivotSetting {

    /** The button: each press shows the parts' pivots when the node's are hidden, else hides them. */
    static final WritableProperty<FileNode, ButtonFactory> pivotKey = Bindable.bind(PropertyType.BUTTON, "childPivots",
            node -> new ButtonFactory(new PlainString("Parts' pivots"), (LocalizedString) null, (String) null, 32,
                    node.isLocked() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED, false, JButton.class),
            (node, button) -> {
                // A missing value counts as hidden, so the first press shows the pivots. Every
                // child is set to the node's new value, even one that differed before.
                boolean drawn = !Boolean.TRUE.equals(node.get(ListKey.PIVOTS_DRAWN));
                node.setValue(ListKey.PIVOTS_DRAWN, drawn, true);
                for (FileNode child : node.getChildren()) {
                    child.setValue(ListKey.PIVOTS_DRAWN, drawn, true);
                }
                return true;
            },
            node -> node.isLocked() ? AccessLevel.DISABLED : AccessLevel.ENABLED);

    private PivotSetting() {
    }
}
