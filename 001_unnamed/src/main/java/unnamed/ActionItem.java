/*
 * Describes a tree item that stands for an action with a name, label, tooltip and listeners. By
 * default it has no icon, is never a folder, accepts no item and is a child of none.
 */
package unnamed;

import javax.swing.Icon;

public interface ActionItem extends TreeItem {
    default AppContext3 defaultLayout() {
        return AppContext3.getInstance();
    }

    <L extends ListenerInterface> void addListener(L listener);
    String getName();
    String getLabel();
    String getTooltip();

    default Icon getIcon() {
        return null;
    }

    @Override default boolean isFolder() {
        return false;
    }

    @Override default boolean accepts(TreeItem item) {
        return false;
    }

    @Override default boolean isChildOf(TreeItem item) {
        return false;
    }

}
