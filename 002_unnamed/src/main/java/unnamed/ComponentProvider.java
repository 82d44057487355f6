package unnamed;

import javax.swing.JComponent;

/** Something that shows itself as a Swing component: an editor of a setting, a group of editors, a page. */
public interface ComponentProvider {

    /**
     * The component that shows this provider; its caller places it.
     */
    JComponent getComponent();
}
