package unnamed;

import javax.swing.JPopupMenu;

/**
 * The context menu of a geometry: show it or hide it.
 */
public class GeometryMenu extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    /**
     * @param showLabel text of the item that shows the geometry
     * @param hideLabel text of the item that hides it
     * @param target    the geometry
     */
    public GeometryMenu(String showLabel, String hideLabel, Bindable target) {
        // The show item is added first, so it sits above the hide item in the menu.
        add(new ShowGeometryAction(this, showLabel, target));
        add(new HideGeometryAction(this, hideLabel, target));
    }
}
