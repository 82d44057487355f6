/*
 * A buildable tree node that stays a leaf by default: it is not a folder, accepts no children and
 * cannot be dropped onto a parent. It has no icon unless overridden, and its style comes from
 * AppContext5.getDefault().
 */
package unnamed;

import javax.swing.Icon;

public interface MeasureItem extends Buildable, ExpandableNode {

    default AppContext5 getDefaultStyle() {
        return AppContext5.getDefault();
    }

    <T extends ResultListener> void apply(T listener);

    String getLabel();

    String getTooltip();

    String getName();

    default Icon getIcon() {
        return null;
    }

    @Override
    default boolean isFolder() {
        return false;
    }

    @Override
    default boolean canAccept(Buildable newChild) {
        return false;
    }

    @Override
    default boolean canDropOn(Buildable newParent) {
        return false;
    }
}
