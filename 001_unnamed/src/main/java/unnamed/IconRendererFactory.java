/*
 * Builds a Swing component for a toggle menu entry; ofIcons builds an IconRenderer from two icons.
 */
package unnamed;

import javax.swing.Icon;
import javax.swing.JComponent;

@FunctionalInterface
public interface IconRendererFactory {
    JComponent create(ToggleMenuEntry toggleMenuEntry);

    static IconRendererFactory ofIcons(final Icon icon, final Icon icon2) {
        return menu -> {
            // Throws NullPointerException on a null entry.
            menu.getClass();
            return new IconRenderer(menu, icon, icon2);
        };
    }
}
